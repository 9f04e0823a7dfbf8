/*
 * Sends one element's multipart form data to the REST service, with PUT when the add options ask
 * for an update and POST otherwise, and reports the outcome as an EndevorStatus. The constructor
 * builds a client for the location in the options; run calls it, turns HTTP errors into error
 * statuses, and in a finally block reads the report of any parsed response to record its vvll
 * value and log sync warnings. Callers read that value through getVvllForElement after run.
 * canceling changes the shared status field, so a run that returns after cancellation reports
 * CANCEL.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

@SuppressWarnings("restriction")
public class AddElementJob extends RESTServiceJob {

	private FormDataMultiPart formDataMultiPart;
	private String elemName = ""; //$NON-NLS-1$
	private AddActionOptions addOptions;
	
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	
	private static final String ELM_ADD = Messages.AddElementJob_elementADD;
	/**
	 * Value returned by getVvllForElement until a parsed report replaces it.
	 */
	private String vVll = "0100";
	/**
	 * Severity for the cancel and no-server returns; becomes CANCEL once canceling runs.
	 */
	private int status = IStatus.INFO;

	/**
	 *  
	 * @param name - job name
	 * @param formData - multipart form data to send
	 * @param addOptions - add options
	 * @param conn connection
	 */
	public AddElementJob(String name, FormDataMultiPart formData, AddActionOptions addOptions,
			Connection conn) {
		super(name, conn);

		this.formDataMultiPart = formData;
		// addOptions must be non-null; its element name and location parts select the resource the
		// form is sent to.
		this.elemName = addOptions.getElementName();

		
		client = EndevorRestManager.getInstance().eleAPIResource(conn, addOptions.getEnvironment(), addOptions.getStage(), addOptions.getSystem(), addOptions.getSubsystem(),
				addOptions.getTypeName());
		
		this.addOptions = addOptions;

		setPriority(INTERACTIVE);
	}

	@Override
	protected EndevorStatus run(IProgressMonitor monitor) {
		Response errorResponse;
		ProcessedActionResponse response = null;
		String resultJSON = "";

		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.AddElementJob_addElement+ " " + elemName); //$NON-NLS-1$//$NON-NLS-2$
			try {
				try {
					// isDoUpdate selects PUT; otherwise the same form data is sent with POST.
					if (addOptions.isDoUpdate()) {
						resultJSON = client.element(elemName).putMultipartFormDataAsJson(formDataMultiPart, String.class, monitor);
					}
					else {
						resultJSON = client.element(elemName).postMultipartFormDataAsJson(formDataMultiPart, String.class, monitor);
					}
					// Checked after the request returns, so a cancel that arrives during the
					// request discards its result and reports CANCEL.
					if (status == IStatus.CANCEL) {
						return new EndevorStatus(status, ELM_ADD,
								ELM_ADD + Messages.Canceled);
					}
					
					// A null body is reported as no server, with the severity currently held in
					// status.
					if (resultJSON == null) {
						EndevorRestManager.logResult(response, connection.getConnectionName(),
								Messages.AddElementJob_addElement+ " " + elemName, null);
						return new EndevorStatus(status, Messages.AddElementJob_addElement, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
					}

					response = new ProcessedActionResponse(resultJSON);
				} catch (WebApplicationException e) {
					errorResponse = e.getResponse();
					// With no body, or a body that is not an error, the add is reported as failed.
					if (errorResponse.hasEntity()) {
						resultJSON = (String) errorResponse.readEntity(String.class); 
						response = new ProcessedActionResponse(resultJSON, errorResponse,
								connection);
						if (response.isError()) {
							EndevorRestManager.logResult(response, connection.getConnectionName(),
									Messages.AddElementJob_addElement+ " " + elemName, e);
							// The returned status carries the parsed error response so the caller
							// can show the server's messages.
							return new EndevorStatus(IStatus.ERROR, ELM_ADD,
									ELM_ADD + Messages.Ended, response);
						}
					}
					EndevorRestManager.logResult(connection.getConnectionName(),
							Messages.AddElementJob_addElement+ " " + elemName, e);
					return new EndevorStatus(IStatus.ERROR, ELM_ADD,
							ELM_ADD + Messages.Failed, e);
				} 
			} finally {
				// The finally block runs on every exit from the inner try, including the early
				// returns, so the vvll value and sync warnings come from any parsed response,
				// whether success or error.
				if (response != null && response.scrapeReport() != null) {
					setVvllForElement(response.scrapeReport().getVvll());
					// Warns when the options asked for sync but the report says it did not
					// synchronize; a report that synchronized without the feature enabled gets a
					// different warning.
					if (!response.scrapeReport().isSynchronize() && addOptions.isSynchronize()) {
						UIPlugin.logWarning("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
								+ Messages.bind(Messages.AddElementJob_SyncInPlaceNotInstalled, elemName));
					}
					else if (response.scrapeReport().isSynchronize() && !response.scrapeReport().isSyncFeatureEnabled()) {
						UIPlugin.logWarning("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
								+ Messages.bind(Messages.AddElementJob_SyncInPlaceNotEnabled, elemName));
					}
				}
			}
		} catch (Exception e) {
			// Any other exception, including one thrown from the finally block, is logged and
			// returned with INFO severity.
			EndevorRestManager.logResult(connection.getConnectionName(), 
					Messages.AddElementJob_addElement+ " " + elemName, e);
			return new EndevorStatus(IStatus.INFO, ELM_ADD,
					ELM_ADD + Messages.Failed, e);
		}

		// Reached only after a body was parsed without an HTTP error; the parsed response is
		// passed on in the OK status.
		EndevorRestManager.logResult(response, connection.getConnectionName(),
				Messages.AddElementJob_addElement+ " " + elemName, null);
		return new EndevorStatus(IStatus.OK, ELM_ADD,
				ELM_ADD + Messages.Failed, response); 
	}

	@Override
	protected void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.AddElementJob_addElement + Messages.HasBeenCancelled); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void setVvllForElement(String determineVVLL) {
		vVll = determineVVLL;
	}

	public String getVvllForElement() {
		return vVll;
	}

	@Override
	public void closeClient() {
		client.closeClient();
	}

	@Override
	public boolean isClientOpened() {
		// Checks only that a client object exists, not the state of its connection.
		if (client != null) {
			return true;
		}
		return false;
	}
}
