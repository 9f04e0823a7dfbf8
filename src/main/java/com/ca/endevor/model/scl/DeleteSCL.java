package com.ca.endevor.model.scl;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.model.entities.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The DELETE ELEMENT statement of an element, as written to a package SCL file.
 */
public class DeleteSCL extends ElementSCL {

	private final DeleteActionOptions options;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	public DeleteSCL(Element ele, DeleteActionOptions options, boolean multiLine) {
		super(ele, options, multiLine);
		this.options = options;
	}

	@Override
	public String generateSCLStatement() {
		List<String> opts = new ArrayList<>();
		if (options.isOverrideSignout()) {
			opts.add("OVERRIDE SIGNOUT"); //$NON-NLS-1$
		}
		return statement("DELETE", ele.getLocation(), opts); //$NON-NLS-1$
	}
}
