package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.RepositoryViewContentProvider;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Retrieve an Endevor Project's complete Map
 */
public class ProjectRetrieveJob extends RESTServiceJob implements IListJob {

	/** ID for the Endevor jobs family */
	public static final String ENDEVOR_FAMILY = "Endevor"; //$NON-NLS-1$

	/** ID for the Project retrieve jobs family */
	public static final String JOB_FAMILY = "ProjectMapRetrieveJob"; //$NON-NLS-1$
	
	private Project project = null;
	private boolean forceProcAndTypeRetrieve = false;

	/**
	 * Class constructor
	 * 
	 * @param prj - the Project to retrieve
	 * @param forceRetrieve - Force Processor Groups and Types retrieval even if
	 * 						  they have already been loaded
	 */
	public ProjectRetrieveJob(Project prj, boolean forceRetrieve) {
		// The job name is the "Endevor" prefix followed by the bound refresh message for this
		// project's name.
		super(ENDEVOR_FAMILY + UIPlugin.bind("EndevorProjectRefresh", prj.getName()), //$NON-NLS-1$
			  prj.getConnectionObject());
		setPriority(Job.SHORT);
		project = prj;
		forceProcAndTypeRetrieve = forceRetrieve;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// Clears the processing marker as soon as cancel is requested, instead of waiting for run
		// to unwind; the finally block in run clears it again.
		ProjectController.getInstance().removeProcessingElement(project);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			ProjectController.getInstance().setProcessingForElement(project, "processing"); //$NON-NLS-1$

			// Double check that a connection is established before loading maps
			Connection conn = RepositoryController.getInstance().getConnection(project.getConnection());
			if (!conn.hasCredentials()) {
				int status = UIPlugin.askForCredentials(conn);
				if (status == IDialogConstants.CANCEL_ID)
					return Status.CANCEL_STATUS;
			}
			if (conn.isEmpty()) {
				// fetch Inventory first if not loaded
				// inventory will be loaded by refresh job
				Job inventoryJob = RepositoryViewContentProvider.refresh(conn.getConnectionName());
				// A null refresh job means the inventory cannot be loaded, so the map is not
				// built.
				if (inventoryJob == null)
					return Status.CANCEL_STATUS;				
				try {
					inventoryJob.join();
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
			}
			// Checked again after the join because the inventory refresh can finish without
			// loading anything.
			if (conn.isEmpty())
				return Status.CANCEL_STATUS;

			// Type 1 builds the descriptor from the project's own names. Other types resolve each
			// level through the connection's loaded inventory, so they need the inventory fetched
			// above.
			if (project.getProjectType() == 1) {
				// LD is formed from project definition 
				LocationDescriptor locDescriptor = new LocationDescriptor(project.getEnvironmentName(), 
						project.getSystemName(), project.getSubsystemName(), project.getStageNum(),
						project.getConnectionObject());					
				project.setLocationDescriptor(locDescriptor);
				project.constructMap();
			} 
			else {
				// LD is formed from corresponding landmarks taken from match map
				Environment env = conn.findEnvironment(project.getEnvironmentName());
				com.ca.endevor.model.entities.System sys = conn.findSystem(env.getName(), project.getSystemName());
				SubSystem subsys = conn.findSubSystem(env.getName(), sys.getName(), project.getSubsystemName());
				
				project.setLocationDescriptor(new LocationDescriptor(env, sys, subsys, null));
				project.constructMap();

				List<Type> typeList = conn.loadTypes(project.getEnvironment(), project.getSystem(), forceProcAndTypeRetrieve);
				// With no types loaded, the job stops before prefetching processor groups or
				// fetching map elements.
				if (typeList.isEmpty())
					return Status.CANCEL_STATUS;

				// Run Processor Group retrieval in background
				Job getProcGroups = new ProcGroupPrefetchJob(project);
				getProcGroups.setUser(false);
				EndevorPluginJobManager.getInstance().schedule(getProcGroups);
			}
			project.fetchMapElements(true);

			// Refresh ACM data for the new Elements
			if (project.getProjectType() != 1 && project.isAcmDataFilter()) {
				project.refreshAcmData(monitor, true);
				project.refreshElementsInViews();
			}
		} finally {
			// Runs on every exit, including the early CANCEL returns, so the project never stays
			// marked as processing.
			ProjectController.getInstance().removeProcessingElement(project);
		}
		return Status.OK_STATUS;
	}

	@Override
	final public boolean belongsTo(Object family) {
		if (family.equals(JOB_FAMILY))
			return true;
		// Also matches a per-project family, e.g. JOB_FAMILY + "ABC" for a project named "ABC".
		if (family.equals(JOB_FAMILY + project.getName()))
			return true;
		return super.belongsTo(family);
	}

	@Override
	final public boolean isSameJob(Job job) {
		if (!(job instanceof ProjectRetrieveJob))
			return false;
		ProjectRetrieveJob projectListJob = (ProjectRetrieveJob) job;
		// Two jobs are the same when their projects match; forceRetrieve is not compared.
		if (! project.isSameProject(projectListJob.getProject()))
			return false;
		return true;
	}

	@Override
	final public Connection getConnection() {
		return project.getConnectionObject();
	}

	public Project getProject() {
		return project;
	}

	@Override
	public void closeClient() {
		
	}
}
