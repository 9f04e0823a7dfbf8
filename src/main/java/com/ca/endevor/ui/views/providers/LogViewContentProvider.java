/*
 * Shows the LogView's log entries as a JFace tree. Each entry is a StatusAdapter that supplies its
 * own children, parent and child flag. The viewer input is ignored, and the roots always come from
 * logView.getLogEntries().
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.ui.logview.StatusAdapter;
import com.ca.endevor.ui.views.LogView;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LogViewContentProvider implements ITreeContentProvider {

	private LogView logView;

	public LogViewContentProvider(LogView logView) {

		this.logView = logView;
	}

	@Override
	public void dispose() {
		/* Does nothing */
	}

	@Override
	public final Object[] getChildren(Object element) {

		// Casts with no check, so the tree may hold only StatusAdapter objects.
		return ((StatusAdapter) element).getChildren();
	}

	@Override
	public final Object[] getElements(Object element) {

		return this.logView.getLogEntries();
	}

	@Override
	public final Object getParent(Object element) {

		return ((StatusAdapter) element).getParent();
	}

	@Override
	public final boolean hasChildren(Object element) {

		return ((StatusAdapter) element).hasChildren();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		// Nothing to do here!
	}

	public final boolean isDeleted(Object anObject) {

		return false;
	}

}
