package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.model.entities.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The DELETE ELEMENT statement of an element, as written to a package SCL file.
 */
public class DeleteSCL implements ISCL {

	private final Element ele;
	private final DeleteActionOptions options;
	private final boolean multiLine;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	public DeleteSCL(Element ele, DeleteActionOptions options, boolean multiLine) {
		this.ele = ele;
		this.options = options;
		this.multiLine = multiLine;
	}

	@Override
	public String generateSCLStatement() {
		List<String> clauses = new ArrayList<>();
		clauses.add("DELETE ELEMENT " + quote(ele.getName())); //$NON-NLS-1$
		clauses.add("FROM " + ele.getLocation().generateSCLStatement()); //$NON-NLS-1$
		clauses.add("TYPE " + quote(ele.getTypeName())); //$NON-NLS-1$
		List<String> opts = new ArrayList<>();
		if (options.getCcid() != null && !options.getCcid().isEmpty()) {
			opts.add("CCID " + quote(options.getCcid())); //$NON-NLS-1$
		}
		if (options.getComment() != null && !options.getComment().isEmpty()) {
			opts.add("COMMENT " + quote(options.getComment())); //$NON-NLS-1$
		}
		if (options.isOverrideSignout()) {
			opts.add("OVERRIDE SIGNOUT"); //$NON-NLS-1$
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
