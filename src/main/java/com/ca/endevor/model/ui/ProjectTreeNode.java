package com.ca.endevor.model.ui;

import com.ca.endevor.model.Project;

/**
 * Tree node for a project. Its children are the map location of the project and the containers
 * of its local and remote files.
 */
public class ProjectTreeNode extends EndevorTreeNode {

	private Project project;

	public ProjectTreeNode(Project project) {
		super();
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * The project name, by which the node is looked up.
	 */
	@Override
	public String getNodeName() {
		return project.getName();
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
