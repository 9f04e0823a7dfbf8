/*
 * Lists the SCL of one package into a file as a background job. The constructor obtains its own
 * package client for the connection, and setOptions supplies the target file. run marks the
 * package element as executing and delegates the work to PackageViewController.listSCLPackage. A
 * finally block syncs the element with the view on every exit, and canceling sets the status that
 * turns a later exception into a cancel result.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ListSCLPackageJob extends RESTServiceJob
{
	private static PackageViewController pvc;
	private EndevorServiceRest.DatasourcePackages endevorPackages;
	private String packageName;
	private int status = IStatus.INFO;
	/**
	 * Target for the SCL output; it remains null unless setOptions is called before the job runs.
	 */
	private File sCLFile;
	
	public ListSCLPackageJob(String name, Connection conn, String packageName)
	{
		super(name, conn);
		if (pvc == null)
		{
			pvc = PackageViewController.getInstance();
		}
		this.packageName = packageName;
		// Unlike the other package jobs, the client is created here rather than passed in by the
		// caller.
		endevorPackages = EndevorRestManager.getInstance().packageAPIResource(conn);
		setPriority(Job.INTERACTIVE);
	}
	
	public final void setOptions(File parSCLFile)
	{
		this.sCLFile = parSCLFile;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor)
	{

		PackageViewElement pve = connection.getPackageList().getElement(packageName);
		pvc.setRefreshForExecutingPkgs(pve);
		// If cancel was requested, any exception thrown here becomes a CANCEL status and is not
		// logged.
		try {
			pvc.listSCLPackage(packageName, sCLFile, endevorPackages, monitor);
		} catch (Exception e) {
			// Other exceptions are logged and reported as an error status.
			if (status == IStatus.CANCEL)
	            return new EndevorStatus(status, "PackageListSCL", "PackageListSCL canceled!"); //$NON-NLS-1$
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - "
					+ "List Package SCL" + " action failed: " + e);
			return new EndevorStatus(IStatus.ERROR, "PackageListSCL", "PackageListSCL failed: " + e.getMessage()); //$NON-NLS-1$
		}
		finally
		{
			/*
			 * Anyway, after it's ended, remove the element from the processing list and refresh the element UI
			 */
			pvc.syncWithUI(0, null, connection, pve);
		}
		// Returned only when listSCLPackage completed without an exception.
		return new EndevorStatus(IStatus.OK, "PackageListSCL", "PackageListSCL ended");
	}

	@Override
	protected final void canceling()
	{
		super.canceling();
		// This only changes the result when listSCLPackage then throws; a listing that completes
		// still returns OK.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - "
				+ "List Package SCL" + " action has been cancelled!");
	}

	@Override
	public void closeClient() 
	{
		endevorPackages.closeClient();
	}
	@Override
	public boolean isClientOpened() 
	{
		// Reports open as long as a client reference exists; closeClient does not clear it.
		if (this.endevorPackages == null)
			return false;
		return true;
	}
}
