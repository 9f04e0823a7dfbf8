package com.ca.endevor.model.ui;

/**
 * Container node for the local files of a project; its parent is the project node.
 */
public class LocalProjectTreeNode extends EndevorTreeNode {

	public LocalProjectTreeNode() {
		super();
	}

	/**
	 * A fixed name, so a rebuilt project tree keeps the same node.
	 */
	@Override
	public String getNodeName() {
		return Messages.LocalProjectTreeNode_Name;
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
