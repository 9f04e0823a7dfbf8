package com.ca.endevor.ui.views;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.views.providers.ElementViewContentProvider;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Element view: table of the selected project's map elements, one column per element field
 * (ViewColumn.elementViewdefaults). Follows the project selected in the project view.
 */
public class ElementView extends AbstractTableViewer implements ISelectionListener {

	public static final String ID = "com.ca.endevor.ElementView"; //$NON-NLS-1$

	@Override
	public void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		ElementViewContentProvider contentProvider = new ElementViewContentProvider(this);
		viewer.setContentProvider(contentProvider);
		ViewColumn[] columns = ViewColumn.elementViewdefaults();
		for (int i = 0; i < columns.length; i++) {
			createColumn(columns[i], new ElementColumnLabelProvider(i, columns[i].getColumnName()));
		}
		ColumnViewerToolTipSupport.enableFor(viewer);
		hookViewer();
		// Only schedules the table retrieval; its empty list cannot be the input, because the
		// provider takes every old input for a Project. A project whose map is still to be loaded
		// (sign-on, inventory) is listed by that load instead, so the list waits for all of them.
		if (ProjectView.loadAll()) {
			contentProvider.getInitialInput();
		}
		viewer.setInput(ProjectController.getInstance().getSelectedProject());
	}

	/**
	 * Shows the project selected in the project view.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof ProjectView && viewer != null) {
			Project project = ProjectView.getProject(selection);
			if (project != null && project != viewer.getInput()) {
				viewer.setInput(project);
			}
		}
	}

	/**
	 * Updates the view's header ("connection &gt; project: n elements") to the project shown. Runs
	 * later on the UI thread, so the header follows the input even when called while it changes.
	 */
	public void reDrawRequestedElementsDetails(Project project) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				Object input = viewer.getInput();
				setContentDescription(input instanceof Project
						? ((Project) input).getConnection() + " > " + ((Project) input).getName() //$NON-NLS-1$
								+ ": " + viewer.getTable().getItemCount() //$NON-NLS-1$
						: ""); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Label of one element column: status, signout and package icons in the first three, the
	 * decorated full name in the fourth, and the element's service data in the others.
	 */
	private static class ElementColumnLabelProvider extends ColumnLabelProvider {

		private final int index;
		private final String header;

		ElementColumnLabelProvider(int index, String header) {
			this.index = index;
			this.header = header;
		}

		@Override
		public Image getImage(Object element) {
			Element ele = (Element) element;
			switch (index) {
			case 0:
				return ele.getStatusDecorImage();
			case 1:
				return ele.getSignoutDecorImage();
			case 2:
				return ele.getPkgLckDecorImage();
			case 3:
				if (ele.getProject() != null && ele.getProject().isElementProcessing(ele)) {
					Resource resource = ele.getProject().getCurrentResource();
					if (resource instanceof Image) {
						return (Image) resource;
					}
				}
				return ele.getElementNameDecorImage();
			default:
				return null;
			}
		}

		@Override
		public String getText(Object element) {
			Element ele = (Element) element;
			switch (index) {
			case 0:
			case 1:
			case 2:
				return ""; //$NON-NLS-1$
			case 3:
				return ele.getFullName();
			case 4:
				return ele.isGeneric() ? "" : ele.isNosource() ? "N" : "Y"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			default:
				return beanText(ele.getBean(), header);
			}
		}

		@Override
		public String getToolTipText(Object element) {
			return index == 3 ? ((Element) element).getFullName() : null;
		}
	}
}
