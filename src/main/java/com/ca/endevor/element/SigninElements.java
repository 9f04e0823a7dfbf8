/*
 * Signs in the selected elements in Endevor by building one background job per element and passing
 * the list to scheduleActionJobs, whose returned job is kept in mainJob. Each element job fills
 * the shared options from preferences the first time it is needed. It may show the sign-in options
 * dialog on the UI thread, then runs a SigninElementJob, waits for it to finish and reports a
 * failed result through handleError. The same options object is handed to every element's dialog
 * and sign-in job.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.SignIOActionOptions;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.SigninElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.dialogs.DialogStatus;
import com.ca.endevor.ui.dialogs.SigninActionOptionsDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Handle signing in elements in Endevor
 */
public class SigninElements extends ElementAction {
	
	/**
	 * Left null until the first element job runs; later jobs of this instance reuse whatever that
	 * object then holds.
	 */
	private SignIOActionOptions options;
	
	/**
	 * Constructor
	 * @param list
	 */
	public SigninElements(List<EndevorModelEntity> list){
		super(list, false);
	}

	@Override
	public Job runAsJob() {
		List<Job> jobList = new ArrayList<Job>(elementList.size());
		final Set<com.ca.endevor.model.Project> projectsToRefresh = new HashSet<com.ca.endevor.model.Project>();
		// Entities that are not Element are skipped. Elements with a project also have that
		// project recorded and are marked as being processed.
		elementList.forEach(element -> {
			if(element instanceof Element) {
				jobList.add(signinElement((Element)element));
				if (element.getProject() != null) {
					projectsToRefresh.add(element.getProject());
					element.getProject().setProcessingForElement(element, "processingElement"); //$NON-NLS-1$
				}
			}
		});
		// Kept in mainJob so that an element job's options dialog can cancel the whole run.
		mainJob = scheduleActionJobs(jobList, true);
		return mainJob;
	}	
	
	private Job signinElement(final Element e) {
		// The job body runs later, when the scheduled job executes, not when it is created here.
		return new EndevorElementJob(Messages.bind(Messages.SigninElements_JobTitle, e.getFullName()), e) {
			protected IStatus run(IProgressMonitor monitor) {
				Project prj = e.getProject();
				// An element without a project is skipped with a cancel status, so no sign-in
				// request is sent for it.
				if (prj == null) {
					return Status.CANCEL_STATUS;
				}

				if (options == null) {
					options = getDefaultOptions(prj);
				}

				DialogStatus status = new DialogStatus();

				// doesn't matter the multiple selection, show options dialog when pref is true for each
				if (store.getBoolean("pref_ao_signin_always_open_ao_dialog")) { //$NON-NLS-1$
					// have to execute the dialog on the UI thread which means we have to block
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							SigninActionOptionsDialog aod = new SigninActionOptionsDialog(Display.getDefault().getActiveShell(), options, multipleElements);
							aod.setElement(e);						
							status.setStatus(aod.open());
							
							// Cancel short circuit
							if (status.getStatus() == 6 && mainJob != null) {
								mainJob.cancel();
							}
						}
					});
				}				
				// Without the dialog, whether the sign-in runs depends on the initial value
				// DialogStatus holds.
				if (status.getStatus() == Window.OK) {
					SigninElementJob signinJob = new SigninElementJob(prj.getConnectionObject(), e, options);
					// The call blocks, so getResult below already holds the finished job's status.
					EndevorPluginJobManager.getInstance().scheduleRESTBlocking(signinJob);
					
					// Get result stream and status of action
					IStatus result = signinJob.getResult();
					if (result == null || result.getSeverity() == IStatus.ERROR) {
						return handleError(e, Messages.SigninElements_ActionName);
					}

					// Set only after a result that is neither null nor an error.
					atLeastOneProcessed = true;
				} else {
					return Status.CANCEL_STATUS;
				}
				
				return Status.OK_STATUS;
			}
		};
	}
		
	/**
	 * Sign-out target is the connection's own user name when the sign-out-to-current preference is
	 * true; otherwise it is the stored sign-out-to string. Override signout is always enabled.
	 */
	private SignIOActionOptions getDefaultOptions(Project prj) {
		SignIOActionOptions signinOptions = new SignIOActionOptions();
		
		signinOptions.updateDefaultCcidComment(prj);

		boolean bFlag = store.getBoolean("pref_ao_signit_signout_current"); //$NON-NLS-1$
		if(bFlag){
			Connection c = prj.getConnectionObject();
			String self = c.getUserName();
			signinOptions.setSignoutTo(self);
		}else{	
			String sText = store.getString("pref_ao_signin_signout_to"); //$NON-NLS-1$
			signinOptions.setSignoutTo(sText);
		}
		signinOptions.setOverrideSignout(true);
		
		return signinOptions;
		
	}
}
