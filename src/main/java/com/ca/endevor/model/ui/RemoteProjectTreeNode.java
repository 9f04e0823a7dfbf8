package com.ca.endevor.model.ui;

/**
 * Container node for the tracked remote files of a project; its children are the data set and
 * USS directory nodes.
 */
public class RemoteProjectTreeNode extends AbstractRemoteProjectTreeNode {

	public RemoteProjectTreeNode() {
		super();
	}

	/**
	 * A fixed name, so a rebuilt project tree keeps the same node.
	 */
	@Override
	public String getNodeName() {
		return Messages.RemoteProjectTreeNode_Name;
	}
}
