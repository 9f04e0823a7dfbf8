/*
 * Runs the cast of one named package as a background job against a REST package resource, then
 * reports the outcome to the package view and the log. The caller builds the job with a
 * connection, package name, client and notes, may call setOptions to fill the backout, validation
 * and execution-window values, and then schedules it; run sends all of them in one PUT through the
 * client. A service error, a null reply body, cancellation and any other exception each end in
 * their own status, and the finally block reloads the approval list for the connection in every
 * case.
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

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class CastPackageJob extends RESTServiceJob {
	// ---- related to RESTful implementation ----
	private static PackageViewController pvc; // for synchronization with UI
	private EndevorServiceRest.DatasourcePackages client;
	private String packageName;
	private String backout;
	private String validateComponents;
	private String ewfromdate;
	private String ewfromtime;
	private String ewtodate;
	private String ewtotime;
	/**
	 * The constructor replaces this empty list with the caller's list itself, which run passes
	 * straight to the cast request.
	 */
	private ArrayList<String> notesList = new ArrayList<String>(); // if
																	// applicable

	private int status = EndevorStatus.INFO;

	public CastPackageJob(final String name, final Connection conn, final String packageName,
			final EndevorServiceRest.DatasourcePackages client, final ArrayList<String> notesList) {
		super(name, conn);

		if (pvc == null) {
			pvc = PackageViewController.getInstance();
		}
		this.client = client;

		this.packageName = packageName;

		// LONG tells the Eclipse scheduler this is a long-running job, so shorter jobs get
		// precedence.
		setPriority(Job.LONG);

		this.notesList = notesList;
	}

	/**
	 * Set Cast Options.
	 *
	 * @param parBackout
	 * @param parValidateComponents
	 * @param parEwfromdate
	 * @param parEwfromtime
	 * @param parEwtodate
	 * @param parEwtotime
	 *
	 */
	public final void setOptions(final String parBackout, final String parValidateComponents, final String parEwfromdate,
			final String parEwfromtime, final String parEwtodate, final String parEwtotime) {
		backout = parBackout;
		validateComponents = parValidateComponents;
		ewfromdate = parEwfromdate;
		ewfromtime = parEwfromtime;
		ewtodate = parEwtodate;
		ewtotime = parEwtotime;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		PackageViewElement pve = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.CastPackageJob_CastPackage + " " //$NON-NLS-1$
					+ (packageName == null ? "" : packageName)); //$NON-NLS-1$

			String resultJSON = ""; //$NON-NLS-1$
			// search PackageViewElement and Cast process started
			pve = connection.getPackageList().getElement(packageName);
			// Registers the element with the controller for refresh before the request goes out.
			pvc.setRefreshForExecutingPkgs(pve);
			try {
				// The six option values stay null unless setOptions ran first; they are passed in
				// this fixed order together with the monitor.
				resultJSON = client.packagenameCast(packageName, notesList).putAsJson(backout, validateComponents,
						ewfromdate, ewfromtime, ewtodate, ewtotime, String.class, monitor);
			} catch (final WebApplicationException e) {
				final Response errorResponse = e.getResponse();
				// With no error body, resultJSON stays empty, and that empty text goes into the
				// processed response and the failure message.
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}

				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				pvc.syncWithUI(1, response, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.CastPackageJob_CastPackage + " " + packageName, e); //$NON-NLS-1$

				return new EndevorStatus(1, Messages.CastPackageJob_PackageCast,
						Messages.CastPackageJob_PackageCast + Messages.Failed + "\n" + //$NON-NLS-1$
								Messages.JSON + resultJSON,
						response);
			}
			// Checked only once, after the request has returned, so a cancel reported here comes
			// after the cast call was already made.
			if (status == EndevorStatus.CANCEL) {
				pvc.syncWithUI(EndevorStatus.OK, null, connection, pve);
				return new EndevorStatus(status, Messages.CastPackageJob_PackageCast,
						Messages.CastPackageJob_PackageCast + Messages.Canceled);
			}
			// The response is still null on this path, so logResult receives null.
			if (resultJSON == null) {
				pvc.syncWithUI(EndevorStatus.OK, null, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.CastPackageJob_PackageCast + " " + packageName, null);
				return new EndevorStatus(status, Messages.CastPackageJob_PackageCast,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}

			response = new ProcessedActionResponse(resultJSON);

			EndevorRestManager.logResult(response, connection.getConnectionName(),
					Messages.CastPackageJob_CastPackage + " " + packageName, null); //$NON-NLS-1$

			// If cast was successful, delete local SCL copy from temp
			// directory
			if (response.isSuccess()) {
				try {
					// Runs only when the reply reports success; a CoreException is logged and the
					// job still ends OK.
					connection.getPackageList().deleteLocalSCL(packageName);
				} catch (CoreException e) {
					EndevorRestManager.logResult(connection.getConnectionName(),
							Messages.CastPackageJob_AfterCastDeleteLocalSCL, e);
				}
			}

			pvc.syncWithUI(EndevorStatus.INFO, response, connection, pve);

		} catch (final Exception e) {
			// pve may still be null here if the lookup itself threw.
			pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null), connection, pve);
			final String msg = Messages.CastPackageJob_CastPackage + " " //$NON-NLS-1$
					+ (packageName == null ? "" : packageName); //$NON-NLS-1$

			EndevorRestManager.logResult(connection.getConnectionName(), msg, e);

			return new EndevorStatus(1, Messages.CastPackageJob_PackageCast,
					Messages.CastPackageJob_PackageCast + Messages.Failed, e);
		} finally {
			// change package statuses on UI if there were any state changes
			PackageViewController.getInstance().getListOfPackagesForApproval(connection);
		}
                /**
                 * PASS BACK FULL Response INFO - RESTfully
                 */
		return new EndevorStatus(EndevorStatus.OK, Messages.CastPackageJob_PackageCast,
				Messages.CastPackageJob_PackageCast + Messages.Ended, response);
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// run reads this flag only after the request, so a cancel during the call changes the
		// result only from then on.
		status = EndevorStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.CastPackageJob_CastPackage //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.HasBeenCancelled);
	}

	@Override
	public void closeClient() {
		// Assumes client is not null.
		client.closeClient();

	}

	@Override
	public boolean isClientOpened() {
		// Only the reference is checked; closeClient does not clear it, so this stays true after
		// closing.
		if (client != null) {
			return true;
		}
		return false;

	}
}
