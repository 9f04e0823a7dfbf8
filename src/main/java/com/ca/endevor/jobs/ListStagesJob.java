package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.StageJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Lists the stages of one environment, or a single named stage, and keeps them in stageList.
 */
public class ListStagesJob extends RESTServiceJob implements IListJob {
	public static final String ACTION_NAME = "Listing Stages";

	private EndevorServiceRest.DatasourceEnvEnvironmentStgnum client;
	
	private String stageName;
	
	private ArrayList<Stage> stageList;
	/**
	 * Severity for failure statuses: INFO when quiet, ERROR otherwise; canceling() replaces it
	 * with CANCEL.
	 */
	private int status = IStatus.INFO;
	
	/**
	 * Constructs List Stages job object.
	 *
	 * @param conn the connection profile
	 * @param envName environment name
	 * @param stageName the stage name of interest
	 * @param isQuiet report failures as info instead of error
	 */
	public ListStagesJob(Connection conn, String envName, String stageName, boolean isQuiet) {
		super("Endevor: Refresh Stages in "+ conn.getConnectionName(), conn); //$NON-NLS-1$
		client = EndevorRestManager.getInstance().stageAPIResource(conn, envName);
		this.stageName = stageName;
		stageList = new ArrayList<Stage>();
		status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		// explicitly set list stages job priority
		setPriority(INTERACTIVE);
	}
	
	/**
	 * Uses environment "*" and an empty stage name, so run() requests the whole stage collection
	 * rather than one stage.
	 */
	public ListStagesJob(Connection conn, boolean isQuiet) {
		this(conn, "*", "", isQuiet);
	}
	
	/**
	 * Tells if this job belongs to the same family as passed job
	 *
	 * @see Job#belongsTo(Object)
	 */
	@Override
	public final boolean belongsTo(Object family) {
		// Family key is ListStagesJob_refreshStages plus the connection name, which groups all
		// stage jobs on one connection.
		if (family.equals(Messages.ListStagesJob_refreshStages+connection.getConnectionName())) return true; //$NON-NLS-1$
		return super.belongsTo(family);
	}
	
	/**
	 * stageList is created once in the constructor, so running the same job again appends
	 * duplicates of the earlier stages.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListStagesJob_ListingStages); //$NON-NLS-1$
			String resultJSON = null;
			try {
				// A non-empty name narrows the request to that stage's sub-resource; a null or
				// empty name lists the whole collection.
				if (stageName != null && !stageName.isEmpty()) {
					resultJSON = client.stage(stageName).getAsJson(String.class, monitor);
				} else {
					resultJSON = client.getAsJson(String.class, monitor);
				}
			} catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListStagesJob_ListingStages, e);
				return new EndevorStatus(status, Messages.ListStagesJob_ListingStages,
						Messages.ListStagesJob_ListingStages + Messages.Failed, response);
			}
			// Cancellation is checked only after the request returns; the fetched body is then
			// discarded.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME + " canceled!");
			}
			// A null body with no exception is reported as an unreachable server, using the status
			// severity.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListStagesJob_ListingStages, null);
				return new EndevorStatus(status, Messages.ListStagesJob_ListingStages,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}
			response = new ProcessedActionResponse(resultJSON);
			ArrayList<StageJsonBean> responseStageList = response.getProcessedData(StageJsonBean.class);
			for (StageJsonBean bean : responseStageList) {
				stageList.add(new Stage(bean, connection));
			}
			EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListStagesJob_ListingStages, null);
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListStagesJob_ListingStages, e);
			// Parse errors from getProcessedData end here with the status severity, and stages
			// added before the failure stay in stageList.
			return new EndevorStatus(status, Messages.ListStagesJob_ListingStages,
				Messages.ListStagesJob_ListingStages + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME + " ended", response);  //$NON-NLS-1$
	}
	
	/**
	 * Returns list of stages that were set during job execution
	 *
	 * @return list of {@link Stage}
	 */
	public final ArrayList<Stage> getStageList() {
		return stageList;
	}
	
	/**
	 * Sets job status to {@code CANCEL}
	 *
	 * @see Job#canceling()
	 */
	@Override
	protected final void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + ACTION_NAME + " action has been cancelled!"); //$NON-NLS-1$
	}
	
	/**
	 * Tells if passed {link ListStagesJob} object is same as object for this instance
	 *
	 * @param job passed for testing
	 * @return {@code true} if both {@link ListStagesJob} objects are the same, {@code false} otherwise
	 * @see IListJob#isSameJob(Job)
	 */
	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListStagesJob)) {
			return false;
		}
		ListStagesJob stagesJob = (ListStagesJob) job;
		if (!stagesJob.getConnection().getConnectionName().equals(connection.getConnectionName())) {
			return false;
		}
		// Jobs match on connection name and exact stage name; the environment name is not
		// compared.
		if (!stagesJob.getStageName().equals(stageName)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns {@link Connection} profile related to List Stages job
	 *
	 * @return {@link Connection} profile related to List Stages job
	 */
	@Override
	public final Connection getConnection() {
		return connection;
	}

	/**
	 * Returns desired stage name
	 *
	 * @return stage name
	 */
	public String getStageName() {
		return stageName;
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
