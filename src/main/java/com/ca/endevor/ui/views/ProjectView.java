package com.ca.endevor.ui.views;

import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.ui.views.providers.EndevorMapLabelProvider;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.util.Iterator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Project view: the SCM projects with their map locations, local files and remote files. The
 * project of the selected node becomes the selected project, which the map and element views
 * show.
 */
public class ProjectView extends AbstractViewer<TreeViewer> {

	public static final String ID = "com.ca.endevor.ProjectView"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setComparer(SAME_NODE);
		viewer.setContentProvider(new ProjectTreeViewContentProvider());
		viewer.setLabelProvider(new DecoratingLabelProvider(new EndevorMapLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		// A project whose map was built before this view was made (for the Elements view) had its
		// "map" event, which builds its nodes, heard by no provider: they are built here.
		ProjectController.getInstance().getIterator().forEachRemaining(prj -> {
			if (((Project) prj).getEndOfMap() != null) {
				prj.fetchEntryStageNodes();
			}
		});
		viewer.setInput(ProjectController.getInstance().fetchRootNode());
		// The projects restored at start are loaded (sign-on, inventory, map) as the view shows them.
		loadAll();
		viewer.addDoubleClickListener(event -> {
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (first != null) {
				viewer.setExpandedState(first, !viewer.getExpandedState(first));
			}
		});
		viewer.addSelectionChangedListener(event -> {
			Project prj = getProject(event.getSelection());
			if (prj != null) {
				load(prj);
			}
			if (prj != null && prj != ProjectController.getInstance().getSelectedProject()) {
				ProjectController.getInstance().setSelectedProject(prj);
			}
		});

		PropertyDialogAction propertiesAction = new PropertyDialogAction(getSite(), viewer);
		MenuManager menuMgr = hookViewer();
		menuMgr.add(new Separator("properties")); //$NON-NLS-1$
		menuMgr.add(propertiesAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertiesAction);
	}

	/**
	 * Loads each project whose map is not built yet (see load).
	 *
	 * @return true when no project had to be loaded
	 */
	static boolean loadAll() {
		boolean loaded = true;
		for (Iterator<IProject> it = ProjectController.getInstance().getIterator(); it.hasNext();) {
			loaded &= !load((Project) it.next());
		}
		return loaded;
	}

	/**
	 * Loads the project's map, asking for the password first where none is held, unless it is
	 * built already; the map, element and project views fill once it is there.
	 *
	 * @return true when a load was started
	 */
	private static boolean load(Project prj) {
		if (prj.getEndOfMap() == null && prj.getConnectionObject() != null) {
			ProjectTreeViewContentProvider.refresh(prj, false);
			return true;
		}
		return false;
	}

	/**
	 * @return the project that owns the first selected project tree node, or null
	 */
	static Project getProject(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		Object node = ((IStructuredSelection) selection).getFirstElement();
		while (node instanceof IEndevorTreeNode && !(node instanceof ProjectTreeNode)) {
			node = ((IEndevorTreeNode) node).getParent();
		}
		return node instanceof ProjectTreeNode ? ((ProjectTreeNode) node).getProject() : null;
	}
}
