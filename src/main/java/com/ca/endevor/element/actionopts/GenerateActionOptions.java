package com.ca.endevor.element.actionopts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The generate action options. An element is generated in place, or in the project's entry
 * stage, copied back there or with no source.
 */
public class GenerateActionOptions extends ActionOption {

	private boolean generateInPlace = false;
	private boolean generateNoSource = false;
	private String procGroup = ""; //$NON-NLS-1$

	public boolean isGenerateInPlace() {
		return generateInPlace;
	}

	public void setGenerateInPlace(boolean generateInPlace) {
		this.generateInPlace = generateInPlace;
	}

	public boolean isGenerateNoSource() {
		return generateNoSource;
	}

	public void setGenerateNoSource(boolean generateNoSource) {
		this.generateNoSource = generateNoSource;
	}

	public String getProcGroup() {
		return procGroup;
	}

	public void setProcGroup(String procGroup) {
		this.procGroup = procGroup;
	}

	/**
	 * Body of the generate request. Out of place the element is either copied back to the entry
	 * stage or generated there with no source.
	 */
	public String getJSON() {
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("action", "generate"); //$NON-NLS-1$ //$NON-NLS-2$
		if (getCcidAsQuery() != null) {
			body.put("ccid", getCcidAsQuery()); //$NON-NLS-1$
		}
		if (getCommentAsQuery() != null) {
			body.put("comment", getCommentAsQuery()); //$NON-NLS-1$
		}
		body.put("copyBack", asQuery(!generateInPlace && !generateNoSource)); //$NON-NLS-1$
		body.put("noSource", asQuery(!generateInPlace && generateNoSource)); //$NON-NLS-1$
		body.put("overrideSignOut", getOverrideSignoutAsQuery()); //$NON-NLS-1$
		if (procGroup != null && !procGroup.isEmpty()) {
			body.put("procGroup", procGroup); //$NON-NLS-1$
		}
		return toJSON(body);
	}
}
