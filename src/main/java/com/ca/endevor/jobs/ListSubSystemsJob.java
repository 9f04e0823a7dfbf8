/*
 * Runs an Eclipse background job that fetches subsystem definitions over a REST client and turns
 * each returned JSON bean into a SubSystem entity tied to the job's connection. The constructor
 * builds the client with "*" for every location part. run() then asks either for one named
 * subsystem or for all of them, parses the JSON through ProcessedActionResponse and fills the list
 * that callers read with getSubSystemList() once the job has finished. The status field is shared
 * by run() and canceling(): it starts as INFO or ERROR by quiet mode, serves as the severity of
 * every failure result and becomes CANCEL on cancellation.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.SubsystemJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ListSubSystemsJob extends RESTServiceJob implements IListJob {

	public final static String ACTION_NAME = "Listing Subsystems";
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys client;
	private String subsystemName;
	private ArrayList<SubSystem> subsystemList;
	/**
	 * Severity for failure results: INFO in quiet mode, ERROR otherwise; canceling() overwrites it
	 * with CANCEL, which run() checks once the request has returned.
	 */
	private int status = IStatus.INFO;
		
	public ListSubSystemsJob(Connection conn,String subsystemName,boolean isQuiet) {
		super("Endevor: Refresh SubSystems in " + conn.getConnectionName() ,conn);
		EndevorRestManager restMgr = EndevorRestManager.getInstance();
		// Passes "*" for environment, stage and system, the same value ListTypesJob uses when a
		// location part is missing, so only the subsystem name can narrow the request.
		client = restMgr.subsystemAPIResource(conn, "*", "*", "*");
		this.subsystemName = subsystemName;
		subsystemList = new ArrayList<SubSystem>();
		this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		setPriority(Job.INTERACTIVE);
	}

	public ListSubSystemsJob(Connection conn,boolean isQuiet) {
		// An empty name makes run() take the unnamed request for all subsystems; ListSystemsJob
		// instead passes "*", which goes through its named branch.
		this(conn,"" , isQuiet);
	}
	
	@Override
	public final boolean belongsTo(Object family) {
		// The family key is the refresh message followed by the connection name, so joining or
		// cancelling by family reaches only jobs for that one connection; for a connection named
		// DEV the key is ListSubSystemsJob_refreshSubSystems + "DEV".
		if (family.equals(Messages.ListSubSystemsJob_refreshSubSystems + connection.getConnectionName())) {
			return true;		      
		}  		
		return super.belongsTo(family);		
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {	
		ProcessedActionResponse endevorResponse = null;
		String resultJSON = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListSubSystemsJob_listingSubsystems);
			WebApplicationException restexc = null;
			try {
				// Both a null and an empty name fall through to the request for all subsystems.
				if (subsystemName != null && !subsystemName.isEmpty()){
					resultJSON = client.subsystem(subsystemName).getAsJson(String.class, monitor);
				}else{
					resultJSON = client.getAsJson(String.class, monitor);
				}
			} catch (WebApplicationException e) {
				restexc = e;
				Response response = restexc.getResponse();
				if(response.hasEntity()){
					resultJSON = response.readEntity(String.class);
				}
				endevorResponse = new ProcessedActionResponse(resultJSON,response,connection);
				EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListSubSystemsJob_listingSubsystems,restexc);				
				return new EndevorStatus(status, Messages.ListSubSystemsJob_listingSubsystems, Messages.ListSubSystemsJob_listingSubsystems + Messages.Failed,endevorResponse);				
			}
			
			// Cancellation is only looked at after the request returns, so a cancelled job still
			// waits for the call that received the monitor.
			if(status == IStatus.CANCEL){
				return new EndevorStatus(status,ACTION_NAME, ACTION_NAME + " canceled!");
			}
			
			// A null body without an exception is reported as no server; endevorResponse is still
			// null at this point and is passed to logResult as such.
			if(resultJSON == null){
				EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListSubSystemsJob_listingSubsystems,null);								
				return new EndevorStatus(status, Messages.ListSubSystemsJob_listingSubsystems,UIPlugin.bind("PackageViewController.NoServer"));
			}else{
				endevorResponse = new ProcessedActionResponse(resultJSON);			
			}

			// Each bean is wrapped in a SubSystem bound to this connection and appended to the
			// list created in the constructor.
			ArrayList<SubsystemJsonBean> responseSubSystemList = endevorResponse.getProcessedData(SubsystemJsonBean.class);
			for (SubsystemJsonBean subsystemDataBean : responseSubSystemList) {
				subsystemList.add(new SubSystem(subsystemDataBean, connection));				
			}		
			
			EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListSubSystemsJob_listingSubsystems,null);			
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(),Messages.ListSubSystemsJob_listingSubsystems,e);
			return new EndevorStatus(status, Messages.ListSubSystemsJob_listingSubsystems, Messages.ListSubSystemsJob_listingSubsystems + Messages.Failed, e);
		}
		// Success is always reported as OK, whatever the quiet setting.
		return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME + " ended",endevorResponse);
	}
	/**
	 * Returns the live field, which stays empty until run() has parsed a response.
	 */
	final public ArrayList<SubSystem> getSubSystemList() {
		return subsystemList;
	}

		
	@Override
	final protected void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + ACTION_NAME + " action has been cancelled!");
	}

	@Override
	public final boolean isSameJob(Job job) {
		if(!(job instanceof ListSubSystemsJob))
			return false;
		
		ListSubSystemsJob listSubSystemsJob = (ListSubSystemsJob) job;
		if(!listSubSystemsJob.getConnection().getConnectionName().equals(connection.getConnectionName()))
			return false;

		if(!listSubSystemsJob.getSubsystemName().equals(subsystemName))
			return false;		
		
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public String getSubsystemName() {
		return subsystemName;
	}

	@Override
	public void closeClient() {
		client.closeClient();		
	}
	
	@Override
	public boolean isClientOpened() {
		if(client != null)
			return true;
		else
			return false;
	}
}
