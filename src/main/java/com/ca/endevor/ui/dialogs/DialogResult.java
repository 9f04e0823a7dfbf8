package com.ca.endevor.ui.dialogs;

/**
 * Pairs a dialog's result value, null until set, with a return code held in a DialogStatus.
 */
public class DialogResult<T> {

	private T dialogResult = null;
	private DialogStatus returnStatus = new DialogStatus();

	public DialogResult() {

	}

	/**
	 * Set default return code of this dialog
	 * 
	 * @param defaultStatus - the initial return code
	 */
	public DialogResult(int defaultStatus) {
		// Replaces the default status made by the field initializer with one carrying the given
		// code.
		this();
		returnStatus = new DialogStatus(defaultStatus);
	}

	/**
	 * @return the result value of the dialog
	 */
	public T getDialogResult() {
		return dialogResult;
	}

	public void setDialogResult(T dialogResult) {
		this.dialogResult = dialogResult;
	}

	public int getReturnCode() {
		return returnStatus.getStatus();
	}

	public void setReturnCode(int returnCode) {
		returnStatus.setStatus(returnCode);
	}

}
