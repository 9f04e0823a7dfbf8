package com.ca.endevor.element.actionopts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sign-in action options: the user the element is signed out to afterwards.
 */
public class SignIOActionOptions extends ActionOption {

	private String signoutTo = ""; //$NON-NLS-1$

	public String getSignoutTo() {
		return signoutTo;
	}

	public void setSignoutTo(String signoutTo) {
		this.signoutTo = signoutTo;
	}

	/**
	 * Body of the sign-in request.
	 */
	public String getJSON() {
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("action", "signin"); //$NON-NLS-1$ //$NON-NLS-2$
		body.put("overrideSignOut", getOverrideSignoutAsQuery()); //$NON-NLS-1$
		if (signoutTo != null && !signoutTo.isEmpty()) {
			body.put("signoutTo", signoutTo); //$NON-NLS-1$
		}
		return toJSON(body);
	}
}
