/*
 * Runs a background job that asks the REST service for ACM data for elements matching a type and
 * element pattern at a location, and keeps the parsed result. The constructor turns each missing
 * part of the location into a "*" wildcard and builds the client once; run fetches JSON, turns an
 * HTTP error into a status carrying the parsed error response, and parses a success body into a
 * list of ACMJsonBean. Callers read that list after run through getAllACMData or
 * getACMComponentsList. isSameJob compares two jobs by connection, patterns, location and options,
 * and the severity used for HTTP failures comes from the quiet flag until canceling switches it to
 * CANCEL.
 */
package com.ca.endevor.jobs.acm;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.IListJob;
import com.ca.endevor.jobs.Messages;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ACMJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class ListACMJob extends RESTServiceJob implements IListJob {

	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm client;
	private LocationDescriptor location;
	private ListACMActionOptions options;
	private String elementPattern;
	private String typePattern;
	/**
	 * Severity of the status returned on an HTTP error; set from the quiet flag in the constructor
	 * and replaced by CANCEL in canceling.
	 */
	private int status = IStatus.INFO;
	
	/**
	 * Parsed result of run; stays null until a response body has been parsed, so it is also null
	 * after any failed run.
	 */
	private List<ACMJsonBean> acmData ;

	/**
	 * Uses the element's own location, type name and name as the location and patterns.
	 */
	public ListACMJob(Connection connection, Element ele, ListACMActionOptions options, boolean isQuiet) {
		this(connection, ele.getLocation(), ele.getTypeName(), ele.getName(), options, isQuiet);
	}
	
	public ListACMJob(Connection connection, LocationDescriptor location, String typePattern, String elementPattern,
			ListACMActionOptions options, boolean isQuiet) {
		super(Messages.ListACMJob_JobName, connection);
		this.options = options;
		// A null options argument is replaced by a default instance, so isSameJob can call
		// areSameOptions on it without a null check.
		if (options == null) {
			this.options = new ListACMActionOptions();
		}
		
		this.elementPattern = elementPattern;
		this.typePattern = typePattern;
		this.location = location;
		
		// Each location part left null becomes the wildcard "*"; for example, a location with only
		// an environment set gives that environment's name with stage, system and subsystem all
		// "*".
		String envName = "*";
		String sysName = "*";
		String subsysName = "*";
		String stageNum = "*";
		
		if (location.getEnvironment() != null) {
			envName = location.getEnvironment().getName();
		}
		if (location.getSystem() != null) {
			sysName = location.getSystem().getName();
		}
		if (location.getSubsystem() != null) {
			subsysName = location.getSubsystem().getName();
		}
		if (location.getStage() != null) {
			stageNum = location.getStage().getSequenceNumberAsString();
		}
			
		client = EndevorRestManager.getInstance().acmAPIResource(connection, envName, stageNum,
				sysName, subsysName, typePattern, elementPattern);
		
		// Quiet jobs report HTTP failures at INFO severity, others at ERROR.
		status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		setPriority(Job.INTERACTIVE);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String resultJSON =  "";
		ProcessedActionResponse response = null;
		Response errorResponse;
		
		try {		
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$//$NON-NLS-2$
					+ Messages.bind(Messages.ActionForElement, Messages.ListACMJob_ActionName,
							elementPattern + '.' + typePattern));
			try {
				// When this call throws WebApplicationException, the catch reads the error body,
				// if there is one, so the returned status carries the server's parsed response.
				resultJSON = client.getAsJson(String.class, monitor); 
			} catch (WebApplicationException e) {
				errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					resultJSON = (String) errorResponse.readEntity(String.class); 
				}
				
				response = new ProcessedActionResponse(resultJSON, errorResponse,
						connection);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ListACMJob_ActionName, e);
				return new EndevorStatus(status, Messages.ListACMJob_ActionName,
						Messages.ListACMJob_ActionName 	+ Messages.Failed, response);
			} 
			
			// A null body from a call that did not throw is reported as the server being
			// unavailable; response is still null when it is logged here.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response,
						connection.getConnectionName(), Messages.ListACMJob_ActionName, null);
				return new EndevorStatus(IStatus.ERROR, Messages.ListACMJob_ActionName,
						"Server not available");
			}
			
			response = new ProcessedActionResponse(resultJSON);
			
			// Fills acmData only here, after a body was received and wrapped.
			acmData = response.getProcessedData(ACMJsonBean.class);
	
			EndevorRestManager.logResult(response, connection.getConnectionName(),
					Messages.bind(Messages.ActionForElement, Messages.ListACMJob_ActionName,
							elementPattern + '.' + typePattern), null);

		} catch (Exception e) {
			// Any other exception, including a failure while parsing, is logged and returned with
			// INFO severity rather than ERROR.
			EndevorRestManager.logResult(connection.getConnectionName(), 
					Messages.ListACMJob_ActionName, e);
			return new EndevorStatus(IStatus.INFO, Messages.ListACMJob_JobFamilyName,
					Messages.ListACMJob_JobFamilyName + Messages.Failed, e);
		}
		
		return new EndevorStatus(IStatus.OK, Messages.ListACMJob_JobFamilyName,
				Messages.ListACMJob_JobFamilyName + Messages.Ended); 
	}

	public final List<ACMJsonBean> getAllACMData() {
		return acmData;
	}
	
	/**
	 * Unlike getAllACMData, never returns null: before a successful parse it returns a new empty
	 * list.
	 */
	public final List<ACMJsonBean> getACMComponentsList() {
		if (acmData == null)
			return new ArrayList<>();
		return acmData;
	}
	
	@Override
	protected final void canceling() {
		super.canceling();
		// A later HTTP failure in run then reports CANCEL instead of the severity chosen from the
		// quiet flag.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$//$NON-NLS-2$
				+ Messages.bind(Messages.ActionHasBeenCanceled, Messages.ListACMJob_ActionName));
	}

	/**
	 * Two jobs match only if connection name, element pattern, location, options and type pattern
	 * all match; typePattern is compared null-safely, while elementPattern must be non-null here
	 * because equals is called on it.
	 */
	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListACMJob)) {
			return false;
		}

		ListACMJob elementsJob = (ListACMJob) job;
		if (!connection.getConnectionName().equals(elementsJob.getConnection().getConnectionName())) {
			return false;
		}
		if (!elementPattern.equals(elementsJob.getElementPattern())) {
			return false;
		}
		if (!location.isSameLocation(elementsJob.getLocation())) {
			return false;
		}

		if (!options.areSameOptions(elementsJob.getOptions())) {
			return false;
		}

		if (typePattern == null) {
			if (elementsJob.getTypePattern() != null) {
				return false;
			}
		}
		else if (!typePattern.equals(elementsJob.getTypePattern())) {
			return false;
		}

		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public LocationDescriptor getLocation() {
		return location;
	}

	public ListACMActionOptions getOptions() {
		return options;
	}

	public String getElementPattern() {
		return elementPattern;
	}

	public String getTypePattern() {
		return typePattern;
	}

	@Override
	public void closeClient() {
		client.closeClient();
	}

	/**
	 * Reports only whether a client object exists, not the state of its connection.
	 */
	@Override
	public boolean isClientOpened() {
		if (client != null) {
			return true;
		}
		return false;
	}
}
