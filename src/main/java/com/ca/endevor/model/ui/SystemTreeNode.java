package com.ca.endevor.model.ui;

/**
 * Tree node for a system; its children are subsystem nodes.
 */
public class SystemTreeNode extends LocationTreeNode {

	public SystemTreeNode(LocationDescriptor locDesc) {
		super(locDesc);
	}

	@Override
	public String getNodeName() {
		return locationDesc.getSystemName();
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
