package com.ca.endevor.model.ui;

/**
 * Tree node for a subsystem; its children are environment nodes.
 */
public class SubSystemTreeNode extends LocationTreeNode {

	/**
	 * Position of the subsystem's location in the map, used for sorting.
	 */
	private int sequenceNum = 0;

	public SubSystemTreeNode(LocationDescriptor locDesc) {
		super(locDesc);
	}

	public int getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	@Override
	public String getNodeName() {
		return locationDesc.getSubsystemName();
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
