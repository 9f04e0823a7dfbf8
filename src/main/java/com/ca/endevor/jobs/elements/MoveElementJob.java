/*
 * Runs an element move as a background Eclipse job against a REST element resource. The
 * constructor builds the client from the element's environment, stage number, system, subsystem
 * and type. run() then sends the move options as a JSON PUT for the element's name and turns the
 * reply into an EndevorStatus. canceling() only records CANCEL in status, which run() checks after
 * the PUT returns; closeClient() releases the client.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.MoveActionOptions;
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

public class MoveElementJob extends RESTServiceJob {
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	private BaseElement elem;
	private MoveActionOptions options;
	/**
	 * Starts at 1 and becomes IStatus.CANCEL only in canceling(); run() uses it both as the cancel
	 * flag and as the severity of the no-server status.
	 */
	private int status = 1;

	public MoveElementJob(Connection conn, BaseElement e, MoveActionOptions options) {
		super(Messages.MoveElementJob_moveElement + " " + e.getName(), conn);
		this.elem = e;	
		// The client is bound to the element's location, so only the element name is added per
		// request in run().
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
			UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.MoveElementJob_moveElement + " " +  (elementName == null? "" : elementName));
			try {
				resultJSON = client.element(elementName).putJson(options.getJSON(), String.class, monitor);
				// A null reply is reported as no server; response is still null here, so the
				// logged result carries only the message.
				if (resultJSON == null) {
	                EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.MoveElementJob_ElementMove+" "+elementName, null);
					return new EndevorStatus(status,
                                             Messages.MoveElementJob_ElementMove, UIPlugin.bind("PackageViewController.NoServer"));
				}
				response = new ProcessedActionResponse(resultJSON);
				// Cancellation is seen only after the PUT has returned, so the reply is parsed but
				// the canceled status does not carry it.
				if (status == IStatus.CANCEL) {
					return new EndevorStatus(status, Messages.MoveElementJob_ElementMove, Messages.MoveElementJob_ElementMove+ Messages.Canceled);
				}
			}
			catch (WebApplicationException e) {
				Response r = e.getResponse();
				// A server error with a body becomes an ERROR status carrying the parsed reply.
				// Without a body the exception is rethrown to the outer catch, which logs it and
				// returns severity 1 with the Failed message.
				if (r.hasEntity()) {
					resultJSON = r.readEntity(String.class);
					response = new ProcessedActionResponse(resultJSON,r,connection);
					EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.MoveElementJob_moveElement+" "+elementName, e);
					return new EndevorStatus(IStatus.ERROR, Messages.MoveElementJob_ElementMove, Messages.MoveElementJob_ElementMove+ Messages.Ended, response);
				}
				throw e;
			}
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.MoveElementJob_moveElement+" "+(elementName == null? "" : elementName), e);
			return new EndevorStatus(1, Messages.MoveElementJob_ElementMove, Messages.MoveElementJob_ElementMove+ Messages.Failed, e);
		}
        EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.MoveElementJob_moveElement+" "+elementName, null);
		return new EndevorStatus(IStatus.OK, Messages.MoveElementJob_ElementMove, Messages.MoveElementJob_ElementMove+ Messages.Ended, response);
	}

	@Override
	protected void canceling() {
		super.canceling();
		this.status = IStatus.CANCEL;		
		UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.MoveElementJob_moveElement  + Messages.HasBeenCancelled);
	}

	@Override
	public void closeClient() {
		this.client.closeClient();
		
	}

	@Override
	public boolean isClientOpened() {
		if (this.client != null)
			return true;
		else
			return false;		
	}

}
