package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.model.entities.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The MOVE ELEMENT statement of an element, as written to a package SCL file. The element moves
 * from its location to the next one up the map.
 */
public class MoveSCL extends ElementSCL {

	private final MoveActionOptions options;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	public MoveSCL(Element ele, MoveActionOptions options, boolean multiLine) {
		super(ele, options, multiLine);
		this.options = options;
	}

	@Override
	public String generateSCLStatement() {
		List<String> opts = new ArrayList<>();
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
		return statement("MOVE", ele.getLocation(), opts); //$NON-NLS-1$
	}
}
