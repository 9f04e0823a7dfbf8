/*
 * Pairs a workspace file with the ChangeInfo records for it; the list reference is stored as given
 * and can be replaced later through setBlameList.
 */
package com.ca.endevor.ui.editors;

import java.util.List;

import org.eclipse.core.resources.IFile;

class ChangeResource {

	private IFile file;
    private List<ChangeInfo> blameList; // List of all changes injected (aka first column of blame)

    ChangeResource(IFile file, List<ChangeInfo> blameList) {
        this.file = file;
        this.blameList = blameList;
    }
    
    public IFile getFile() {
    	return file;
    }

    public List<ChangeInfo> getBlameList() {
        return blameList;
    }
    
    public void setBlameList(List<ChangeInfo> blameList) {
    	this.blameList = blameList;
    }
}
