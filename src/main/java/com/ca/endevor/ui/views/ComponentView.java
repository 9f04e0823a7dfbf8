/*
 * Shows the components held by the shared ComponentModel in a ten-column table. Each column's
 * label provider looks up its cell text on the row by the column header, and only the first column
 * draws an icon. The view listens to the model from creation until dispose. Every change is passed
 * to the UI thread, where showComponents replaces the whole input and sets the header to the
 * element's full name.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.Component;
import com.ca.endevor.model.ComponentModel;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Component view: the input and output components of an element, as last listed into
 * ComponentModel. The first column's icon tells input from output components.
 */
public class ComponentView extends AbstractTableViewer implements PropertyChangeListener {

	public static final String ID = "com.ca.endevor.ComponetView"; //$NON-NLS-1$

	@Override
	public void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		// Uses the model's list or array directly as the rows.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Numbers the columns 0 to 9 in the order written; index 0, the element name, is the
		// column that shows the icon.
		int i = 0;
		ViewColumn[] columns = {
			new ViewColumn("ELEMENT NAME", "Element name", 200, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("TYPE", "Type name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("ENV", "Environment name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("SYSTEM", "System name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("SUBSYSTEM", "Subsystem name", 70, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("STG", "Stage number (1/2)", 40, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("VERSION", "Version", 50, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("LEVEL", "Level", 50, SWT.RIGHT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("MEMBER", "Member name", 80, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
			new ViewColumn("DSN", "Data set name", 250, SWT.LEFT, i++, true), //$NON-NLS-1$ //$NON-NLS-2$
		};
		for (ViewColumn column : columns) {
			// The header is the lookup key: "ELEMENT NAME" becomes "elementname" and reads
			// getElementName(). A header with no matching getter gives empty cells.
			final String header = column.getColumnName();
			final boolean first = column.getIndex() == 0;
			createColumn(column, new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return beanText(element, header);
				}

				@Override
				public Image getImage(Object element) {
					if (!first) {
						return null;
					}
					// Casts every row to Component, so the input must hold only components.
					return UIPlugin.getDefault().getImage(((Component) element).isInput()
							? "inputComponent.png" : "outputComponent.png"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		}
		// Runs after the columns exist, making the table the site's selection provider and giving
		// it the view's context menu.
		hookViewer();
		// Registers before the first fill, so a model change made right after that fill is still
		// delivered.
		ComponentModel.INSTANCE.addPropertyChangeListener(this);
		showComponents();
	}

	/**
	 * Shows the new components when the model changes; may be called on any thread.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// SWT widgets may only be touched on the UI thread. The disposed check covers a view
		// closed before the queued update runs.
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				showComponents();
			}
		});
	}

	@Override
	public void dispose() {
		// Removes the listener before disposal, so the singleton model stops calling a closed
		// view.
		ComponentModel.INSTANCE.removePropertyChangeListener(this);
		super.dispose();
	}

	private void showComponents() {
		viewer.setInput(ComponentModel.INSTANCE.getComponents());
		Element element = ComponentModel.INSTANCE.getElement();
		setContentDescription(element == null ? "" : element.getFullName()); //$NON-NLS-1$
	}
}
