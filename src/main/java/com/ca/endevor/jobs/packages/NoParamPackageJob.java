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

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Job to execute no parameter package action.
 *
 */
public class NoParamPackageJob extends RESTServiceJob {

	/**
	 * Package view controller
	 */
	private static PackageViewController pvc;

	/**
	 * Name of package action
	 */
	private String action;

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
	private EndevorServiceRest.DatasourcePackages endevorPackages;

	/**
	 * List of notes to attach to the package if needed
	 */
	private ArrayList<String> notesList;

	/**
	 * Prefix used as the plugin id of every status this job returns, and as the start of its
	 * messages.
	 */
	private String packageAction;

	/**
	 * Constructor
	 *
	 * @param parAction
	 *            action name
	 * @param parConnection
	 *            connection to Endevor
	 * @param parPackageID
	 *            package to be worked with
	 * @param parEndevorPackages
	 *            connection to the server
	 */
	public NoParamPackageJob(String parAction, Connection parConnection, String parPackageID,
			EndevorServiceRest.DatasourcePackages parEndevorPackages) {
		// The job name is built from the action, the package and the connection name, so
		// parConnection must not be null.
		super(Messages.NoParamPackageJob_Endevor + parAction + Messages.NoParamPackageJob_package + " "
				+ parPackageID + Messages.NoParamPackageJob_in + parConnection.getConnectionName(), parConnection);
		// The controller is static and shared by all instances. It is fetched once from the
		// singleton by the first constructor call.
		if (pvc == null) {
			pvc = PackageViewController.getInstance();
		}
		action = parAction;
		packageName = parPackageID;
		endevorPackages = parEndevorPackages;
		packageAction = Messages.NoParamPackageJob_Package + parAction;
	}

	/**
	 * Constructor
	 *
	 * @param parAction
	 *            action name
	 * @param parEndevorPackages
	 *            connection to the server
	 * @param parConnection
	 *            connection to Endevor
	 * @param parPackageID
	 *            package to be worked with
	 * @param parNotesList
	 *            List of notes to attach to the package if needed
	 */
	public NoParamPackageJob(String parAction, Connection parConnection, String parPackageID,
			EndevorServiceRest.DatasourcePackages parEndevorPackages, ArrayList<String> parNotesList) {
		this(parAction, parConnection, parPackageID, parEndevorPackages);
		// Only Deny and Approve send the notes. The four-argument constructor leaves this null.
		notesList = parNotesList;
	}

	/**
	 * Method which is called when the job is scheduled
	 *
	 * @param parProgressMonitor
	 *            - monitor for display progress
	 * @return status what happened
	 */
	@Override
	protected final IStatus run(IProgressMonitor parProgressMonitor) {
		String resultJSON = null;
		ProcessedActionResponse response = null;
		PackageViewElement pve = null;
		boolean needPkgsForApproval = false;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + action + Messages.NoParamPackageJob_package
					+ " " + (packageName == null ? "" : packageName));
			pve = connection.getPackageList().getElement(packageName);
			pvc.setRefreshForExecutingPkgs(pve);
			resultJSON = ""; //$NON-NLS-1$
			try {
				// A null action makes this switch throw, and the outer catch handles it. Matching
				// is exact and case-sensitive.
				switch (action) {
				case "Deny": //$NON-NLS-1$
					resultJSON = endevorPackages.packagenameDeny(packageName, notesList).putAsJson(String.class,
							parProgressMonitor);
					needPkgsForApproval = true;
					break;
				case "Execute": //$NON-NLS-1$
					resultJSON = endevorPackages.packagenameExecute(packageName).putAsJson(String.class,
							parProgressMonitor);
					// After Execute, the approval list is refreshed only for packages whose
					// promotion flag is exactly "Y".
					if (pve.getPromPkg().equals("Y")) { //$NON-NLS-1$
						needPkgsForApproval = true;
					}
					break;
				case "Approve": //$NON-NLS-1$
					resultJSON = endevorPackages.packagenameApprove(packageName, notesList).putAsJson(String.class,
							parProgressMonitor);
					needPkgsForApproval = true;
					break;
				case "Commit": //$NON-NLS-1$
					resultJSON = endevorPackages.packagenameCommit(packageName).putAsJson(String.class,
							parProgressMonitor);
					break;
				case "Reset": //$NON-NLS-1$
					resultJSON = endevorPackages.packagenameReset(packageName).putAsJson(String.class,
							parProgressMonitor);
					break;
				default:
					// An unknown action returns ERROR without any request. The finally block still
					// runs, but the flag is false.
					return new EndevorStatus(IStatus.ERROR, packageAction,
							Messages.NoParamPackageJob_InvalidPackageAction + action);
				}
			} catch (WebApplicationException error) {
				// The server's error body becomes the JSON shown to the user. If there is no
				// entity, an empty string is used.
				resultJSON = ""; //$NON-NLS-1$
				Response parErrorResponse = error.getResponse();
				if (parErrorResponse.hasEntity()) {
					resultJSON = parErrorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, parErrorResponse, connection);
				// Every failure and cancel path passes 0. Only the success path passes 1.
				pvc.syncWithUI(0, response, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						action + Messages.NoParamPackageJob_package + " " + packageName, error);
				// A server rejection is reported as INFO, not ERROR, and carries the processed
				// response.
				return new EndevorStatus(IStatus.INFO, packageAction, packageAction + Messages.Failed + "\n"
						+ Messages.JSON + resultJSON, response);
			}
			// Cancellation is only noticed after the request has returned. Its result is then
			// dropped and the UI is synced with a null response.
			if (status == IStatus.CANCEL) {
				pvc.syncWithUI(0, null, connection, pve);
				return new EndevorStatus(status, packageAction, packageAction + Messages.Canceled);
			}
			// This is reached only if the call returned null, which is reported as no server.
			if (resultJSON == null) {
				pvc.syncWithUI(0, null, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.NoParamPackageJob_InvalidPackageAction + " " + packageName, null);
				return new EndevorStatus(status, Messages.NoParamPackageJob_InvalidPackageAction,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			} else {
				response = new ProcessedActionResponse(resultJSON);
				pvc.syncWithUI(1, response, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						action + Messages.NoParamPackageJob_package + " " + packageName, null);
			}
		} catch (Exception e) {
			// Any other exception, including one from the package lookup, is synced with code
			// 1000. pve may still be null here.
			pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null), connection, pve);
			EndevorRestManager.logResult(connection.getConnectionName(),
					action + Messages.NoParamPackageJob_package + " " + (packageName == null ? "" : packageName), e);
			return new EndevorStatus(IStatus.INFO, packageAction, packageAction + Messages.Failed, e);
		} finally {
			// This runs on every exit. The flag is set only after a request returns normally, so a
			// rejected request skips the refresh, while a cancelled Deny or Approve does not.
			if (needPkgsForApproval) {
				PackageViewController.getInstance().getListOfPackagesForApproval(connection);
			}
		}
		return new EndevorStatus(IStatus.OK, packageAction, packageAction + Messages.Ended, response);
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
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + action + Messages.NoParamPackageJob_package
				+ Messages.HasBeenCancelled);
	}

	/**
	 * Close the client
	 */
	@Override
	public void closeClient() {
		endevorPackages.closeClient();
	}

	/**
	 * Is the client opened
	 *
	 * @return true if the client exists
	 */
	@Override
	public boolean isClientOpened() {
		// This reports only that a client reference was supplied, not whether it is connected.
		if (endevorPackages != null) {
			return true;
		} else {
			return false;
		}
	}

}
