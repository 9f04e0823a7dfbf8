/*
 * Lists the change levels held by ElementSummaryModel in a thirteen-column table, one row per
 * ElementChangeLvl. Each column's text comes from beanText on the level's bean, keyed by that
 * column's header. The view subscribes to the model once the table exists and shows the current
 * summary at once; each later model event re-reads the whole summary on the display thread, and
 * dispose unsubscribes.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.ElementSummaryModel;
import com.ca.endevor.model.entities.ElementChangeLvl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Summary view: the change levels of an element or of its component, as last listed into
 * ElementSummaryModel.
 */
public class SummaryView extends AbstractTableViewer implements PropertyChangeListener {

	public static final String ID = "com.ca.endevor.SumaryView"; //$NON-NLS-1$

	@Override
	public void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		int i = 0;
		// Column indexes run 0 to 12 in this order; the headers double as the keys beanText reads,
		// so renaming a header changes which bean value the column shows.
		ViewColumn[] columns = {
			new ViewColumn("CHG VVLL", "Version and level number", 60, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("CHG DATE/TIME", "Level date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("CHG USRID", "User ID of the level", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("CHG CCID", "CCID of the level", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("CHG COMMENT", "Comment of the level", 200, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("CMPNT VVLL", "Component version and level number", 60, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("FULL ELM NAME", "Full element name", 200, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("TYPE NAME", "Type name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("ENV NAME", "Environment name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("SYS NAME", "System name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("SBS NAME", "Subsystem name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("STG #", "Stage number (1/2)", 40, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("SIGNOUT ID", "Signout user ID", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
		};
		for (ViewColumn column : columns) {
			// Captured per column so each label provider reads with its own header rather than the
			// last one.
			final String header = column.getColumnName();
			createColumn(column, new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return beanText(((ElementChangeLvl) element).getBean(), header);
				}
			});
		}
		hookViewer();
		// Subscribed only after the columns exist, so no event can reach showSummary before the
		// table is built.
		ElementSummaryModel.INSTANCE.addPropertyChangeListener(this);
		showSummary();
	}

	/**
	 * Shows the new summary when the model changes; may be called on any thread.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Model events may come off the UI thread; the disposed check covers events queued just
		// before the view closed.
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				showSummary();
			}
		});
	}

	@Override
	public void dispose() {
		ElementSummaryModel.INSTANCE.removePropertyChangeListener(this);
		super.dispose();
	}

	private void showSummary() {
		// The whole list replaces the input each time, so rows are never patched in place.
		List<ElementChangeLvl> summary = ElementSummaryModel.INSTANCE.getSummary();
		viewer.setInput(summary);
		// The description takes the name of the first level; a null or empty summary sets it to an
		// empty string.
		setContentDescription(summary == null || summary.isEmpty() ? "" : summary.get(0).getName()); //$NON-NLS-1$
	}
}
