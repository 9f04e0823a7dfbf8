/*
 * Hover for HistoryChangesEditor that shows the change record of the line under the pointer.
 */
package com.ca.endevor.ui.editors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

class TextHover implements ITextHover {
	
	private HistoryChangesEditor editor;
	
	TextHover(HistoryChangesEditor editor) {
		this.editor = editor;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer tv, int off) {
		// A zero-length region is enough because only its offset is used, to find the line.
		return new Region(off, 0);
	}

	@Override
	public String getHoverInfo(ITextViewer tv, IRegion r) {
		// Any failure, such as an offset outside the document or a line past the end of the
		// ChangeInfo list, yields an empty hover instead of an exception.
		try {
			IDocument doc = tv.getDocument();

			int lineNum = doc.getLineOfOffset(r.getOffset());
			
			ChangeInfo changeInfo = editor.getLineChangeInfo(lineNum);
			if(changeInfo == null) {
				return "";
			}
			
			// Text is vvll, then user, date and time, a bullet, the CCID and, after a bar, the
			// comment.
			return changeInfo.getVvll() + " " + 
				   changeInfo.getUser() + ", " +
			       changeInfo.getDate() + " " + changeInfo.getTime() + " \u25cf " +
			       changeInfo.getCcid() + " | " +
			       changeInfo.getComment();
			
		}
		catch(Exception e) {
			return "";
		}
	}

}
