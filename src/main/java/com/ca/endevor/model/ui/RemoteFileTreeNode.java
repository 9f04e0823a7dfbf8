package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Leaf node for one tracked remote file: a member, a sequential data set or a USS file.
 */
public class RemoteFileTreeNode extends AbstractRemoteProjectTreeNode {

	private RemoteMapperEntry remoteEntry;

	public RemoteFileTreeNode(RemoteMapperEntry remoteEntry) {
		super();
		this.remoteEntry = remoteEntry;
	}

	public void setRemoteEntry(RemoteMapperEntry remoteEntry) {
		this.remoteEntry = remoteEntry;
	}

	/**
	 * @return this node's own entry
	 */
	@Override
	public Set<RemoteMapperEntry> getChildMapperEntries() {
		Set<RemoteMapperEntry> entries = new LinkedHashSet<RemoteMapperEntry>();
		entries.add(remoteEntry);
		return entries;
	}

	/**
	 * The member or file name; the data set name for a sequential data set.
	 */
	@Override
	public String getNodeName() {
		ESEDirectory dir = remoteEntry.getEseDirectory();
		if ((dir instanceof ESEDsname) && ((ESEDsname) dir).isSequential()) {
			return ((ESEDsname) dir).getDsname();
		}
		return dir.getName();
	}
}
