package com.ca.endevor.jobs;

import com.ca.endevor.core.utils.WSUtils;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.DirectoryJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Lists either a data set name or a USS path. WSUtils.isDirectoryNameDSN decides which in the
 * constructor, and run() reads that choice.
 */
public class ListDirectoryJob extends RESTServiceJob implements IListJob {

	public static final String ACTION_NAME = "Listing Directory";
	/**
	 * A server message matching this pattern means the name is a sequential (DSORG=PS) data set;
	 * run() then lists the name itself instead of failing.
	 */
	private static final String PS_REGEX = ".*API0058E.+SEQUENTIAL.+DSORG=PS";
	
	private EndevorServiceRest.DatasourceDirectory client;

	private String directoryName;
	
	private boolean isDsname;
	
	private ArrayList<ESEDirectory> directoryList;
	
	/**
	 * Severity for failure statuses: INFO when quiet, ERROR otherwise. canceling() replaces it
	 * with CANCEL.
	 */
	private int status = IStatus.INFO;

	/**
	 * Constructs List Directory job object.
	 *
	 * @param conn the connection profile
	 * @param directoryName the directory name of interest
	 */
	public ListDirectoryJob(Connection conn, String directoryName, boolean isQuiet) {
		super("Endevor: Get directories using "+ conn.getConnectionName(), conn); //$NON-NLS-1$
		this.directoryName = directoryName;
		directoryList = new ArrayList<ESEDirectory>();
		status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		// explicitly set list directory job priority
		setPriority(INTERACTIVE);
		isDsname = WSUtils.isDirectoryNameDSN(directoryName);
		client = EndevorRestManager.getInstance().directoryAPIResource(conn);
	}
	
	/**
	 * Tells if this job belongs to the same family as passed job
	 *
	 * @see Job#belongsTo(Object)
	 */
	@Override
	public final boolean belongsTo(Object family) {
		// Family key is "ListDirectory " plus the connection name, so all directory jobs on one
		// connection can be handled as one group through the job manager.
		if (family.equals("ListDirectory "+connection.getConnectionName())) return true; //$NON-NLS-1$
		return super.belongsTo(family);
	}

	/**
	 * Runs list directory operation.
	 *
	 * @see Job#run(IProgressMonitor)
	 */
	@Override
	protected final IStatus run(IProgressMonitor monitor) {
		// Without a client resource the job ends as cancelled and sends no request.
		if (client == null) {
			return new EndevorStatus(status, ACTION_NAME, ACTION_NAME + " cancelled!");
		}
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListDirectoryJob_ListingDirectory); //$NON-NLS-1$
			String resultJSON = null;
			try {
				// A null or empty name sends no request; resultJSON stays null and the job ends
				// with the no-server status below.
				if (directoryName != null && !directoryName.isEmpty()) {
					if (isDsname) {
						// A data set name goes in the first query argument; a USS path goes in the
						// third, together with the "yes" argument.
						resultJSON = client.getAsJson(directoryName, null, null, null, null, null, null, null, null, String.class, monitor);
					} else {
						resultJSON = client.getAsJson(null, null, directoryName, null, null, null, null, null, "yes", String.class, monitor); //$NON-NLS-1$
					}
				}
			} catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				// PS file is not matter of list directory so we provide custom handling to support it
				for (String message : response.getMessages()) {
					// The first matching message turns the error into success with one ESEDsname
					// entry for the requested name, and the error is not logged.
					if (message.matches(PS_REGEX)) {
						directoryList.add(new ESEDsname(connection, directoryName));
						return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME + " ended", response);  //$NON-NLS-1$
					}
				}
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListDirectoryJob_ListingDirectory, e);
				return new EndevorStatus(status, Messages.ListDirectoryJob_ListingDirectory,
						Messages.ListDirectoryJob_ListingDirectory + Messages.Failed, response);
			}
			// Cancellation is checked only after the request returns, so a cancel during the call
			// still discards the result here.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME + " cancelled!");
			}
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListDirectoryJob_ListingDirectory, null);
				return new EndevorStatus(status, Messages.ListDirectoryJob_ListingDirectory,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}
			response = new ProcessedActionResponse(resultJSON);
			ArrayList<DirectoryJsonBean> responseDirectoryList = response.getProcessedData(DirectoryJsonBean.class);
			// For every USS path except root "/", a ".." entry comes first. For example, "/u/a"
			// yields ".." and then its children. Data set listings never get one.
			boolean isHomeDirectory = !(isDsname || directoryName.equals("/")); //$NON-NLS-1$
			if (isHomeDirectory) {
				directoryList.add(new ESEUSSPath("..", connection, directoryName)); //$NON-NLS-1$
			}
			// directoryList is created once in the constructor, so running the same job again
			// appends to the earlier entries.
			for (DirectoryJsonBean bean : responseDirectoryList) {
				if (isDsname) {
					directoryList.add(new ESEDsname(bean, connection, directoryName));
				} else {
					directoryList.add(new ESEUSSPath(bean, connection, directoryName));
				}
			}
			EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListDirectoryJob_ListingDirectory, null);
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListDirectoryJob_ListingDirectory, e);
			return new EndevorStatus(status, Messages.ListDirectoryJob_ListingDirectory,
					Messages.ListDirectoryJob_ListingDirectory + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME + " ended", response);  //$NON-NLS-1$
	}
	
	
	/**
	 * Returns list of directory items that were set during job execution
	 *
	 * @return list of {@link ESEDirectory}
	 */
	public final ArrayList<ESEDirectory> getDirectoryList() {
		return directoryList;
	}

	/**
	 * Sets job status to {@code CANCEL}
	 *
	 * @see Job#canceling()
	 */
	@Override
	protected final void canceling() {
		super.canceling();
		// Every later failure status in run() reads this field, so failures after cancel carry
		// CANCEL severity.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + ACTION_NAME + " action has been cancelled!"); //$NON-NLS-1$
	}
	
	/**
	 * Tells if passed {link ListDirectoryJob} object is same as object for this instance
	 *
	 * @param job passed for testing
	 * @return {@code true} if both {@link ListDirectoryJob} objects are the same, {@code false} otherwise
	 * @see IListJob#isSameJob(Job)
	 */
	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListDirectoryJob)) {
			return false;
		}
		ListDirectoryJob directoryJob = (ListDirectoryJob) job;
		if (!directoryJob.getConnection().getConnectionName().equals(connection.getConnectionName())) {
			return false;
		}
		// Jobs match on connection name and exact directory name.
		if (!directoryJob.getDirectoryName().equals(directoryName)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns {@link Connection} profile related to List Directory job
	 *
	 * @return {@link Connection} profile related to List Directory job
	 */
	@Override
	public final Connection getConnection() {
		return connection;
	}

	/**
	 * Returns desired directory name
	 *
	 * @return directory name
	 */
	public String getDirectoryName() {
		return directoryName;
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
