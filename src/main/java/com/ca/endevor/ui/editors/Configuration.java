/*
 * Source viewer configuration that answers every hover request, whatever the content type, with a
 * new TextHover bound to the HistoryChangesEditor given to the constructor.
 */
package com.ca.endevor.ui.editors;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

class Configuration extends SourceViewerConfiguration {

	private HistoryChangesEditor editor;
	
	Configuration(HistoryChangesEditor editor) {
		this.editor = editor;
	}
	
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
	    return new TextHover(editor);
	}
	
}
