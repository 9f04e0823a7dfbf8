package com.ca.endevor.model.ui;

/**
 * Invisible root of a tree; it is the viewer input and holds the top level nodes.
 */
public class RootTreeNode extends EndevorTreeNode {

	public RootTreeNode() {
		super();
	}

	@Override
	public String getNodeName() {
		return "root"; //$NON-NLS-1$
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
