/*
 * Retrieves each selected element through a retrieve job whose last argument is true, with one
 * background job per element scheduled together under a main job. The first job to run shows the
 * options dialog on the UI thread, and its options and override-signout choice are shared with
 * later jobs through instance fields. After the jobs, each project that recorded a tracked remote
 * file has its remote file map serialized and its views refreshed. Cancelling the dialog cancels
 * the main job.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.DialogStatus;
import com.ca.endevor.ui.dialogs.RetrieveActionOptionsDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

public class RetrieveElementsToMF extends ElementAction {
	
	/**
	 * The dialog is created once per action. Only a job that still finds it null shows the options
	 * dialog; its options carry the user's input, and the later jobs reuse them.
	 */
	private RetrieveActionOptionsDialog aod = null;
	/**
	 * Options filled by the first dialog; once set, each job reuses this instance instead of
	 * building new options.
	 */
	private RetrieveActionOptions aodOptions = null;
	/**
	 * Starts at NONE and changes only when the dialog ends with OK; each job copies it into its
	 * options before retrieving.
	 */
	private ActionOption.OveSignType oveSignToAll;
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	public RetrieveElementsToMF(List<EndevorModelEntity> list) {
		super(list);
		oveSignToAll = ActionOption.OveSignType.NONE;
	}

	@Override
	public Job runAsJob() {
		List<Job> jobList = new ArrayList<>(this.elementList.size());
		final Set<Project> projectsToRefresh = new HashSet<>();
		// Filled by the element jobs and read by the completion callback; as a set, several
		// elements of one project trigger a single serialize and refresh.
		final Set<Project> projectsToSerialize = new HashSet<>();

		elementList.forEach(element -> {
			// The cast means every entry in the element list must be an Element.
			jobList.add(retrieveElement((Element) element, projectsToSerialize));

			if (element.getProject() != null) {
				projectsToRefresh.add(element.getProject()); 	// where we retrieve
				element.getProject().setProcessingForElement(element, "processingElement"); //$NON-NLS-1$
			}
		});

		/** 
		 * serialize map BEFORE you start refreshing the views  
		 * */		
		mainJob = scheduleActionJobs(jobList, //list of jobs to schedule
									 false,
									 job ->  projectsToSerialize.stream().forEach(project -> {
											project.serializeRemoteFileMap();
											project.refreshElementsInViews();
									 })); 

		return mainJob;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	
	private Job retrieveElement(final Element e, final Set<Project> projectsToSerialize) {

        return new EndevorElementJob(Messages.bind(Messages.RetrieveElementsToMF_JobTitle, e.getFullName()), e) 
        {           
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Project project = e.getProject();
				if(project==null) return Status.CANCEL_STATUS;
				// True only for more than one element; it is passed to the dialog.
				boolean multipleElements = (elementList != null && elementList.size() > 1) ? true : false;

				RetrieveActionOptions options = (aodOptions != null) ? aodOptions : new RetrieveActionOptions();
				// Default CCID and comment are applied only to fresh options, so values the user
				// entered in the dialog are not overwritten.
				if (aodOptions == null)
					options.updateDefaultCcidComment(project);
				options.setOverrideSignoutForAll(oveSignToAll);					
				final DialogStatus dialogStatus = new DialogStatus();
				
				if (aod == null) {
					// syncExec blocks this job until the dialog closes, so the options are
					// complete before the retrieve starts.
					Display.getDefault().syncExec(new Runnable() {
						
						@Override
						public void run() {
							aod = new RetrieveActionOptionsDialog(Display.getDefault().getActiveShell(),
																	e, options, multipleElements);
							aod.setElement(e);
							aodOptions = options;
							dialogStatus.setStatus(aod.open());
							if (dialogStatus.getStatus() == Dialog.OK) {
								oveSignToAll = options.getOverrideSignoutForAll();
							}
						}
					});
				}
				
				if (dialogStatus.getStatus() == Dialog.OK) {
					RetrieveElementJob retrieveJob =
							new RetrieveElementJob(project.getConnectionObject(), e, options, true);

					EndevorPluginJobManager.getInstance().scheduleRESTBlocking(retrieveJob);
					
					EndevorStatus tempStatus = retrieveJob.getEndevorResult();
					// Severity 8 is treated as a failed call and yields a cancel status; a lower
					// severity can still be an error, which handleError reports after the signout
					// update.
					if(tempStatus != null && tempStatus.getSeverity() != 8) {
						if(UIPlugin.needOverrideSignout(e, true) && options.isOverrideSignout()) {
							TempFileManager.getInstance().updateElement(e, project, null);
						}
						
						if(tempStatus.isError()) {
							return handleError(e, Messages.RetrieveElementsToMF_ActionName);
						} 
						
						if (options.isTrackRemoteFile()) {
							ESEDirectory newDir = null;
							if (options.getDsn() != null && !options.getDsn().isEmpty()) {
								newDir = new ESEDsname(project.getConnectionObject(), options.getDsn(), e.getName());
							}
							// When both a DSN and a USS path are given, the USS path wins because
							// it is assigned second.
							if (options.getUssPath() != null && !options.getUssPath().isEmpty()) {
								newDir = new ESEUSSPath(e.getName(), project.getConnectionObject(),
										options.getUssPath());
							}
							if (newDir != null) {
								RemoteMapperEntry newEntry = new RemoteMapperEntry(e.getName(), e.getTypeName(),
										e.getProcGroupName(), newDir, project);
								project.addRemoteFile(newDir, newEntry);
							}
							
							// The project is queued for serialization whenever tracking is
							// requested, even if neither location was set.
							projectsToSerialize.add(project);
						}
						
						return tempStatus;
					} else {
						return Status.CANCEL_STATUS;
					}
					
				} else if (dialogStatus.getStatus() == Dialog.CANCEL) {
					// Cancelling the main job stops the remaining element jobs from running this
					// action.
					mainJob.cancel();
				}
				
				// Reached whenever the retrieve did not run, returning a severity 8 status that
				// marks the element as cancelled.
				return new EndevorStatus(8, Messages.ElementRetrieve, Messages.RetrieveElements_RetrieveCanceled);
			}
		};
	}

}
