package com.ca.endevor.model;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.packages.ListPackageForApprovalJob;
import com.ca.endevor.jobs.packages.ListPackageJob;
import com.ca.endevor.jobs.packages.ListPackagesJob;
import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Singleton behind the Package view: it holds the connection whose packages are shown, schedules
 * the package list jobs and tells the view about changes through "packages" (new value: the
 * connection), "updatePackages" (new value: the changed packages) and "processing" events.
 */
public class PackageViewController extends AbstractProcessingSupport {

	private static PackageViewController instance = null;

	private Connection connection = null;

	private PackageViewController() {
		super();
	}

	@Override
	protected void loadResourceArrays() {
		loadAnimatedGif("icons/refresh.gif"); //$NON-NLS-1$
	}

	/**
	 * Get the single instance of the package view controller
	 * 
	 * @return instance
	 */
	public static synchronized PackageViewController getInstance() {
		if (instance == null) {
			instance = new PackageViewController();
		}
		return instance;
	}

	/**
	 * @return the connection whose packages are shown, may be null
	 */
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Shows the packages of the current connection again.
	 */
	public void refreshPackageView() {
		final Connection conn = connection;
		Display.getDefault().asyncExec(() -> pcs.firePropertyChange("packages", null, conn)); //$NON-NLS-1$
	}

	/**
	 * Reads the package list of the connection again.
	 * 
	 * @param isQuiet
	 *            true to report failures as information only
	 */
	public void refreshPackageList(Connection conn, boolean isQuiet) {
		ListPackagesJob job = new ListPackagesJob(
				com.ca.endevor.jobs.packages.Messages.ListPackagesJob_ListPackages + " " + conn.getConnectionName(), //$NON-NLS-1$
				conn, EndevorRestManager.getInstance().packageAPIResource(conn), isQuiet);
		EndevorPluginJobManager.getInstance().schedule(job);
	}

	/**
	 * Marks the packages that wait for the approval of the connection's user.
	 */
	public void getListOfPackagesForApproval(Connection conn) {
		ListPackageForApprovalJob job = new ListPackageForApprovalJob(
				com.ca.endevor.jobs.packages.Messages.ListPackageForApprovalJob_GetPackagesForApproval, conn,
				conn.getUserName(), EndevorRestManager.getInstance().packageAPIResource(conn));
		EndevorPluginJobManager.getInstance().schedule(job);
	}

	/**
	 * Lists the packages selected by the connection's package filter.
	 * 
	 * @param approverId
	 *            only the packages waiting for this approver; null for all
	 * @return the JSON answer
	 */
	public String processPackageFilter(Connection conn, String approverId,
			EndevorServiceRest.DatasourcePackages client, IProgressMonitor monitor) {
		PackageFilter filter = conn.getPackageFilter() == null ? new PackageFilter() : conn.getPackageFilter();
		return client.getAsJson(filter.getStatus(), filter.getType(), filter.getEnterprise(),
				filter.getPromotion(), filter.getOlderThan(), approverId, String.class, monitor);
	}

	/**
	 * Writes the SCL of the package to the target file and refreshes it in the workspace.
	 */
	public void listSCLPackage(String pkgId, File target, EndevorServiceRest.DatasourcePackages client,
			IProgressMonitor monitor) throws Exception {
		String scl = client.packagenameScl(pkgId).getAsTextPlain(String.class, monitor);
		Files.write(target.toPath(), (scl == null ? "" : scl).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(target.getAbsolutePath()));
		if (file != null) {
			file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		}
	}

	/**
	 * Marks the package as executing an action and starts its indicator.
	 */
	public void setRefreshForExecutingPkgs(PackageViewElement pve) {
		if (pve == null) {
			return;
		}
		pve.setExecStatus(Messages.PackageViewController_Executing);
		setProcessingForElement(pve, "processing"); //$NON-NLS-1$
	}

	/**
	 * Ends an action on a package.
	 * 
	 * @param code
	 *            0 failed or nothing done, 1 done: the package is read again, 2 delete not done,
	 *            3 package deleted
	 */
	public void syncWithUI(int code, ActionResponse response, Connection conn, PackageViewElement pve) {
		if (pve != null) {
			pve.setExecStatus(null);
			// after the "processing" event setRefreshForExecutingPkgs posted, else the package
			// stays processing and the animation keeps showing this old copy of it
			Display.getDefault().asyncExec(() -> removeProcessingElement(pve));
		}
		if (code == 1 && pve != null) {
			ListPackageJob job = new ListPackageJob(
					com.ca.endevor.jobs.packages.Messages.ListPackageJob_ListPackage + " " + pve.getPkgId(), //$NON-NLS-1$
					conn, pve.getPkgId(), EndevorRestManager.getInstance().packageAPIResource(conn));
			EndevorPluginJobManager.getInstance().schedule(job);
		} else if (code == 3 || pve == null) {
			refreshPackageView();
		} else {
			final PackageViewElement[] changed = new PackageViewElement[] { pve };
			Display.getDefault().asyncExec(() -> pcs.firePropertyChange("updatePackages", null, changed)); //$NON-NLS-1$
		}
	}
}
