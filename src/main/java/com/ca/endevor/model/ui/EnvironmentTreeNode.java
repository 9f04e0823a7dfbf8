package com.ca.endevor.model.ui;

/**
 * Tree node for an environment; its children are stage nodes.
 */
public class EnvironmentTreeNode extends LocationTreeNode {

	/**
	 * Position of the environment in the map, used for sorting.
	 */
	private int environmentSequenceNumber = 0;

	public EnvironmentTreeNode(LocationDescriptor locDesc) {
		super(locDesc);
	}

	public int getEnvironmentSequenceNumber() {
		return environmentSequenceNumber;
	}

	public void setEnvironmentSequenceNumber(int environmentSequenceNumber) {
		this.environmentSequenceNumber = environmentSequenceNumber;
	}

	@Override
	public String getNodeName() {
		return locationDesc.getEnvironmentName();
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
