package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;

/**
 * Node for a data set holding tracked remote files: members of a partitioned data set, or the
 * sequential data set itself.
 */
public class RemoteProjectDsnTreeNode extends AbstractRemoteProjectTreeNode {

	private String dsname;
	/**
	 * The entry of the data set itself when it is sequential, else null.
	 */
	private RemoteMapperEntry sequentialDsn = null;

	public RemoteProjectDsnTreeNode(String dsname) {
		super();
		this.dsname = dsname;
	}

	public RemoteMapperEntry getSequentialDsn() {
		return sequentialDsn;
	}

	public void setSequentialDsn(RemoteMapperEntry sequentialDsn) {
		this.sequentialDsn = sequentialDsn;
	}

	@Override
	public String getNodeName() {
		return dsname;
	}
}
