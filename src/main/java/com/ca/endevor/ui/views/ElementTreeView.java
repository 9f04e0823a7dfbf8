package com.ca.endevor.ui.views;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.ui.views.providers.ElementTreeViewContentProvider;
import com.ca.endevor.ui.views.providers.EndevorMapLabelProvider;
import com.ca.endevor.ui.views.sorting.ElementTreeSorter;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Map view: system &gt; subsystem &gt; environment &gt; stage &gt; element tree of the selected
 * project's map. Follows the project selected in the project view.
 */
public class ElementTreeView extends AbstractViewer<TreeViewer> implements ISelectionListener {

	public static final String ID = "com.ca.endevor.MapView"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setComparer(SAME_NODE);
		viewer.setContentProvider(new ElementTreeViewContentProvider(this));
		viewer.setLabelProvider(new DecoratingLabelProvider(new EndevorMapLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		viewer.setComparator(new ElementTreeSorter());
		viewer.addDoubleClickListener(event -> {
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (first != null) {
				viewer.setExpandedState(first, !viewer.getExpandedState(first));
			}
		});
		hookViewer();
		viewer.setInput(ProjectController.getInstance().getSelectedProject());
		viewer.expandToLevel(4);
	}

	/**
	 * Shows the project selected in the project view.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof ProjectView && viewer != null) {
			showProject(ProjectView.getProject(selection));
		}
	}

	/**
	 * Updates the view's header ("connection &gt; project") to the project shown. Runs later on
	 * the UI thread, so the header follows the input even when called while it changes.
	 */
	public void reDrawRequestedElementsDetails(Project project) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				Object input = viewer.getInput();
				setContentDescription(input instanceof Project
						? ((Project) input).getConnection() + " > " + ((Project) input).getName() //$NON-NLS-1$
						: ""); //$NON-NLS-1$
			}
		});
	}

	private void showProject(Project project) {
		if (project != null && project != viewer.getInput()) {
			viewer.setInput(project);
			viewer.expandToLevel(4);
		}
	}
}
