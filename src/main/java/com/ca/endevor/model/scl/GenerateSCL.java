package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.model.entities.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The GENERATE ELEMENT statement of an element, as written to a package SCL file. In place it
 * generates the element where it is; otherwise it copies the element back to the project's entry
 * stage and generates it there.
 */
public class GenerateSCL implements ISCL {

	private final Element ele;
	private final GenerateActionOptions options;
	private final boolean multiLine;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	public GenerateSCL(Element ele, GenerateActionOptions options, boolean multiLine) {
		this.ele = ele;
		this.options = options;
		this.multiLine = multiLine;
	}

	@Override
	public String generateSCLStatement() {
		List<String> clauses = new ArrayList<>();
		clauses.add("GENERATE ELEMENT " + quote(ele.getName())); //$NON-NLS-1$
		if (options.isGenerateInPlace()) {
			clauses.add("FROM " + ele.getLocation().generateSCLStatement()); //$NON-NLS-1$
		} else {
			clauses.add("FROM " + ele.getProject().getLocationWithEntryStage().generateSCLStatement()); //$NON-NLS-1$
		}
		clauses.add("TYPE " + quote(ele.getTypeName())); //$NON-NLS-1$
		List<String> opts = new ArrayList<>();
		if (options.getCcid() != null && !options.getCcid().isEmpty()) {
			opts.add("CCID " + quote(options.getCcid())); //$NON-NLS-1$
		}
		if (options.getComment() != null && !options.getComment().isEmpty()) {
			opts.add("COMMENT " + quote(options.getComment())); //$NON-NLS-1$
		}
		if (!options.isGenerateInPlace()) {
			opts.add(options.isGenerateNoSource() ? "COPYBACK NOSOURCE SEARCH" : "COPYBACK SEARCH"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (options.isOverrideSignout()) {
			opts.add("OVERRIDE SIGNOUT"); //$NON-NLS-1$
		}
		if (options.getProcGroup() != null && !options.getProcGroup().isEmpty()) {
			opts.add("PROCESSOR GROUP " + quote(options.getProcGroup())); //$NON-NLS-1$
		}
		if (!opts.isEmpty()) {
			clauses.add("OPTIONS"); //$NON-NLS-1$
			clauses.addAll(opts);
		}
		return String.join(multiLine ? System.lineSeparator() + "  " : " ", clauses) + " ."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
