/*
 * Signs an element in as a background job by sending the sign-in options as a JSON PUT to the
 * element's REST resource. The constructor binds the client to the element's environment, stage
 * number, system, subsystem and type. run() sends options.getJSON() for the element name and maps
 * the reply, a server error body or any other exception to an EndevorStatus, logging each outcome.
 * canceling() only records CANCEL in status, which run() reads after the PUT returns.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.SignIOActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class SigninElementJob extends RESTServiceJob {
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	private BaseElement elem;
    private SignIOActionOptions options;
	/**
	 * 1 until canceling() sets IStatus.CANCEL; also the severity of the no-server status in run().
	 */
	private int status = 1;

	public SigninElementJob(Connection conn, BaseElement e, SignIOActionOptions options) {
		super(Messages.SigninElementJob_SigninElement + " " + e.getName(), conn);
		this.elem = e;	
		this.client = EndevorRestManager.getInstance().eleAPIResource(conn,
				e.getEnvironment().getName(),
				e.getStage().getSequenceNumberAsString(),
				e.getSystem().getName(),
				e.getSubsystem().getName(), e.getTypeName());
        this.options = options;			
		setPriority(Job.SHORT);	
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
        String elementName = elem.getName();
		try {
			String resultJSON = "";
			UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.SigninElementJob_SigninElement + " " +  (elementName == null? "" : elementName));
			try {
				// The reply is read as a plain String before it is parsed.
				resultJSON = client.element(elementName).putJson(options.getJSON(), String.class, monitor);
				// A null reply is treated as no server answer and logged with a still-null
				// response.
				if (resultJSON == null) {
	                EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.SigninElementJob_ElementSignin+" "+elementName, null);
					return new EndevorStatus(status,
                                             Messages.SigninElementJob_ElementSignin, UIPlugin.bind("PackageViewController.NoServer"));
				}
				response = new ProcessedActionResponse(resultJSON);
				// The reply is already parsed when cancellation is seen, but the canceled status
				// does not carry it.
				if (status == IStatus.CANCEL) {
					return new EndevorStatus(status, Messages.SigninElementJob_ElementSignin, Messages.SigninElementJob_ElementSignin + Messages.Canceled);
				}
			}
			catch (WebApplicationException e) {
				Response r = e.getResponse();
				// Only an error with a body becomes an ERROR status with the parsed reply. A
				// bodyless error is rethrown so the outer catch logs it and returns severity 1.
				if (r.hasEntity()) {
					resultJSON = r.readEntity(String.class);
					response = new ProcessedActionResponse(resultJSON,r,connection);
					EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.SigninElementJob_SigninElement+" "+elementName, e);
					return new EndevorStatus(IStatus.ERROR, Messages.SigninElementJob_ElementSignin, Messages.SigninElementJob_ElementSignin + Messages.Ended, response);
				}
				throw e;
			}
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.SigninElementJob_SigninElement+" "+(elementName == null ? " " : elementName), e);
			return new EndevorStatus(1, Messages.SigninElementJob_ElementSignin, Messages.SigninElementJob_ElementSignin+Messages.Failed, e);
		}
        EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.SigninElementJob_SigninElement+" "+elementName, null);
		return new EndevorStatus(IStatus.OK, Messages.SigninElementJob_ElementSignin, Messages.SigninElementJob_ElementSignin + Messages.Ended, response);
				
	}
	
	@Override
	protected void canceling() {
		super.canceling();
		this.status = IStatus.CANCEL;		
		UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.SigninElementJob_SigninElement+Messages.HasBeenCancelled);
	}
	
	@Override
	public void closeClient() {
		this.client.closeClient();		
	}

	@Override
	public boolean isClientOpened() {
		// True once the constructor has created a client; it does not reflect whether
		// closeClient() has been called.
		if (this.client != null)
			return true;
		else
			return false;	
	}

}
