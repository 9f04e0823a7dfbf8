package com.ca.endevor.model.ui;

import java.util.LinkedList;

/**
 * A node of the plug-in's trees: a name, ordered children, a parent link and the refresh marks
 * that let a rebuilt tree keep the nodes it finds again.
 */
public interface IEndevorTreeNode {

	/**
	 * @return the label of the node; two nodes of one class with the same name are equal
	 */
	String getNodeName();

	/**
	 * @return the children in display order, never null
	 */
	LinkedList<IEndevorTreeNode> getChildren();

	/**
	 * Adds a child unless an equal one exists.
	 * @return the child now in the tree, which may be the existing equal node
	 */
	IEndevorTreeNode setChild(IEndevorTreeNode child);

	/**
	 * Puts the given node in place of the equal child.
	 */
	void replaceChild(IEndevorTreeNode child);

	IEndevorTreeNode getParent();

	void setParent(IEndevorTreeNode parent);

	boolean hasChildren();

	/**
	 * @return true if the node has a parent
	 */
	boolean isChild();

	/**
	 * Marks this node and its subtree as not yet seen again.
	 */
	void refresh();

	boolean isRefreshing();

	/**
	 * Clears the mark: the node was seen again.
	 */
	void refreshed();

	/**
	 * Ends a refresh pass: clears the marks and drops children still marked.
	 */
	void refreshFinished();

	/**
	 * Drops the children still marked, with their subtrees.
	 */
	void removeUnrefreshedChildren();
}
