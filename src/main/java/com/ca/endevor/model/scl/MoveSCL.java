package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.entities.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The MOVE ELEMENT statement of an element, as written to a package SCL file. The element moves
 * from its location to the next one up the map.
 */
public class MoveSCL implements ISCL {

	private final Element ele;
	private final MoveActionOptions options;
	private final boolean multiLine;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	public MoveSCL(Element ele, MoveActionOptions options, boolean multiLine) {
		this.ele = ele;
		this.options = options;
		this.multiLine = multiLine;
	}

	@Override
	public String generateSCLStatement() {
		List<String> clauses = new ArrayList<>();
		clauses.add("MOVE ELEMENT " + quote(ele.getName())); //$NON-NLS-1$
		clauses.add("FROM " + ele.getLocation().generateSCLStatement()); //$NON-NLS-1$
		clauses.add("TYPE " + quote(ele.getTypeName())); //$NON-NLS-1$
		List<String> opts = new ArrayList<>();
		if (options.getCcid() != null && !options.getCcid().isEmpty()) {
			opts.add("CCID " + quote(options.getCcid())); //$NON-NLS-1$
		}
		if (options.getComment() != null && !options.getComment().isEmpty()) {
			opts.add("COMMENT " + quote(options.getComment())); //$NON-NLS-1$
		}
		if (options.isSync()) {
			opts.add("SYNCHRONIZE"); //$NON-NLS-1$
		}
		if (options.isMoveWithHistory()) {
			opts.add("WITH HISTORY"); //$NON-NLS-1$
		}
		if (!options.isDeleteFromElement()) {
			opts.add("BYPASS ELEMENT DELETE"); //$NON-NLS-1$
		}
		if (options.isRetainSignout()) {
			opts.add("RETAIN SIGNOUT"); //$NON-NLS-1$
		} else if (options.getSignoutTo() != null && !options.getSignoutTo().isEmpty()) {
			opts.add("SIGNOUT TO " + quote(options.getSignoutTo())); //$NON-NLS-1$
		}
		if (options.isAckElemJump()) {
			opts.add("JUMP"); //$NON-NLS-1$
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
