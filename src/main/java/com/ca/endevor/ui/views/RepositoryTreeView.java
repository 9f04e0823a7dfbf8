/*
 * Shows connections as a tree of repository nodes, built by RepositoryViewContentProvider from
 * RepositoryController, and keeps that tree current. The constructor subscribes to the controller
 * before any control exists. propertyChange then reacts only to connection, inventory and connName
 * events, refreshing on the display thread and selecting and expanding the repository of the
 * connection the event carries. createPartControl must run before setInitialSelected, since it
 * makes the viewer and the content provider. The refresh action works from any selected node by
 * walking up to its repository node through getRepositoryNode, and dispose undoes the listener and
 * plug-in registrations.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.RepositoryViewContentProvider;
import com.ca.endevor.ui.views.providers.RepositoryViewLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Repository view: one tree per connection down to its stages. Registered with the plug-in as
 * "ElementRep". Listens to RepositoryController and to every connection.
 */
public class RepositoryTreeView extends AbstractViewer<TreeViewer> implements PropertyChangeListener {

	public static final String ID = "com.ca.endevor.repositoryView"; //$NON-NLS-1$

	private RepositoryViewContentProvider contentProvider;

	public RepositoryTreeView() {
		// Registered at construction, so events can arrive before createPartControl has made the
		// viewer; the asynchronous handler checks for that.
		RepositoryController.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setComparer(SAME_NODE);
		contentProvider = new RepositoryViewContentProvider(this);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new RepositoryViewLabelProvider());
		ColumnViewerToolTipSupport.enableFor(viewer);
		// The input comes from the content provider, whose getElements on this same input also
		// yields the roots that setInitialSelected picks from.
		viewer.setInput(contentProvider.getInitialInput());
		viewer.addDoubleClickListener(event -> {
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (first != null) {
				viewer.setExpandedState(first, !viewer.getExpandedState(first));
			}
		});

		// Refreshes only the connection of the repository above the first selected node; with
		// nothing selected, or with a selection outside any repository, it does nothing.
		Action refreshAction = new Action(UIPlugin.bind("RepositoryTreeView.refresh"), //$NON-NLS-1$
				UIPlugin.getDefault().getImageDescriptor("small/repository_refresh.png")) { //$NON-NLS-1$
			@Override
			public void run() {
				RepositoryTreeNode node = getRepositoryNode(viewer.getSelection());
				if (node != null) {
					RepositoryViewContentProvider.refresh(node.getRepo().getConnectionName());
				}
			}
		};
		PropertyDialogAction propertiesAction = new PropertyDialogAction(getSite(), viewer);
		MenuManager menuMgr = hookViewer();
		menuMgr.add(refreshAction);
		menuMgr.add(new Separator("properties")); //$NON-NLS-1$
		menuMgr.add(propertiesAction);
		// The same action object serves the context menu, the toolbar and the workbench Refresh
		// command.
		getViewSite().getActionBars().getToolBarManager().add(refreshAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertiesAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

		// Registered under "ElementRep" so other plug-in code can reach this view; dispose removes
		// the same key.
		UIPlugin.getDefault().addView("ElementRep", this); //$NON-NLS-1$
	}

	/**
	 * Selects the first repository, if there is one. Called at start when no connection was saved.
	 */
	public void setInitialSelected() {
		// Only the first root is selected, with reveal set, and the selection fires the viewer's
		// selection listeners as a user click would.
		Object[] roots = contentProvider.getElements(viewer.getInput());
		if (roots.length > 0) {
			viewer.setSelection(new StructuredSelection(roots[0]), true);
		}
	}

	/**
	 * Refreshes the tree on connection and inventory changes. When the event carries a connection
	 * still in the tree, its repository node is selected and expanded.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Any other property is ignored, so no UI work is queued for it.
		if (!"connection".equals(prop) && !"inventory".equals(prop) && !"connName".equals(prop)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		// Events may come on any thread; the work runs on the display thread, by which time the
		// viewer may not be made yet or may already be disposed.
		Display.getDefault().asyncExec(() -> {
			if (viewer == null || viewer.getControl().isDisposed()) {
				return;
			}
			viewer.refresh();
			// Only events whose new value is a Connection choose a node; the lookup goes by
			// connection name after the refresh, so a connection no longer in the tree yields null
			// and nothing is selected.
			if (evt.getNewValue() instanceof Connection) {
				RepositoryTreeNode node = RepositoryController.getInstance()
						.fetchRepositoryNode(((Connection) evt.getNewValue()).getConnectionName());
				if (node != null) {
					viewer.setSelection(new StructuredSelection(node), true);
					viewer.setExpandedState(node, true);
				}
			}
		});
	}

	@Override
	public void dispose() {
		RepositoryController.getInstance().removePropertyChangeListener(this);
		// Removal runs over the connections the controller holds at dispose time.
		for (Connection conn : RepositoryController.getInstance().getConnections()) {
			conn.removePropertyChangeListener(this);
		}
		UIPlugin.getDefault().removeView("ElementRep"); //$NON-NLS-1$
		super.dispose();
	}

	/**
	 * @return the repository node above (or at) the first selected node, or null
	 */
	static RepositoryTreeNode getRepositoryNode(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		Object node = ((IStructuredSelection) selection).getFirstElement();
		// The walk stops at a repository node, at an object that is no tree node, or at a null
		// parent, since null fails instanceof; a node two levels below a repository takes two
		// steps up.
		while (node instanceof IEndevorTreeNode && !(node instanceof RepositoryTreeNode)) {
			node = ((IEndevorTreeNode) node).getParent();
		}
		return node instanceof RepositoryTreeNode ? (RepositoryTreeNode) node : null;
	}
}
