package com.ca.endevor.model.ui;

/**
 * Node for a USS directory holding tracked remote files.
 */
public class RemoteProjectUssTreeNode extends AbstractRemoteProjectTreeNode {

	private String ussPath;

	public RemoteProjectUssTreeNode(String ussPath) {
		super();
		this.ussPath = ussPath;
	}

	@Override
	public String getNodeName() {
		return ussPath;
	}
}
