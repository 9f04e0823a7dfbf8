package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.model.Project;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the nodes for tracked remote files of a project: data sets, USS directories and the
 * files in them.
 */
public abstract class AbstractRemoteProjectTreeNode extends EndevorTreeNode {

	private Project project;

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * @return the mapper entries of the remote files under this node
	 */
	public Set<RemoteMapperEntry> getChildMapperEntries() {
		Set<RemoteMapperEntry> entries = new LinkedHashSet<RemoteMapperEntry>();
		for (IEndevorTreeNode child : getChildren()) {
			if (child instanceof AbstractRemoteProjectTreeNode) {
				entries.addAll(((AbstractRemoteProjectTreeNode) child).getChildMapperEntries());
			}
		}
		return entries;
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
