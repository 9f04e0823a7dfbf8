/*
 * Refreshes all repository data for one connection as a long-running job. It first prompts for
 * credentials if they are missing, and keeps the repository's busy indication on while it runs.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InventoryRetrieveJob extends EndevorAbstractJob {

	public final static String ENDEVOR_FAMILY	= "Endevor";
	public static final String JOB_FAMILY = "InventoryRetrieveJob";
	
	public InventoryRetrieveJob(Connection conn) {
		super(ENDEVOR_FAMILY + UIPlugin.bind("EndevorInvRefresh", conn.getConnectionName()), conn);
		this.setPriority(LONG);
		
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// Clears the indication at once on cancel. The finally block in run clears it again.
		RepositoryController.getInstance().stopIndicationOnRepo(connection);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try{
			RepositoryController.getInstance().startIndicationOnRepo(connection);

			if (!connection.hasCredentials()) {
				int status = UIPlugin.askForCredentials(connection);
				// A prompt returning CORRECTED_PWD cancels the refresh, and the finally block
				// still stops the indication.
				if (status == EndevorPluginJobManager.CORRECTED_PWD) {
					return Status.CANCEL_STATUS;
				}
			}
			
			RepositoryController.getInstance().getAllRepoData(connection, monitor);
		}
		catch(Exception e){
			e.printStackTrace();
			return new Status(IStatus.ERROR, InventoryRetrieveJob.class.getPackage().getName(), e.getMessage(), e);
		}
		finally{
			RepositoryController.getInstance().stopIndicationOnRepo(connection);
		}
		
		return Status.OK_STATUS;
	}

	@Override
	public final boolean belongsTo(Object family) {
		// Lets findRepositoryJob locate this job through JOB_FAMILY.
		if(family.equals(JOB_FAMILY)) return true;
		return super.belongsTo(family);
		
	}
	
	

}
