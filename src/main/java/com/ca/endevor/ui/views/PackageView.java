package com.ca.endevor.ui.views;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Constants;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.ui.ICAUIConstants;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.PackageViewContentProvider;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Package view: table of the packages of one connection (ViewColumn.packageViewdefaults). Shows
 * the connection selected in the repository view. Packages awaiting the user's approval are blue,
 * packages with an action running are grey.
 */
public class PackageView extends AbstractTableViewer implements ISelectionListener {

	public static final String ID = "com.ca.endevor.PackageView"; //$NON-NLS-1$

	@Override
	public void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(new PackageViewContentProvider(this));
		ViewColumn[] columns = ViewColumn.packageViewdefaults();
		for (int i = 0; i < columns.length; i++) {
			createColumn(columns[i], new PackageColumnLabelProvider(i, columns[i].getColumnName()));
		}
		hookViewer();

		Action refreshAction = new Action(UIPlugin.bind("PackageView.refresh"), //$NON-NLS-1$
				UIPlugin.getDefault().getImageDescriptor("view/refresh.gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				if (viewer.getInput() instanceof Connection) {
					((Connection) viewer.getInput()).refreshPackages();
				}
			}
		};
		getViewSite().getActionBars().getToolBarManager().add(refreshAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

		// With no connection chosen yet, the first one is shown.
		PackageViewController pvc = PackageViewController.getInstance();
		List<Connection> connections = RepositoryController.getInstance().getConnections();
		if (pvc.getConnection() == null && !connections.isEmpty()) {
			pvc.setConnection(connections.get(0));
		}
		viewer.setInput(pvc.getConnection());
	}

	/**
	 * Shows the packages of the connection selected in the repository view.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		RepositoryTreeNode node = part instanceof RepositoryTreeView ? RepositoryTreeView.getRepositoryNode(selection) : null;
		if (node != null && viewer != null && node.getRepo() != viewer.getInput()) {
			PackageViewController.getInstance().setConnection(node.getRepo());
			viewer.setInput(node.getRepo());
		}
	}

	/**
	 * Updates the view's header ("connection: n packages") to the connection shown. Runs later on
	 * the UI thread, so the header follows the input even when called while it changes.
	 */
	public void reDrawRequestedElementsDetails() {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				Object input = viewer.getInput();
				setContentDescription(input instanceof Connection
						? ((Connection) input).getConnectionName() + ": " + viewer.getTable().getItemCount() //$NON-NLS-1$
						: ""); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Label of one package column: the status icon in the first, the package's service data in
	 * the others.
	 */
	private static class PackageColumnLabelProvider extends ColumnLabelProvider {

		private final int index;
		private final String header;

		PackageColumnLabelProvider(int index, String header) {
			this.index = index;
			this.header = header;
		}

		@Override
		public Image getImage(Object element) {
			if (index != 0) {
				return null;
			}
			PackageViewElement pve = (PackageViewElement) element;
			if (PackageViewController.getInstance().isElementProcessing(pve)) {
				Resource resource = PackageViewController.getInstance().getCurrentResource();
				if (resource instanceof Image) {
					return (Image) resource;
				}
			}
			if (Constants.PACKAGE_DENIED.equalsIgnoreCase(pve.getStatus())) {
				return UIPlugin.getDefault().getImage("small/icon_denied.png"); //$NON-NLS-1$
			}
			if (Constants.PACKAGE_EXECFAILED.equalsIgnoreCase(pve.getStatus())) {
				return UIPlugin.getDefault().getImage("small/icon_failed.png"); //$NON-NLS-1$
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			return index == 0 ? "" : beanText(element, header); //$NON-NLS-1$
		}

		@Override
		public Color getForeground(Object element) {
			PackageViewElement pve = (PackageViewElement) element;
			if (pve.getExecStatus() != null) {
				return ICAUIConstants.PACKAGE_VIEW_ROW_COLOR_88888D;
			}
			if (pve.isApprover()) {
				return ICAUIConstants.PACKAGE_VIEW_ROW_COLOR_1368A9;
			}
			return null;
		}
	}
}
