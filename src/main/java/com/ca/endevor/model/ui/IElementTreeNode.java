package com.ca.endevor.model.ui;

import org.eclipse.core.resources.IFile;

/**
 * A tree node that stands for an element and may have a local file in the workspace.
 */
public interface IElementTreeNode {

	/**
	 * @return the local file of the element, or null if there is none
	 */
	IFile getLocalFile();

	void setLocalFile(IFile localFile);
}
