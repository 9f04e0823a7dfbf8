/*
 * Fetches the packages a given approver may act on and records their approval state in the
 * connection's package list. run hands the connection, approver id, client and monitor to the
 * shared PackageViewController to query the server, then parses the reply into package elements.
 * When any come back, it first waits for the connection's package-refresh jobs and then updates
 * approver status on the existing list. belongsTo puts the job in a per-connection family so it
 * can be found or joined by name, and canceling sets the status that run checks once the query
 * returns.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageList;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ListPackageForApprovalJob extends RESTServiceJob
{
	/**
	 * Static, so the controller fetched by the first instance is shared by all later ones.
	 */
	private static PackageViewController pvc;
	private EndevorServiceRest.DatasourcePackages client;
	private String approverId;
	/**
	 * Severity used for the cancel and no-server results: INFO until canceling sets it to CANCEL.
	 */
	private int status = IStatus.INFO;

	public ListPackageForApprovalJob(String name, Connection conn, String approverId,
			EndevorServiceRest.DatasourcePackages client) 
	{
		super(name, conn);
		
		if (pvc == null) 
		{
			pvc = PackageViewController.getInstance();
		}
		this.client = client;
		this.approverId = approverId;
		setPriority(Job.INTERACTIVE);
	}
	
	@Override
	public final boolean belongsTo(Object family) 
	{	
		// The family key is the message text followed by the connection name, so jobs for
		// different connections fall into separate families. family must not be null, since equals
		// is called on it.
		if(family.equals(Messages.ListPackageForApprovalJob_PackagesForApprovalJob + connection.getConnectionName())){
			return true;
		}
		return super.belongsTo(family);
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) 
	{
		// Renamed at run time so the name shown while running includes the connection.
		setName(Messages.ListPackageForApprovalJob_GetPackagesForApprovalIn + connection.getConnectionName());
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListPackageForApprovalJob_GetPackagesForApproval);
			String resultJSON = null;
			try {
				// The query itself is done by the controller; this job only interprets the
				// returned JSON or the error.
				resultJSON = pvc.processPackageFilter(connection, approverId, client, monitor);
			}
			catch (WebApplicationException e){
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity())
					resultJSON = errorResponse.readEntity(String.class);

				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);

		        EndevorRestManager.logResult(response,
		                connection.getConnectionName(),
		                Messages.ListPackageForApprovalJob_GetPackagesForApproval,
		                e);
		        // Server rejections return INFO severity with the parsed error response, and
		        // unlike the success path the view is not refreshed.
		        return new EndevorStatus(IStatus.INFO, Messages.ListPackageForApprovalJob_ListPackages,
		                Messages.ListPackageForApprovalJob_ListPackages + Messages.Failed, response);
			}
            // The cancel check follows the query, so a completed reply is discarded once cancel
            // has been requested.
            if (status == IStatus.CANCEL) {
                return new EndevorStatus(status, Messages.ListPackageForApprovalJob_ListPackages, Messages.ListPackageForApprovalJob_ListPackages + Messages.Canceled);
            }
            // With no reply and no cancel, response is still null and the no-server message is
            // returned at INFO.
            if (resultJSON == null) {
            	EndevorRestManager.logResult(response,
            			connection.getConnectionName(),
            			Messages.ListPackageForApprovalJob_ListPackages,
            			null);
            	return new EndevorStatus(status, Messages.ListPackageForApprovalJob_ListPackages,
            			UIPlugin.bind("PackageViewController.NoServer"));
            }
            response = new ProcessedActionResponse(resultJSON);
            //get the elements and load them in the packages list at top level
            ArrayList<PackageViewElement> responsePkgList = response.getProcessedData(PackageViewElement.class);
        	// An empty result leaves the list untouched and skips the wait, so no approver flags
        	// are changed. Otherwise the wait comes first, so the flags land on the list a running
        	// refresh leaves behind.
        	PackageList pkgList = connection.getPackageList();
        	//verify if the list is not empty
        	if(!responsePkgList.isEmpty()) {
        		//wait for packages refresh job to finish
        		EndevorPluginJobManager.getInstance().waitForJob(Messages.ListPackageForApprovalJob_RefreshPackagesJob + connection.getConnectionName(), monitor);
        		//update approval status
        		pkgList.updatePackageApproverStatus(responsePkgList);
        	}
            EndevorRestManager.logResult(response,
            							connection.getConnectionName(),
            							Messages.ListPackageForApprovalJob_GetPackagesForApproval,
            							null);

		} catch (Exception e) {
            // Any other exception, such as a parse failure or a failure while waiting, is logged
            // and reported at INFO without refreshing the view.
            EndevorRestManager.logResult(connection.getConnectionName(),
            							Messages.ListPackageForApprovalJob_GetPackagesForApproval,
            							e);
            return new EndevorStatus(IStatus.INFO,
            						Messages.ListPackageForApprovalJob_ListPackages,
            						Messages.ListPackageForApprovalJob_ListPackages + Messages.Failed,
            						e);
		}
		// Reached only on the success path, after the list update, so the view reflects the new
		// approval state.
		pvc.refreshPackageView();
		return new EndevorStatus(IStatus.OK,
								Messages.ListPackageForApprovalJob_ListPackages,
								Messages.ListPackageForApprovalJob_ListPackages + Messages.Ended,
								response);
	}

	@Override
	protected final void canceling()
	{
		super.canceling();
		// Sets the flag run checks after the query returns; super.canceling is called first so the
		// base behavior is kept.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListPackageForApprovalJob_GetPackagesForApproval + Messages.HasBeenCancelled);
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
