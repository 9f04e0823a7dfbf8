/*
 * Reloads the whole package list of a connection from the server, replacing what is held locally.
 * run asks the shared PackageViewController to run the connection's package filter and parses the
 * reply into package elements. It then installs them as the list, or empties the list when none
 * match, syncs the project's packages and refreshes the view. The status field serves both as
 * failure severity, chosen by the quiet flag, and as the cancel marker set by canceling. belongsTo
 * places the job in a per-connection refresh family that other jobs can wait on.
 */
package com.ca.endevor.jobs.packages;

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

public class ListPackagesJob extends RESTServiceJob
{
	/**
	 * Static, so the controller fetched by the first instance is shared by all later ones.
	 */
	private static PackageViewController pvc;
	private EndevorServiceRest.DatasourcePackages client;
	/**
	 * Severity for every non-OK result: INFO when quiet, ERROR otherwise, and CANCEL once
	 * canceling runs. For example, a non-quiet job whose server call throws returns ERROR.
	 */
	private int status = IStatus.INFO;

	public ListPackagesJob(String name, Connection conn, EndevorServiceRest.DatasourcePackages client, boolean isQuiet) 
	{
		super(name, conn);
		
		if (pvc == null) 
		{
			pvc = PackageViewController.getInstance();
		}
		this.client = client;
		
		status = isQuiet? IStatus.INFO : IStatus.ERROR;
		setPriority(Job.INTERACTIVE);
	}
	
	@Override
	public final boolean belongsTo(Object family) 
	{	
		// The family key is the refresh message plus the connection name, so waiting on it covers
		// only this connection's refresh jobs; family must not be null.
		if(family.equals(Messages.ListPackagesJob_RefreshPackagesJob + connection.getConnectionName())){
			return true;
		}
		return super.belongsTo(family);
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) 
	{
		ProcessedActionResponse response = null;
		
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListPackagesJob_ListPackages);
			String resultJSON = null;
			try {
				// null is passed where the approval job passes an approver id.
				resultJSON = pvc.processPackageFilter(connection, null, client, monitor);
			}
			catch (WebApplicationException e){
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity())
					resultJSON = errorResponse.readEntity(String.class);

				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);

		        EndevorRestManager.logResult(response,
		                connection.getConnectionName(),
		                Messages.ListPackagesJob_ListPackages,
		                e);
		        // Rejection severity follows status, so a quiet refresh reports a rejected request
		        // as INFO.
		        return new EndevorStatus(status, Messages.ListPackagesJob_ListPackages,
		                Messages.ListPackagesJob_ListPackages + Messages.Failed, response);
			}
            // The constructor never sets CANCEL, so only a job whose canceling has run takes this
            // branch, and then even a completed reply is discarded.
            if (status == IStatus.CANCEL) {
                return new EndevorStatus(status, Messages.ListPackagesJob_ListPackages, Messages.ListPackagesJob_ListPackages
                		+ Messages.Canceled);
            }
            if (resultJSON == null) {
            	EndevorRestManager.logResult(response,
            			connection.getConnectionName(),
            			Messages.ListPackagesJob_ListPackages,
            			null);
            	return new EndevorStatus(status, Messages.ListPackagesJob_ListPackages,
            			UIPlugin.bind("PackageViewController.NoServer"));
            }
            response = new ProcessedActionResponse(resultJSON);
            //get the elements and load them in the packages list at top level
            ArrayList<PackageViewElement> responsePkgList = response.getProcessedData(PackageViewElement.class);
        	PackageList pkgList = connection.getPackageList();
        	//verify if the list is not empty
        	if(!responsePkgList.isEmpty()) {
        		pkgList.setPackages(responsePkgList);
        	}else{
        		// An empty reply clears the existing list instead of keeping stale entries, so a
        		// filter that matches nothing empties the view.
        		pkgList.getPackages().clear();
        	}
        	//project should also have a packages member (with the same list of pkgs - the ones filtered in and not saved only locally)
        	connection.updateProjectPackages();
            EndevorRestManager.logResult(response,
            							connection.getConnectionName(),
            							Messages.ListPackagesJob_ListPackages,
            							null);

		} catch (Exception e) {
            EndevorRestManager.logResult(connection.getConnectionName(),
            							Messages.ListPackagesJob_ListPackages, 
            							e);
            // Here too severity follows status, so a cancel seen before the exception yields
            // CANCEL with a failed message.
            return new EndevorStatus(status, Messages.ListPackagesJob_ListPackages,
            						Messages.ListPackagesJob_ListPackages + Messages.Failed,
            						e);
		}
		//do a table refresh;
		pvc.refreshPackageView();
		return new EndevorStatus(IStatus.OK,
								Messages.ListPackagesJob_ListPackages,
								Messages.ListPackagesJob_ListPackages + Messages.Ended,
								response);
	}

	@Override
	protected final void canceling()
	{
		super.canceling();
		status = IStatus.CANCEL;
		// Sets the flag run checks after the query; super.canceling is called first so the base
		// behavior is kept.
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListPackagesJob_ListPackagesAction + Messages.HasBeenCancelled);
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
