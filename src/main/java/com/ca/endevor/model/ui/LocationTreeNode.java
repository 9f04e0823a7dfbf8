package com.ca.endevor.model.ui;

/**
 * Base of the nodes that stand for a place in the map: system, subsystem, environment, stage.
 */
public abstract class LocationTreeNode extends EndevorTreeNode {

	protected LocationDescriptor locationDesc;

	public LocationTreeNode(LocationDescriptor locDesc) {
		super();
		this.locationDesc = locDesc;
	}

	public void setLocationDesc(LocationDescriptor locDesc) {
		this.locationDesc = locDesc;
	}
}
