package com.ca.endevor.model.ui;

import org.eclipse.core.resources.IFile;

/**
 * Tree node for a local file of a project, linked to the element node of the same element if
 * the element is at the project's entry stage.
 */
public class LocalElementTreeNode extends EndevorTreeNode implements IElementTreeNode {

	private IFile localFile;
	private ElementTreeNode elementNode = null;

	public LocalElementTreeNode(IFile localFile) {
		super();
		this.localFile = localFile;
	}

	@Override
	public IFile getLocalFile() {
		return localFile;
	}

	@Override
	public void setLocalFile(IFile localFile) {
		this.localFile = localFile;
	}

	/**
	 * @return the node of the element this file belongs to, or null
	 */
	public ElementTreeNode getElementNode() {
		return elementNode;
	}

	public void setElementNode(ElementTreeNode elementNode) {
		this.elementNode = elementNode;
	}

	/**
	 * Nodes of the same file are equal; a file of the same name in another project is another
	 * node (the project view updates the label of the node found equal).
	 */
	@Override
	public boolean equals(Object object) {
		return super.equals(object) && localFile.equals(((LocalElementTreeNode) object).localFile);
	}

	@Override
	public String getNodeName() {
		return localFile.getName();
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
