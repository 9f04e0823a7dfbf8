package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Project;
import com.ca.endevor.ui.UIPlugin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Options shared by every element action: CCID, comment, signout override and the package
 * append flag.
 */
public abstract class ActionOption {

	/**
	 * Answer given once for all elements to the signout override question; NONE means ask.
	 */
	public enum OveSignType {
		YES, NO, NONE
	}

	private String ccid = ""; //$NON-NLS-1$
	private String comment = ""; //$NON-NLS-1$
	private boolean overrideSignout = false;
	private OveSignType overrideSignoutForAll = OveSignType.NONE;
	private boolean append = false;

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the CCID, or null if it is empty
	 */
	public String getCcidAsQuery() {
		return (ccid == null || ccid.isEmpty()) ? null : ccid;
	}

	/**
	 * @return the comment, or null if it is empty
	 */
	public String getCommentAsQuery() {
		return (comment == null || comment.isEmpty()) ? null : comment;
	}

	public boolean isOverrideSignout() {
		return overrideSignout;
	}

	public void setOverrideSignout(boolean overrideSignout) {
		this.overrideSignout = overrideSignout;
	}

	/**
	 * Gives the override signout flag as "yes" or "no" for use in a query.
	 */
	public String getOverrideSignoutAsQuery() {
		return asQuery(overrideSignout);
	}

	public OveSignType getOverrideSignoutForAll() {
		return overrideSignoutForAll;
	}

	public void setOverrideSignoutForAll(OveSignType overrideSignoutForAll) {
		this.overrideSignoutForAll = overrideSignoutForAll;
	}

	/**
	 * @return true to append the action to a package, false to overwrite the package
	 */
	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * Sets the CCID and comment to the defaults from the preferences.
	 * @param project the project the action runs for
	 */
	public void updateDefaultCcidComment(Project project) {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		ccid = store.getString("pref_global_ccid"); //$NON-NLS-1$
		comment = store.getString("pref_global_comment"); //$NON-NLS-1$
	}

	/**
	 * Returns true, if the object has same option (attributes) as this object.
	 *
	 * @param options option object to compare
	 */
	public boolean areSameOptions(ActionOption options) {
		if (options == null) {
			return false;
		}
		return Objects.equals(ccid, options.getCcid())
				&& Objects.equals(comment, options.getComment())
				&& overrideSignout == options.isOverrideSignout() && append == options.isAppend();
	}

	/**
	 * Gives a flag as "yes" or "no" for use in a query.
	 */
	protected static String asQuery(boolean flag) {
		return flag ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes a request body as JSON text.
	 */
	protected static String toJSON(Map<String, String> body) {
		try {
			return new ObjectMapper().writeValueAsString(body);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
