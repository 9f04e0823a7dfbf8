/*
 * Deletes one package on the server as a background job and brings local state and the package
 * view in line with the result. The constructor stores the client and package name and shares one
 * PackageViewController across all instances. run marks the package element as executing, issues
 * the delete and parses the reply; on success it removes both the package's local SCL and its list
 * entry. Each exit of run reports to the controller through syncWithUI, and canceling sets the
 * status field that run checks after the server call.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class DeletePackageJob extends RESTServiceJob
{
	/**
	 * Static, so it is set by the first job constructed and shared by every later instance of this
	 * class.
	 */
	private static PackageViewController pvc;
	private EndevorServiceRest.DatasourcePackages client;
	private String packageName;
	/**
	 * Result severity: INFO unless canceling has switched it to CANCEL. run reads it only after
	 * the delete call returns.
	 */
	private int status = IStatus.INFO;
	
	public DeletePackageJob(String name, Connection conn, String packageName,
			EndevorServiceRest.DatasourcePackages client)
	{
		super(name, conn);
		if (pvc == null)
		{
			pvc = PackageViewController.getInstance();
		}
		this.client = client;
		this.packageName = packageName;
		setPriority(Job.INTERACTIVE);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		ProcessedActionResponse response = null;
		PackageViewElement pve = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.DeletePackageJob_DeletePackage + " " + (packageName == null ? " " : packageName));
			// Looked up before the call so every later syncWithUI, including the failure ones,
			// refers to the same element; it stays null if anything before this assignment throws.
			pve = connection.getPackageList().getElement(packageName);
			pvc.setRefreshForExecutingPkgs(pve);
			String resultJSON = "";
			try
			{
				// resultJSON starts as an empty string, so only a null returned here can lead to
				// the cancel or no-server branches below.
				resultJSON = client.packagename(packageName).deleteAsJson(
						String.class, monitor);
			}
			catch (WebApplicationException e)
			{
				Response errorResponse = e.getResponse();
				// A body is read only when the error response has one; otherwise resultJSON keeps
				// its empty-string start and is passed on as is.
				if (errorResponse.hasEntity()) 
					resultJSON = errorResponse.readEntity(String.class);
				response = new ProcessedActionResponse(resultJSON, errorResponse,
						connection);
				pvc.syncWithUI(0, response, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.DeletePackageJob_DeletePackage + " " + packageName,
						e);
				// A server-side rejection is reported with INFO severity and carries both the raw
				// reply text and the parsed response to the caller.
				return new EndevorStatus(IStatus.INFO,
						Messages.DeletePackageJob_PackageDelete, Messages.DeletePackageJob_PackageDelete + Messages.Failed +"\n" +  Messages.JSON + resultJSON , response);
			}
			
			// A cancel seen here comes after the server call finished, so a returned body is still
			// processed and only a call that produced no body is reported as canceled.
			if (status == IStatus.CANCEL && resultJSON == null) 
			{				
				 pvc.syncWithUI(0, null, connection, pve);
				 return new EndevorStatus(status, Messages.DeletePackageJob_PackageDelete,  Messages.DeletePackageJob_PackageDelete
							+ Messages.Canceled);
			}
			// Reached only when not canceled, so status is INFO; response is still null here, so
			// the log call receives no parsed result.
			if (resultJSON == null) {
				pvc.syncWithUI(0, null, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.DeletePackageJob_PackageDelete + " " + packageName,
						null);
				return new EndevorStatus(status,
						Messages.DeletePackageJob_PackageDelete,
						UIPlugin
								.bind("PackageViewController.NoServer"));				
			}
			response = new ProcessedActionResponse(resultJSON);
			EndevorRestManager.logResult(response, connection.getConnectionName(),
					Messages.DeletePackageJob_DeletePackage + " " + packageName,
					null);
			// The local SCL is removed before the list entry. Each step logs its own CoreException
			// without stopping the other, so one failing cleanup still lets the other run and the
			// view update.
			if (response.isSuccess()) 
			{
				//remove scl from project
				try {
					connection.getPackageList().deleteLocalSCL(packageName);
				} catch (CoreException e) {
					EndevorRestManager.logResult(connection.getConnectionName(), Messages.DeletePackageJob_AfterDeleteDeleteLocalSCL, e);	
				}
				//remove from packages list
				try {
					connection.getPackageList().deletePackage(packageName);  
				} catch (CoreException e) {
					EndevorRestManager.logResult(connection.getConnectionName(), Messages.DeletePackageJob_AfterDeleteDeleteInternalPackage, e);
				}
				// Success uses syncWithUI code 3 and a server-reported failure uses 2, while every
				// error path in this method uses 0.
				pvc.syncWithUI(3, response, connection, pve);				
			} else {
				pvc.syncWithUI(2, response, connection, pve);
			}			
		} catch (Exception e) {
			// Any other exception, including one from the element lookup, still updates the view,
			// with a response built from the string "1000" and a pve that may be null.
			pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null),
					connection, pve);
			EndevorRestManager.logResult(connection.getConnectionName(),
					Messages.DeletePackageJob_DeletePackage + " " + (packageName == null ? "" : packageName),
					e);
			return new EndevorStatus(IStatus.INFO,
					Messages.DeletePackageJob_PackageDelete,
					Messages.DeletePackageJob_PackageDelete + Messages.Failed,
					e);
		}
		// OK is returned whether or not the server reported success; the outcome travels in the
		// attached response.
		return new EndevorStatus(IStatus.OK, Messages.DeletePackageJob_PackageDelete,
				Messages.DeletePackageJob_PackageDelete + Messages.Ended,
				response);
	}

	@Override
	protected final void canceling()
	{
		super.canceling();
		// Sets the flag that run compares against after the delete call; super.canceling is called
		// first so the base behavior is kept.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.DeletePackageJob_DeletePackage + Messages.HasBeenCancelled );
	}

	@Override
	public void closeClient() 
	{
		client.closeClient();
	}

	@Override
	public boolean isClientOpened() 
	{
		// Reports open as long as a client reference exists; closeClient does not clear it.
		if (this.client == null)
			return false;
		return true;
	}
	
	
}
