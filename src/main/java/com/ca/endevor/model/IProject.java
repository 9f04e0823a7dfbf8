package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.ProjectTreeNode;

import java.util.LinkedList;

/**
 * An SCM project: a named location of one connection, with its map of elements.
 */
public interface IProject extends IProcessIndicationElement {

	String getName();

	String getDescription();

	void setDescription(String description);

	/**
	 * @return the name of the project's connection, "" if it has none
	 */
	String getConnection();

	/**
	 * @param connection name of the connection to bind
	 */
	void setConnection(String connection);

	Connection getConnectionObject();

	String getContextPackage();

	void setContextPackage(String contextPackage);

	/**
	 * @return true for the selected project
	 */
	boolean isCurrent();

	void isCurrent(boolean current);

	/**
	 * @param forceRefresh true to read the map again from the server
	 * @return the elements of the map
	 */
	LinkedList<Element> fetchMapElements(boolean forceRefresh);

	/**
	 * Rebuilds the project tree nodes from the project elements.
	 */
	void fetchEntryStageNodes();

	LinkedList<Element> getProjectElements();

	ProjectTreeNode getProjectNode();
}
