/*
 * Runs an Eclipse background job that lists type definitions for a location and wraps each JSON
 * bean in a Type entity tied to the connection. The constructor turns the LocationDescriptor into
 * environment, stage and system path parts, defaulting each missing part to "*", and builds the
 * REST client from them. run() sends the path, search and return settings of ListActionOptions as
 * query parameters, then replaces responseTypeList with the parsed types for getTypeList().
 * isSameJob() treats two jobs as equal only when type name, connection name, location and options
 * all match, and canceling() sets the shared status that run() checks after the request.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.TypeJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ListTypesJob extends RESTServiceJob implements IListJob {
	public final static String ACTION_NAME = "Listing Types";
	/**
	 * Static and reassigned by every constructor, so all instances share the one manager
	 * reference.
	 */
	private static EndevorRestManager rest;
	
	private LocationDescriptor location;
	
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemType client;

	private ListActionOptions options;
	
	private String typeName;
	private ArrayList<Type> responseTypeList;

	private int status = IStatus.INFO;
	
	public ListTypesJob(Connection conn, String typeName, LocationDescriptor location, ListActionOptions options,boolean isQuiet) {
		super(Messages.ListTypesJob_ListTypesIn + conn.getConnectionName(),conn);
		rest = EndevorRestManager.getInstance();
		// Each location part falls back to "*" when absent; a location with only environment DEV
		// gives client parts ("DEV", "*", "*").
		String envName = "*", sysName = "*", stageNum = "*";
		if (location.getEnvironment() != null)
			envName = location.getEnvironment().getName();
		if (location.getSystem() != null)
			sysName = location.getSystem().getName();
		if (location.getStage() != null)
			stageNum = location.getStage().getSequenceNumberAsString();
		
		// Arguments go in the order environment, stage number, system.
		client = rest.typeAPIResource(conn, envName, stageNum, sysName);
		
		this.location = location;

		this.typeName = typeName;

		this.options = options;
		// INFO in quiet mode, ERROR otherwise; used as the severity of failure results until
		// canceling() replaces it with CANCEL.
		this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;		
		responseTypeList = new ArrayList<Type>();
		setPriority(Job.INTERACTIVE);
		// This changes the caller's options object in place, and the changed search flag is what
		// areSameOptions() later compares.
		if (envName.equals("*")) // Search not allowed in this case
			options.setSearch(false);
	}

    public ListTypesJob(Connection conn, LocationDescriptor location, ListActionOptions options,boolean isQuiet) {
        // A null type name sends run() down the request for all types.
        this(conn, null, location, options, isQuiet);
    }
	
	@Override
	public final boolean belongsTo(Object family) {
		if (family.equals(Messages.ListTypesJob_refreshTypes + connection.getConnectionName())) {
			return true;		      
		}  		
		return super.belongsTo(family);		
	}
	
	@Override
	final public boolean isSameJob(Job job) {
		if(!(job instanceof ListTypesJob))
			return false;
		
		ListTypesJob listJob = (ListTypesJob) job;
	
		// Null-aware name check: two null names match, while one null and one set name do not.
		if (typeName == null) {
		    if (listJob.getTypeName() != null)
		        return false;		    
		}
		else if (!typeName.equals(listJob.getTypeName()))
            return false;

		if(!connection.getConnectionName().equals(listJob.getConnection().getConnectionName()))
			return false;
 
		// Location and options equality are left to LocationDescriptor.isSameLocation and
		// ListActionOptions.areSameOptions.
		if(!location.isSameLocation(listJob.getLocation()))
			return false;
		
		if(!options.areSameOptions(listJob.getOptions()))
			return false;

		return true;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse endevorResponse = null;
		String resultJSON = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListTypesJob_ListingTypes);
			WebApplicationException restexc = null;
			try {
				if (typeName != null && !typeName.isEmpty()){
					// The three option values are passed as the path, search and return query
					// parameters on both branches.
					resultJSON = client.type(typeName).getAsJson(options.getPathAsQuery(),options.getSearchAsQuery(),options.getReturnAsQuery(), String.class, monitor);
				}else{
					resultJSON = client.getAsJson(options.getPathAsQuery(),options.getSearchAsQuery(),options.getReturnAsQuery(), String.class, monitor);
				}
			} catch (WebApplicationException e) {
				restexc = e;
				Response response = restexc.getResponse();
				if(response.hasEntity()){
					resultJSON = response.readEntity(String.class);
				}
				endevorResponse = new ProcessedActionResponse(resultJSON,response,connection);
				EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListTypesJob_ListingTypes,restexc);				
				return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes + Messages.Failed,endevorResponse);
			}
			
			// Cancellation is observed only after the request has returned.
			if(status == IStatus.CANCEL)
				return new EndevorStatus(status,Messages.ListTypesJob_ListingTypes,Messages.ListTypesJob_ListingTypes + Messages.Canceled);	
			
			// A null body with no exception is reported as no server, with endevorResponse still
			// null.
			if(resultJSON == null){
				EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListTypesJob_ListingTypes,null);								
				return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes,UIPlugin.bind("PackageViewController.NoServer"));
			}else{
				endevorResponse = new ProcessedActionResponse(resultJSON);			
			}
			
			ArrayList<TypeJsonBean> beanList = endevorResponse.getProcessedData(TypeJsonBean.class);
			// Unlike the system and subsystem jobs, this replaces the list with a new one sized to
			// the bean count rather than appending to the existing one.
			responseTypeList = new ArrayList<Type>(beanList.size());
			for (TypeJsonBean bean : beanList) {
				responseTypeList.add(new Type(bean, connection));
			}
			EndevorRestManager.logResult(endevorResponse,connection.getConnectionName(),Messages.ListTypesJob_ListingTypes,null);			
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(),Messages.ListTypesJob_ListingTypes,e);
			return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes + Messages.Failed, e);
		}
		// Success is always OK, with the Ended suffix appended to the action message.
		return new EndevorStatus(IStatus.OK, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes +Messages.Ended,endevorResponse);
	}
	
	final public ArrayList<Type> getTypeList() {
		return responseTypeList;
	}
	
	@Override
	final protected void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		// The log text is built from three message fragments: action name, Action and
		// HasBeenCancelled.
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListTypesJob_ListingTypes+Messages.Action+Messages.HasBeenCancelled);
	}

	final public LocationDescriptor getLocation() {
		return location;
	}

	final public String getTypeName(){		
		return typeName;
	}
	
	final public ListActionOptions getOptions() {
		return options;
	}

	@Override
	final public Connection getConnection() {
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
		else
			return false;
	}
}
