package com.ca.endevor.jobs;

import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ProcessorGroupJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs list processor groups operation in background.
 *
 */
public class ListProcessorGroupsJob extends RESTServiceJob implements IListJob {
	private static final String GRP_LIST = Messages.ListProcessorGroupsJob_ListProcessorGroup;
	/**
	 * Static and reassigned by every constructor, so all instances share the last fetched manager.
	 */
	private static EndevorRestManager rest;

	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup client;
	
	private ArrayList <ProcessorGroup> processorGroups;

	private ListActionOptions options;

	private String[] locationFilters;
	
	private int status = IStatus.INFO;

	/**
	 * Constructs ListProcessorGroups job object.
	 *
	 * @param conn connection profile
	 * @param location location descriptor object related to target type
	 * @param typeName type name filter
	 */
	public ListProcessorGroupsJob(Connection conn, LocationDescriptor location, String typeName) {
		super(Messages.ListProcessorGroupsJob_ListProcessorGroupIn + conn.getConnectionName(), conn);
		rest = EndevorRestManager.getInstance();
		// An unset environment, system or stage, and a null type name, default to "*" in the
		// resource path.
		String envName = "*", sysName = "*", stageNum = "*";
		if (location.getEnvironment() != null) {
			envName = location.getEnvironment().getName();
		}
		if (location.getSystem() != null) {
			sysName = location.getSystem().getName();
		}
		if (location.getStage() != null) {
			stageNum = location.getStage().getSequenceNumberAsString();
		}
		if (typeName == null) {
			typeName = "*"; //$NON-NLS-1$
		}
		// The location filters are fixed here; later changes to the descriptor do not affect the
		// request.
		client = rest.processorGroupAPIResource(conn, envName, stageNum, sysName, typeName);
		locationFilters = new String[] { envName, stageNum, sysName, typeName };
		// Null options select the plain request in run(). The four-argument constructor sets
		// options after this constructor returns.
		options = null;
		setPriority(Job.SHORT);
	}
	
	/**
	 * Constructs ListProcessorGroups job object.
	 *
	 * @param conn connection profile
	 * @param location location descriptor object related to target type
	 * @param options list search/return options
	 * @param typeName type name filter
	 */
	public ListProcessorGroupsJob(Connection conn, LocationDescriptor location, ListActionOptions options, String typeName) {
		this(conn, location, typeName);
		this.options = options;
	}
	
	/**
	 * Runs list processor groups operation.
	 * <p>
	 *  Requests processor groups from the Endevor API, using the search/return options when they are set.
	 * </p>
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		status = IStatus.INFO;
		// Reset on every run, so a rerun replaces rather than appends to earlier results.
		processorGroups = new ArrayList<>();
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + GRP_LIST); //$NON-NLS-1$
			String resultJSON = null;
			try {
				if (options == null) {
					resultJSON = client.getAsJson(String.class, monitor);
				} else {
					// The first argument is passed as null; only the search and return queries
					// come from options.
					resultJSON = client.getAsJson(null, options.getSearchAsQuery(), options.getReturnAsQuery(), String.class, monitor);
				}
			} catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				// An HTTP error always yields ERROR severity, ignoring the status field. Only the
				// exception is logged, not the parsed response.
				EndevorRestManager.logResult(connection.getConnectionName(), GRP_LIST + " ", e); //$NON-NLS-1$
				return new EndevorStatus(IStatus.ERROR, GRP_LIST, GRP_LIST + Messages.Failed, response);
			}
			// Cancellation is honoured only here, after the request has returned.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, Messages.ListProcessorGroupsJob_ListProcessorGroup, 
						Messages.ListProcessorGroupsJob_ListProcessorGroup + Messages.Canceled);
			}
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ListProcessorGroupsJob_ListProcessorGroup, null);
				return new EndevorStatus(status, Messages.ListProcessorGroupsJob_ListProcessorGroup,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}
			response = new ProcessedActionResponse(resultJSON);

			
			ArrayList<ProcessorGroupJsonBean> processorGroupBeans = response.getProcessedData(ProcessorGroupJsonBean.class);
			ArrayList<ProcessorGroupJsonBean> filteredProcessorGroupBeans = new ArrayList<>();
			// Keeps the first bean for each (group, type, environment, system, stage id) key and
			// preserves order. For example, three beans where two share a key give two groups. A
			// null key field throws, and the run ends in the failure branch.
			for (ProcessorGroupJsonBean bean : processorGroupBeans) {
				boolean found = false;
				for (ProcessorGroupJsonBean filteredBean : filteredProcessorGroupBeans) {
					if (bean.getProcGrpName().equals(filteredBean.getProcGrpName())
							&& bean.getTypeName().equals(filteredBean.getTypeName())
							&& bean.getEnvName().equals(filteredBean.getEnvName())
							&& bean.getSysName().equals(filteredBean.getSysName())
							&& bean.getStgId().equals(filteredBean.getStgId())) {
						found = true;
						break;
					}
				}
				if (!found) {
					processorGroups.add(new ProcessorGroup(bean, connection));
					filteredProcessorGroupBeans.add(bean);
				}
			}

			EndevorRestManager.logResult(response, connection.getConnectionName(), GRP_LIST, null);
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), GRP_LIST, e);
			// Non-HTTP failures, including parsing, report ERROR severity rather than the status
			// field.
			return new EndevorStatus(IStatus.ERROR, GRP_LIST, GRP_LIST + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, Messages.ListProcessorGroupsJob_ListProcessorGroup,
				Messages.ListProcessorGroupsJob_ListProcessorGroup + Messages.Ended, response);
	}

	/**
	 * Returns list of processor groups that were set during job execution
	 *
	 * @return list of processor groups
	 */
	public final ProcessorGroup[] getProcessorGroups() {
		// Returns a new array on each call; callers cannot change the internal list through it.
		return processorGroups.toArray(new ProcessorGroup[processorGroups.size()]);
	}

	/**
	 * Sets job status to {@code CANCEL}
	 *
	 * @see org.eclipse.core.runtime.jobs.Job#canceling()
	 */
	@Override
	protected final void canceling() {
		super.canceling();
		// Read only by the check after the request; a failure caught earlier keeps its own
		// severity.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + GRP_LIST + Messages.HasBeenCancelled); //$NON-NLS-1$
	}
	
	/**
	 * Tells if passed {link ListProcessorGroupsJob} object is same as object for this instance
	 *
	 * @param job passed for testing
	 * @return {@code true} if both {@link ListProcessorGroupsJob} objects are the same, {@code false} otherwise
	 *
	 * @see com.ca.endevor.jobs.IListJob#isSameJob(Job)
	 */
	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListProcessorGroupsJob)) {
			return false;
		}
		ListProcessorGroupsJob listProcGroupsJob = (ListProcessorGroupsJob) job;
		if (!listProcGroupsJob.getConnection().getConnectionName().equals(connection.getConnectionName())) {
			return false;
		}
		// Connection name, the location and type name given to the constructor, and options are
		// compared.
		if (!Arrays.equals(listProcGroupsJob.locationFilters, locationFilters)) {
			return false;
		}
		ListActionOptions otherOptions = listProcGroupsJob.getOptions();
		if (otherOptions == null || options == null ? otherOptions != options : !otherOptions.areSameOptions(options)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns {@link Connection} profile related to List Processor Groups job
	 *
	 * @return {@link Connection} profile related to List Processor Groups job
	 */
	@Override
	public final Connection getConnection() {
		return connection;
	}

	/**
	 * Returns list search/return options.
	 *
	 * @return {@link ListActionOptions} assigned to job
	 */
	public ListActionOptions getOptions() {
		return options;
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
		if (client != null) {
			return true;
		} else {
			return false;
		}
	}

}
