/*
 * Runs an Eclipse background job that fetches system definitions over a REST client and wraps each
 * JSON bean in a System entity tied to the connection. The constructor binds the client to "*"
 * environment and stage. run() requests one named system or all systems, parses the reply and
 * fills the list read through getSystemList(). Severity is shared state: quiet mode picks INFO or
 * ERROR for failures, and canceling() switches it to CANCEL, which run() checks after the request.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.SystemJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ListSystemsJob extends RESTServiceJob implements IListJob {
	public final static String ACTION_NAME = "Listing Systems";
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys client;
	private String systemName;
	/**
	 * The entity type is written fully qualified because the simple name System would refer to
	 * java.lang.System.
	 */
	private ArrayList<com.ca.endevor.model.entities.System> systemList;
	private int status = IStatus.INFO;
	
	public ListSystemsJob(Connection conn,String systemName,boolean isQuiet) {
		// The job title comes from the ListSystemsJob_JobTitle template bound with the connection
		// name.
		super(Messages.bind(Messages.ListSystemsJob_JobTitle, conn.getConnectionName()),conn);
		EndevorRestManager restMgr = EndevorRestManager.getInstance();
		client = restMgr.systemAPIResource(conn, "*", "*");
		this.systemName = systemName;
		systemList = new ArrayList<com.ca.endevor.model.entities.System>();		
		this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;	
		setPriority(Job.INTERACTIVE);
	}

	public ListSystemsJob(Connection conn,boolean isQuiet) {
		// "*" is not empty, so run() calls client.system("*") rather than the unnamed request.
		this(conn,"*" , isQuiet);
	}
	
	@Override
	public final boolean belongsTo(Object family) {
		if (family.equals(Messages.ListSystemsJob_refreshSystems + connection.getConnectionName())) {
			return true;		      
		}  		
		return super.belongsTo(family);		
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse endevorResponse = null;
		String resultJSON = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListSystemsJob_ListingSystems);
			WebApplicationException restexc = null;
			try {
				// A null or empty name takes the unnamed request; any other value, "*" included,
				// is sent as a system path segment.
				if (systemName != null && !systemName.isEmpty()){
					resultJSON = client.system(systemName).getAsJson(String.class, monitor);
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
				EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListSystemsJob_ListingSystems,restexc);				
				return new EndevorStatus(status, Messages.ListSystemsJob_ListingSystems, Messages.ListSystemsJob_ListingSystems + Messages.Failed,endevorResponse);
			}
			
			// Checked only after the request completes; a cancel during the call takes effect
			// here.
			if(status == IStatus.CANCEL){
				return new EndevorStatus(status,ACTION_NAME, ACTION_NAME + " canceled!");
			}
			
			// Without an exception and without a body, the job reports no server, logging with a
			// still-null endevorResponse.
			if(resultJSON == null){
				EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListSystemsJob_ListingSystems,null);								
				return new EndevorStatus(status, Messages.ListSystemsJob_ListingSystems,UIPlugin.bind("PackageViewController.NoServer"));
			}else{
				endevorResponse = new ProcessedActionResponse(resultJSON);			
			}	
			
			// Each parsed bean becomes a System entity appended to the list created in the
			// constructor.
			ArrayList<SystemJsonBean> responseSystemList = endevorResponse.getProcessedData(SystemJsonBean.class);
			for (SystemJsonBean systemDataBean : responseSystemList) {
				systemList.add(new com.ca.endevor.model.entities.System(systemDataBean, connection));				
			}		
			
			EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListSystemsJob_ListingSystems,null);
				
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(),Messages.ListSystemsJob_ListingSystems,e);
			return new EndevorStatus(status, Messages.ListSystemsJob_ListingSystems, Messages.ListSystemsJob_ListingSystems + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME + " ended",endevorResponse);
		
	}
	final public ArrayList<com.ca.endevor.model.entities.System> getSystemList() {
		return systemList;
	}

	@Override
	final protected void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		// The log line uses the CancelMessage template with ACTION_NAME bound in.
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.bind(Messages.CancelMessage,ACTION_NAME));
	}

	@Override
	public final boolean isSameJob(Job job) {
		if(!(job instanceof ListSystemsJob))
			return false;
		
		ListSystemsJob listSystemsJob = (ListSystemsJob) job;
		if(!listSystemsJob.getConnection().getConnectionName().equals(connection.getConnectionName()))
			return false;

		if(!listSystemsJob.getSystemName().equals(systemName))
			return false;		
		
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public String getSystemName() {
		return systemName;
	}

	@Override
	public void closeClient() {
		client.closeClient();		
	}

	@Override
	public boolean isClientOpened() {
		// True as long as the client field was set; closing the client leaves it set.
		if(client != null)
			return true;
		else
			return false;
	}
}
