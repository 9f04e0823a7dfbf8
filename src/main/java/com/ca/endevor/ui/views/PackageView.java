package com.ca.endevor.ui.views;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.packages.CastPackageJob;
import com.ca.endevor.jobs.packages.DefinePackageJob;
import com.ca.endevor.jobs.packages.DeletePackageJob;
import com.ca.endevor.jobs.packages.ListSCLPackageJob;
import com.ca.endevor.jobs.packages.Messages;
import com.ca.endevor.jobs.packages.NoParamPackageJob;
import com.ca.endevor.jobs.packages.ShipPackageJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Constants;
import com.ca.endevor.model.DefinePackageParameters;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.ui.ICAUIConstants;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.PackageViewContentProvider;

import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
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
		createMenu(hookViewer());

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
	 * Context menu: define a package from its local SCL file (a new one when the connection does
	 * not list it), and the package jobs on each selected package.
	 */
	private void createMenu(MenuManager menu) {
		menu.add(new Action(Messages.DefinePackageJob_DefinePackage + "...") { //$NON-NLS-1$
			@Override
			public void run() {
				Connection conn = (Connection) viewer.getInput();
				Object first = viewer.getStructuredSelection().getFirstElement();
				InputDialog dialog = new InputDialog(getSite().getShell(), getText(), UIPlugin.bind("PackageView.packageId"), //$NON-NLS-1$
						first == null ? "" : ((PackageViewElement) first).getPkgId(), null); //$NON-NLS-1$
				if (conn != null && dialog.open() == Window.OK) {
					String id = dialog.getValue();
					DefinePackageParameters parms = new DefinePackageParameters();
					parms.setSclFilePath(conn.getPackageList().getSCLFile(id).getLocation().toOSString());
					DefinePackageJob job = new DefinePackageJob(Messages.DefinePackageJob_DefinePackage + " " + id, conn, id); //$NON-NLS-1$
					job.setOptions(parms, conn.getPackageList().findPackage(id) == -1, false);
					EndevorPluginJobManager.getInstance().schedule(job);
				}
			}
		});
		menu.add(packageAction(UIPlugin.bind("PackageView.openSCL"), (conn, id) -> { //$NON-NLS-1$
			ListSCLPackageJob job = new ListSCLPackageJob(UIPlugin.bind("PackageView.openSCL") + " " + id, conn, id); //$NON-NLS-1$ //$NON-NLS-2$
			job.setOptions(conn.getPackageList().getSCLFile(id).getLocation().toFile());
			EndevorPluginJobManager.getInstance().schedule(job);
			conn.openPackageSCL(id);
			return null;
		}));
		menu.add(packageAction(Messages.CastPackageJob_CastPackage, (conn, id) -> new CastPackageJob(
				Messages.CastPackageJob_CastPackage + " " + id, conn, id, packages(conn), null))); //$NON-NLS-1$
		for (String action : new String[] { "Approve", "Deny", "Execute", "Commit", "Reset" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			menu.add(packageAction(action, (conn, id) -> new NoParamPackageJob(action, conn, id, packages(conn))));
		}
		menu.add(packageAction(Messages.ShipPackageJob_ShipPackage + "...", (conn, id) -> { //$NON-NLS-1$
			InputDialog dialog = new InputDialog(getSite().getShell(), Messages.ShipPackageJob_ShipPackage + " " + id, //$NON-NLS-1$
					UIPlugin.bind("PackageView.destination"), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			if (dialog.open() != Window.OK) {
				return null;
			}
			ShipPackageJob job = new ShipPackageJob(Messages.ShipPackageJob_ShipPackage + " " + id, conn, id, packages(conn)); //$NON-NLS-1$
			job.setOptions(dialog.getValue(), null, null);
			return job;
		}));
		menu.add(packageAction(Messages.DeletePackageJob_DeletePackage, (conn, id) -> new DeletePackageJob(
				Messages.DeletePackageJob_DeletePackage + " " + id, conn, id, packages(conn)))); //$NON-NLS-1$
	}

	/**
	 * Menu action that schedules the job made for each selected package (none when null).
	 */
	private Action packageAction(String label, BiFunction<Connection, String, Job> job) {
		return new Action(label) {
			@Override
			public void run() {
				for (Object pve : viewer.getStructuredSelection().toList()) {
					Job j = job.apply((Connection) viewer.getInput(), ((PackageViewElement) pve).getPkgId());
					if (j != null) {
						EndevorPluginJobManager.getInstance().schedule(j);
					}
				}
			}
		};
	}

	/**
	 * @return a new packages client of the connection, for one job
	 */
	private static EndevorServiceRest.DatasourcePackages packages(Connection conn) {
		return EndevorRestManager.getInstance().packageAPIResource(conn);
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
