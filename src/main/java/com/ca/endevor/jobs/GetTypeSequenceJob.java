/*
 * Fetches the type sequence for one connection over REST and converts each returned JSON bean into
 * a TypeSequenceItem, which getTypeSequenceList exposes after the run. isSameJob treats two such
 * jobs on the same connection name as the same job, so the job manager can return an
 * already-registered one instead. Failures return an EndevorStatus with INFO severity in quiet
 * mode and ERROR otherwise.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.TypeSequenceItem;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.TypeSequenceJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class GetTypeSequenceJob extends RESTServiceJob implements IListJob {
	
	public static final String ACTION_NAME = Messages.GetTypeSequenceJob_gettingTypeSequence;
	
	/**
	 * Static, and reassigned by every constructor to the manager instance.
	 */
	private static EndevorRestManager rest;
	
	private EndevorServiceRest.DatasourceTypeSequence client;
	/**
	 * Severity used for every non-OK result. canceling overwrites it with CANCEL.
	 */
	private int status = IStatus.INFO;
	private ArrayList<TypeSequenceItem> responseTypeSequenceList;

	public GetTypeSequenceJob(Connection conn, boolean isQuiet) {
		super(ACTION_NAME + conn.getConnectionName(), conn);
		this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		
		rest = EndevorRestManager.getInstance();
		this.client = rest.typeSequenceResource(conn);
	}
	
	@Override
	public final boolean belongsTo(Object family) {
		// Gives each connection its own family name, "GetTypeSequence" followed by the connection
		// name.
		if(family.equals("GetTypeSequence" + connection.getConnectionName()))
			return true;
		return super.belongsTo(family);
	}

	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof GetTypeSequenceJob))
			return false;

		GetTypeSequenceJob listJob = (GetTypeSequenceJob) job;
		if (!connection.getConnectionName().equals(listJob.getConnection().getConnectionName()))
			return false;

		return true;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		try {
			/** log start */
			UIPlugin.logInfo("[" +connection.getConnectionName()+"] - "+ Messages.GetTypeSequenceJob_getTypeSequence);
			String resultJSON = null;
			/** do getAction */
			try {
				resultJSON = client.<String>getAsJson(String.class, monitor);
			}
			catch(WebApplicationException e) {
				// On an HTTP error, the body is read if one is present. The result is logged and
				// returned as a failure status carrying the response.
				Response errorResponse = e.getResponse();
				/** if contain entity */
				if(errorResponse.hasEntity())
					resultJSON = errorResponse.<String>readEntity(String.class);
				/** log response */
				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				/** handle error */
				EndevorRestManager.logResult(response, connection.getConnectionName(), ACTION_NAME, e);
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME+Messages.Failed, response);
			}
			/** is job canceled */
			if(status == IStatus.CANCEL)
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME+Messages.Canceled);
			// Reached after a successful call that produced no body. It is reported as a missing
			// server.
			if(resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), ACTION_NAME, null);
				return new EndevorStatus(status, ACTION_NAME, UIPlugin.bind("PackageViewController.NoServer"));
			}
			response = new ProcessedActionResponse(resultJSON);
			// Every bean becomes one TypeSequenceItem, in the order returned. An empty bean list
			// gives an empty result list.
			ArrayList<TypeSequenceJsonBean> beanList = response.getProcessedData(TypeSequenceJsonBean.class);
			responseTypeSequenceList = new ArrayList<TypeSequenceItem>(beanList.size());
			for(TypeSequenceJsonBean bean : beanList)
				responseTypeSequenceList.add(new TypeSequenceItem(bean));
			EndevorRestManager.logResult(response, connection.getConnectionName(), ACTION_NAME, null);
		}
		catch(Exception e) {
			// Parse errors and any other failure land here. The response passed to the log may
			// still be null.
			UIPlugin.logWarning("["+connection.getConnectionName()+"] - "+Messages.GetTypeSequenceJob_getTypeSequenceNotAvailable, response);
			return new EndevorStatus(status, ACTION_NAME, ACTION_NAME+Messages.Failed, e);
		}
		// OK is returned only when parsing and logging both finished.
		return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME+Messages.Ended, response);
	}
	
	public final ArrayList<TypeSequenceItem> getTypeSequenceList() {
		return responseTypeSequenceList;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// Checked after the REST call returns, so a cancel during the call still yields a
		// CANCEL-severity status. Failures reported after a cancel also carry CANCEL.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" +connection.getConnectionName()+"] - "+ACTION_NAME+Messages.Action+ Messages.HasBeenCancelled);
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	@Override
	public void closeClient() {
		client.closeClient();	
	}

	@Override
	public boolean isClientOpened() {
		if(client != null)
			return true;
		return false;
	}

}
