/*
 * Sends an SCL request as a multipart form to the connection's SCL REST resource and turns the
 * reply into an EndevorStatus. The constructor gets the client from EndevorRestManager. run builds
 * the form with constructDataMultiPart and posts it. It then stores a ProcessedActionResponse and,
 * for non-JSON replies, a typed output; callers read these through getProcessedResponse and
 * getOutput after the job ends. canceling only sets a flag, and run checks that flag after the
 * post returns.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class SubmitSCLJob<T> extends RESTServiceJob {

	public static final String LIST_TYPE = "list"; //$NON-NLS-1$
	public static final String ELEMENT_TYPE = "element"; //$NON-NLS-1$

	private EndevorServiceRest.DatasourceScl client;
		
	/**
	 * Starts at 1 and becomes IStatus.CANCEL only in canceling; run compares it with CANCEL after
	 * the request, so it can report a cancellation instead of success.
	 */
	private int status = 1;
	private String fromLocalFile;
	private String sclString;
	private String submitType;
	private Class<T> outputClass;
	private T output;
	private ProcessedActionResponse processedResponse;
	
	
	/**
	 * jobName becomes the job's name. The client is fetched here, at construction, so every run
	 * and closeClient call uses the same client.
	 */
	public SubmitSCLJob(Connection conn, String sclString, String submitType, String fromLocalFile,  Class<T> outputClass, String jobName) {
		super(jobName, conn);
		setPriority(Job.SHORT);
	    client = EndevorRestManager.getInstance().submitSCLAPIResource(conn);
		this.fromLocalFile = fromLocalFile;
		this.sclString = sclString;
		this.submitType = submitType;		
		this.outputClass = outputClass;
	}

	public SubmitSCLJob(Connection conn, String sclString, String submitType, String fromLocalFile, Class<T> outputClass) {
		this(conn, sclString, submitType, fromLocalFile, outputClass, Messages.SubmitSCLJob_SubmitSCL);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			String resultJSON = ""; //$NON-NLS-1$
			FormDataMultiPart formDataMultiPart = constructDataMultiPart(sclString, submitType, fromLocalFile);

			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.SubmitSCLJob_SubmittedSCL + sclString);			 //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			Response response;
			try {
				response = client.postMultipartFormDataAs(formDataMultiPart, Response.class, monitor);
				if (response == null) {
					Exception e = new Exception(UIPlugin.bind(Messages.SubmitSCLJob_NoResponseReceivedForTheRequest, Messages.SubmitSCLJob_SubmitSCL));
					EndevorRestManager.logResult(connection.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL + " ", e); //$NON-NLS-1$
					return new EndevorStatus(IStatus.ERROR, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, e); 					
				}

				// Only a reply whose Content-Type values include exactly "application/json" and
				// that has a body is parsed as JSON text. Any other reply is wrapped whole, and
				// output is filled only on that path.
				List<Object> headerContentTypes = response.getHeaders().get("Content-Type"); //$NON-NLS-1$
				if (headerContentTypes.contains("application/json") && response.hasEntity()) { //$NON-NLS-1$
					resultJSON = response.readEntity(String.class);
					processedResponse = new ProcessedActionResponse(resultJSON);	
				}
				else {
					processedResponse = new ProcessedActionResponse(response);
					// If outputClass is Response or a subtype of it, the raw response is cast and
					// kept. Otherwise the body is read as outputClass; for example, String.class
					// gives the body as text.
					if (!Response.class.isAssignableFrom(outputClass))				
						output = response.readEntity(outputClass);
					else
						output = (T) outputClass.cast(response);
				}
			} catch (WebApplicationException e) {
				// An error response with a body is parsed, logged and returned as ERROR. Without a
				// body, the exception is logged and returned as ERROR.
				response = e.getResponse();
				if (response.hasEntity()) {
					resultJSON = response.readEntity(String.class);
					ProcessedActionResponse response2 = new ProcessedActionResponse(resultJSON, response, connection);
					EndevorRestManager.logResult(response2, connection.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL, e);
					return new EndevorStatus(IStatus.ERROR, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, response2);
				}
				EndevorRestManager.logResult(connection.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL + " ", e); //$NON-NLS-1$
				return new EndevorStatus(IStatus.ERROR, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, e);
			}							

			// Cancellation is seen only here, after the post has returned, and it replaces the
			// success status with a CANCEL status.
			if (status == IStatus.CANCEL)
				return new EndevorStatus(status, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Canceled);
		} catch (Exception e) {
			// Any other failure is logged and returned with INFO severity rather than ERROR,
			// including an error while building the form or reading the body.
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL, e);
			return new EndevorStatus(IStatus.INFO, Messages.SubmitSCLJob_SubmitSCL, 
					Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, e);
		}

		// Reached only when the request succeeds and the job was not cancelled; the processed
		// response is logged with no exception.
		EndevorRestManager.logResult(processedResponse, connection.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL, null);

		return new EndevorStatus(IStatus.OK, Messages.SubmitSCLJob_SubmitSCL, 
										  Messages.SubmitSCLJob_SubmitSCL + Messages.Ended);
	}

	public T getOutput() {
		return output;
	}
	
	/**
	 * The local-file field is added only when the fromLocalFile field is non-null, but its value
	 * comes from the localFile argument. run passes the same string for both.
	 */
	public FormDataMultiPart constructDataMultiPart(String requestSCL, String sCLType, String localFile) {
		FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
		formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
		formDataMultiPart.field(Messages.SubmitSCLJob_sclString, requestSCL);
		formDataMultiPart.field(Messages.SubmitSCLJob_submitType, sCLType);
		if (fromLocalFile != null) {		
			formDataMultiPart.field(Messages.SubmitSCLJob_formLocalFile, localFile, MediaType.TEXT_PLAIN_TYPE);
		}

		return formDataMultiPart;
	}	
	
	public ProcessedActionResponse getProcessedResponse() {
		return processedResponse;
	}

	@Override
	final protected void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.SubmitSCLJob_SubmitSCL + Messages.HasBeenCancelled); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
	}
	
	@Override
	public void closeClient() {
		// Delegates to the client obtained in the constructor.
		client.closeClient();
	}

	@Override
	public boolean isClientOpened() {
		// True whenever the constructor obtained a client; closeClient does not clear the field.
		if (client != null)
			return true;
		else
			return false;
	}	
}
