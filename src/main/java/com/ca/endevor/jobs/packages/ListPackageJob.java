/*
 * Fetches a single package by name and merges it into the connection's package list. run resolves
 * the existing element and issues a GET for the package. It parses the first returned element and
 * either replaces the matching list entry, carrying over its execution status, or appends it, then
 * syncs the project's packages and refreshes the view. On the failure paths the original element
 * is released from the controller's processing state, and canceling sets the status field that run
 * checks after the request returns.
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

public class ListPackageJob extends RESTServiceJob
{
	/**
	 * Static, so the controller fetched by the first instance is shared by all later ones.
	 */
	private static PackageViewController pvc;
	private EndevorServiceRest.DatasourcePackages client;
	private String packageName;
	private int status = IStatus.INFO;
	
	public ListPackageJob(String name, Connection conn, String packageName, EndevorServiceRest.DatasourcePackages client)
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
		PackageViewElement pve = null;
		ProcessedActionResponse response = null;
		
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListPackageJob_ListPackage + " " + (packageName == null? "" : packageName));			
            String resultJSON = null;
            // The current element is captured before the request so failure paths can clear its
            // processing state; it is null when the package is not in the list yet.
            pve = connection.getPackageList().getElement(packageName);
            try {
	            resultJSON = client.packagename(packageName).getAsJson(String.class, monitor);
            }
            catch (WebApplicationException e){
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity())
					resultJSON = errorResponse.readEntity(String.class);

				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
		        EndevorRestManager.logResult(response,
		                connection.getConnectionName(),
		                Messages.ListPackageJob_ListPackage + " " + packageName,
		                e);
		        if (pve != null)
		        	pvc.removeProcessingElement(pve);
		        // Unlike the delete and list-all jobs, failures here always report ERROR severity.
		        return new EndevorStatus(IStatus.ERROR,
		                Messages.ListPackageJob_ListPackage,
		                Messages.ListPackageJob_ListPackage + Messages.Failed, response);
            }
            
            // A cancel seen after the request returns discards even a valid reply and releases the
            // element through syncWithUI with code 0.
            if (status == IStatus.CANCEL)
            {
            	pvc.syncWithUI(0, null, connection, pve);
                return new EndevorStatus(status, Messages.ListPackageJob_ListPackage, Messages.ListPackageJob_ListPackage + Messages.Canceled);
            }
            if (resultJSON == null) {
				EndevorRestManager.logResult(response,
											connection.getConnectionName(),
											Messages.ListPackageJob_ListPackage + " " + packageName,
											null);
				if (pve != null)
					pvc.removeProcessingElement(pve);
				// status is INFO here, since the cancel case has already returned above.
				return new EndevorStatus(status,
										Messages.ListPackageJob_ListPackage,
										UIPlugin.bind("PackageViewController.NoServer"));
			}
			response = new ProcessedActionResponse(resultJSON);
            //update package list
            ArrayList<PackageViewElement> responsePkgList = response.getProcessedData(PackageViewElement.class);
            // Only the first element is used. An empty reply throws IndexOutOfBoundsException,
            // which the outer catch handles while pve still points at the element found before the
            // request.
            pve = responsePkgList.get(0);
            PackageList pkgList = connection.getPackageList();
            // findPackage yields -1 when no entry has this name; otherwise the entry at that index
            // is replaced in place, keeping its position in the list.
            int index = pkgList.findPackage(packageName);
        	if (index != -1)
        	{
        		// Execution status is copied from the entry being replaced, so refreshing the
        		// package from the server does not overwrite the locally tracked value.
        		pve.setExecStatus(pkgList.getPackages().get(index).getExecStatus());
        		pkgList.getPackages().set(index, pve);
        		pvc.removeProcessingElement(pve);
        	}
        	//we didn't find the package in the existing list so add it
        	else
        	{
        		// A new package is appended without a removeProcessingElement call, unlike the
        		// replace branch.
        		pkgList.getPackages().add(pve);
        	}
        	//project should also have a packages member (with the same list of pkgs - the ones filtered in and not saved only locally)
        	connection.updateProjectPackages();
            EndevorRestManager.logResult(response,
										connection.getConnectionName(),
										Messages.ListPackageJob_ListPackage + " " + packageName,
										null);
		} 
		catch (Exception e) {
            // pve may be the pre-request element or the parsed one, depending on whether the
            // exception came before or after the reassignment.
            if (pve != null)
            	pvc.removeProcessingElement(pve);
            EndevorRestManager.logResult(connection.getConnectionName(),
										Messages.ListPackageJob_ListPackage + " " + (packageName == null ? "" : packageName),
										e);
            return new EndevorStatus(IStatus.ERROR,
									Messages.ListPackageJob_ListPackage,
									Messages.ListPackageJob_ListPackage + Messages.Failed,
									e);
		}
		//do a table refresh;
		pvc.refreshPackageView();
		// Reached only after the list and project packages were updated and the view refreshed.
		return new EndevorStatus(IStatus.OK,
								Messages.ListPackageJob_ListPackage,
								Messages.ListPackageJob_ListPackage + Messages.Ended,
								response);
	}

	@Override
	protected final void canceling()
	{
		super.canceling();
		// Sets the flag run checks after the request returns; super.canceling is called first so
		// the base behavior is kept.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListPackageJob_ListPackage + Messages.HasBeenCancelled);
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
