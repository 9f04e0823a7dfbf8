package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.model.entities.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The part that the element statements of a package SCL file share: the element, its type, the
 * FROM location and the OPTIONS clause that starts with CCID and COMMENT.
 */
abstract class ElementSCL implements ISCL {

	protected final Element ele;
	private final ActionOption options;
	private final boolean multiLine;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	ElementSCL(Element ele, ActionOption options, boolean multiLine) {
		this.ele = ele;
		this.options = options;
		this.multiLine = multiLine;
	}

	/**
	 * @return the statement "VERB ELEMENT 'name' FROM from TYPE 'type' [OPTIONS ...] ." with the
	 *         action's own options after CCID and COMMENT
	 */
	protected String statement(String verb, ISCL from, List<String> actionOptions) {
		List<String> clauses = new ArrayList<>();
		clauses.add(verb + " ELEMENT " + quote(ele.getName())); //$NON-NLS-1$
		clauses.add("FROM " + from.generateSCLStatement()); //$NON-NLS-1$
		clauses.add("TYPE " + quote(ele.getTypeName())); //$NON-NLS-1$
		List<String> opts = new ArrayList<>();
		if (options.getCcid() != null && !options.getCcid().isEmpty()) {
			opts.add("CCID " + quote(options.getCcid())); //$NON-NLS-1$
		}
		if (options.getComment() != null && !options.getComment().isEmpty()) {
			opts.add("COMMENT " + quote(options.getComment())); //$NON-NLS-1$
		}
		opts.addAll(actionOptions);
		if (!opts.isEmpty()) {
			clauses.add("OPTIONS"); //$NON-NLS-1$
			clauses.addAll(opts);
		}
		return String.join(multiLine ? System.lineSeparator() + "  " : " ", clauses) + " ."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected static String quote(String value) {
		return "'" + value.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
