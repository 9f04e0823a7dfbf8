/*
 * Read-only text editor whose viewer uses Configuration, so hovering shows the ChangeInfo for the
 * hovered line. setLineChangeInfos must be called before any hover, as getLineChangeInfo indexes
 * that list by zero-based line number, and getFile assumes the input is an IFileEditorInput.
 */
package com.ca.endevor.ui.editors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class HistoryChangesEditor extends TextEditor {

	private List<ChangeInfo> lineChangeInfos;
	
	HistoryChangesEditor() {
		setSourceViewerConfiguration(new Configuration(this));
	}
	
	public boolean isEditable() {
		return false;
    }

	public void setLineChangeInfos(List<ChangeInfo> lineChangeInfos) {
		this.lineChangeInfos = lineChangeInfos;
	}
	
	public ChangeInfo getLineChangeInfo(int lineNumber) {
		return lineChangeInfos.get(lineNumber);
	}
	
	public IFile getFile() {
		return ((IFileEditorInput)getEditorInput()).getFile();
	}
}
