package com.ca.endevor.core.utils;

import com.ca.endevor.model.Constants;

/**
 * Checks of the text fields that go with an action: CCID and comment.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * @param ccid the CCID to check
	 * @param required whether an empty CCID is an error
	 * @param checkLength whether a CCID longer than the limit is an error
	 * @return an empty string if the CCID is valid, otherwise the error message
	 */
	public static String validateCCID(String ccid, boolean required, boolean checkLength) {
		return validate("CCID", ccid, Constants.MAX_CCID_LEN, required, checkLength); //$NON-NLS-1$
	}

	/**
	 * @param comment the comment to check
	 * @param required whether an empty comment is an error
	 * @param checkLength whether a comment longer than the limit is an error
	 * @return an empty string if the comment is valid, otherwise the error message
	 */
	public static String validateComment(String comment, boolean required, boolean checkLength) {
		return validate("Comment", comment, Constants.MAX_COMMENT_LEN, required, checkLength); //$NON-NLS-1$
	}

	private static String validate(String label, String text, int maxLength, boolean required, boolean checkLength) {
		if (text == null || text.trim().isEmpty()) {
			return required ? label + " is required." : ""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (checkLength && text.length() > maxLength) {
			return label + " must not be longer than " + maxLength + " characters."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ""; //$NON-NLS-1$
	}
}
