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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job to execute ship package action.
 *
 */
public class ShipPackageJob extends RESTServiceJob {

	/**
	 * Package view controller
	 */
	private static PackageViewController pvc;

	/**
	 * Action status
	 */
	private int status = IStatus.INFO;

	/**
	 * Package name
	 */
	private String packageName;

	/**
	 * RESTEndevor to use
	 */
	private EndevorServiceRest.DatasourcePackages client;

	/**
	 * Ship parameters. They stay null unless setOptions is called before the job runs.
	 */
	private String destination;
	private String option;
	private String prefix;

	/**
	 * Constructor
	 *
	 * @param parActionMessage
	 *            job name
	 * @param parConnection
	 *            connection to Endevor
	 * @param parPackageID
	 *            package to be worked with
	 * @param parClient
	 *            connection to the server
	 */
	public ShipPackageJob(String parActionMessage, Connection parConnection, String parPackageID,
			EndevorServiceRest.DatasourcePackages parClient) {
		// Unlike the no-parameter job, the job name is taken from the caller as given.
		super(parActionMessage, parConnection);
		if (pvc == null) {
			pvc = PackageViewController.getInstance();
		}

		client = parClient;
		packageName = parPackageID;
		// Ship requests are scheduled with short-job priority.
		setPriority(Job.SHORT);
	}

	/**
	 * Must be called before scheduling, because run reads these fields when it sends the request.
	 */
	public final void setOptions(String parDestination, String parOption, String parPrefix) {
		destination = parDestination;
		option = parOption;
		prefix = parPrefix;
	}

	/**
	 * Method which is called when the job is scheduled
	 *
	 * @param parProgressMonitor
	 *            - monitor for display progress
	 * @return status what happened
	 */
	@Override
	protected IStatus run(IProgressMonitor parProgressMonitor) {
		String resultJSON = null;
		ProcessedActionResponse response = null;
		PackageViewElement pve = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ShipPackageJob_ShipPackage + " "
					+ (packageName == null ? "" : packageName));
			pve = connection.getPackageList().getElement(packageName);
			pvc.setRefreshForExecutingPkgs(pve);
			resultJSON = ""; //$NON-NLS-1$
			try {
				// The three options go in the request body. A ship never triggers an approval-list
				// refresh.
				resultJSON = client.packagenameShip(packageName).putAsJson(destination, option, prefix, String.class,
						parProgressMonitor);
			} catch (WebApplicationException error) {
				resultJSON = ""; //$NON-NLS-1$
				Response parErrorResponse = error.getResponse();
				if (parErrorResponse.hasEntity()) {
					resultJSON = parErrorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, parErrorResponse, connection);
				pvc.syncWithUI(0, response, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ShipPackageJob_ShipPackage + " " + packageName, error); //$NON-NLS-1$
				return new EndevorStatus(IStatus.INFO, Messages.ShipPackageJob_PackageShip,
						Messages.ShipPackageJob_PackageShip + Messages.Failed + "\n" + Messages.JSON + resultJSON, //$NON-NLS-1$
						response);
			}
			// Cancellation is only checked after the ship request returns. The UI is then synced
			// with no response.
			if (status == IStatus.CANCEL) {
				pvc.syncWithUI(0, null, connection, pve);
				return new EndevorStatus(status, Messages.ShipPackageJob_PackageShip,
						Messages.ShipPackageJob_PackageShip + Messages.Canceled);
			}
			// A null result from the call is reported as no server rather than as failure.
			if (resultJSON == null) {
				pvc.syncWithUI(0, null, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ShipPackageJob_PackageShip + " " + packageName, null); //$NON-NLS-1$
				return new EndevorStatus(status, Messages.ShipPackageJob_PackageShip,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			} else {
				response = new ProcessedActionResponse(resultJSON);
				// Success here passes 0, the same value used on the failure paths.
				pvc.syncWithUI(0, response, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ShipPackageJob_ShipPackage + " " + packageName, null); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Unexpected exceptions are synced with code 1000 and returned as INFO with the
			// exception attached.
			pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null), connection, pve);
			EndevorRestManager.logResult(connection.getConnectionName(),
					Messages.ShipPackageJob_ShipPackage + " " + (packageName == null ? "" : packageName), e); //$NON-NLS-1$
			return new EndevorStatus(IStatus.INFO, Messages.ShipPackageJob_PackageShip,
					Messages.ShipPackageJob_PackageShip + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, Messages.ShipPackageJob_PackageShip,
				Messages.ShipPackageJob_PackageShip + Messages.Ended, response);
	}

	/**
	 * Method which is called by the system to tell the job that system wants to
	 * cancel it. Setting status the action can be recognized that it has been
	 * cancelled.
	 */
	@Override
	protected final void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ShipPackageJob_ShipPackage
				+ Messages.HasBeenCancelled);
	}

	/**
	 * Close the client
	 */
	@Override
	public void closeClient() {
		client.closeClient();
	}

	/**
	 * Is the client opened
	 *
	 * @return true if the client exists
	 */
	@Override
	public boolean isClientOpened() {
		// True whenever a client reference was supplied, regardless of its state.
		if (client != null) {
			return true;
		} else {
			return false;
		}
	}
}
