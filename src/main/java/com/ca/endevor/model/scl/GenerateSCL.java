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
public class GenerateSCL extends ElementSCL {

	private final GenerateActionOptions options;

	/**
	 * @param multiLine
	 *            true to put each clause on a line of its own
	 */
	public GenerateSCL(Element ele, GenerateActionOptions options, boolean multiLine) {
		super(ele, options, multiLine);
		this.options = options;
	}

	@Override
	public String generateSCLStatement() {
		ISCL from = options.isGenerateInPlace() ? ele.getLocation() : ele.getProject().getLocationWithEntryStage();
		List<String> opts = new ArrayList<>();
		if (!options.isGenerateInPlace()) {
			opts.add(options.isGenerateNoSource() ? "COPYBACK NOSOURCE SEARCH" : "COPYBACK SEARCH"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (options.isOverrideSignout()) {
			opts.add("OVERRIDE SIGNOUT"); //$NON-NLS-1$
		}
		if (options.getProcGroup() != null && !options.getProcGroup().isEmpty()) {
			opts.add("PROCESSOR GROUP " + quote(options.getProcGroup())); //$NON-NLS-1$
		}
		return statement("GENERATE", from, opts); //$NON-NLS-1$
	}
}
