package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.ca.endevor.ui.UIPlugin;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job that fetches the configuration list from the REST root resource and keeps the
 * parsed array for getConfigurations().
 */
public class ListConfigurationsJob extends RESTServiceJob implements IListJob {
	private EndevorServiceRest.Root client;
	
	private ConfigurationJsonBean[] configurations;

	/**
	 * Constructs a listing configurations job object.
	 */
	public ListConfigurationsJob(String name, EndevorServiceRest.Root client, Connection repo) {
		super(name, repo);
		this.client = client;
	}
	
	/**
	 * Runs list configurations operation.
	 *
	 * @see Job#run(IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String resultJSON = ""; //$NON-NLS-1$
		ProcessedActionResponse response = null;
		try {
			try {
				resultJSON = client.getAsJson(String.class, monitor);
			} catch (WebApplicationException e) {
				// An HTTP error arrives as WebApplicationException; its body, when present, is
				// read so the server text reaches the log and the status message.
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListConfigurationsJob_listConfigurations, e);
				// A rejected request ends with INFO severity, not ERROR, and the raw response body
				// is appended to the message.
				return new EndevorStatus(IStatus.INFO, Messages.ListConfigurationsJob_listConf, 
						Messages.ListConfigurationsJob_listConf + Messages.ListConfigurationsJob_failedAndLineBreak + Messages.ListConfigurationsJob_JSON + resultJSON,
						response);
			}
			// A null body without an exception is reported as an unreachable server with ERROR
			// severity.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ListConfigurationsJob_listConfigurations, null);
				return new EndevorStatus(IStatus.ERROR, Messages.ListConfigurationsJob_listConfigurations,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}
			// configurations is assigned only here, so getConfigurations() returns null after any
			// failure path or before the job has run.
			configurations = parseJson(resultJSON);
		} catch (Exception e) {
			// Parse errors from parseJson and any other exception end here with INFO severity.
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListConfigurationsJob_listConfigurations, e);
			return new EndevorStatus(IStatus.INFO, Messages.ListConfigurationsJob_listConf,
					Messages.ListConfigurationsJob_listConf + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, Messages.ListConfigurationsJob_listConf,
				Messages.ListConfigurationsJob_listConf + Messages.Ended);
	}
	
	/**
	 * Unknown JSON fields are ignored, and a lone object is accepted as a one-element array: {...}
	 * parses like [{...}], length 1.
	 */
	private ConfigurationJsonBean[] parseJson(String json) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new  ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		ConfigurationJsonBean[] configList = mapper.readValue(json, new TypeReference<ConfigurationJsonBean[]>(){});
		return configList;
	}
	

	
	/**
	 * Returns list of configurations locations that were set during job execution
	 *
	 * @return list of configurations locations
	 */
	public final ConfigurationJsonBean[] getConfigurations() {
		return configurations;
	}
	
	/**
	 * Tells if passed {link ListConfigurationsJob} object is same as object for this instance
	 *
	 * @param job passed for testing
	 * @return {@code true} if both {@link ListConfigurationsJob} objects are the same, {@code false} otherwise
	 * @see IListJob#isSameJob(Job)
	 */
	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListConfigurationsJob)) {
			return false;
		}
		ListConfigurationsJob subSystemsJob = (ListConfigurationsJob) job;
		// Matching uses the connection name only, so any two configuration listings on one
		// connection count as the same job.
		if (!subSystemsJob.getConnection().getConnectionName().equals(connection.getConnectionName())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns {@link Connection} profile related to List Configurations job
	 *
	 * @return {@link Connection} profile related to List Configurations job
	 */
	@Override
	public final Connection getConnection() {
		return connection;
	}

	/**
	 * Closing of the client
	 * @see com.ca.endevor.jobs.IListJob#closeClient()
	 */
	@Override
	public void closeClient() {
		client.closeClient();
	}
	
	/**
	 * Check if client is opened
	 * @see com.ca.endevor.jobs.IListJob#isClientOpened()
	 */
	@Override
	public boolean isClientOpened() {
		// True whenever a client reference exists; closeClient() does not clear the field, so this
		// stays true after closing.
		if (client != null) {
			return true;
		} else {
			return false;
		}
	}

}
