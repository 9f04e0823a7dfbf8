/*
 * Deletes Endevor elements, either through one REST job per element or by writing delete SCL into
 * a project's context package, and deletes selected local workspace files. runAsJob builds the
 * element jobs, marks each element as processing, appends a local-file job when files were given
 * and schedules them all through scheduleActionJobs. The delete options are built once from
 * preferences and shared by every job, and the inherited atLeastOneProcessed flag decides both
 * whether the options dialog is shown again and whether projects are refreshed afterwards. mainJob
 * is kept so a dialog or an error can cancel the whole run.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.DeleteElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.DeleteSCL;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.DeleteActionOptionsDialog;
import com.ca.endevor.ui.dialogs.DialogStatus;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteElements extends ElementAction{
	
	/**
	 * Created on first use from preferences and then reused, together with any edits from the
	 * options dialog, for every following element.
	 */
	private DeleteActionOptions options;
	private List<IFile> fileList;
	/**
	 * True only when no elements but at least one file were given, for example 0 elements and 2
	 * files; the options dialog is then skipped and a yes/no confirmation is used instead.
	 */
	private boolean onlyLocal;
	/**
	 * Captured at construction and later used for the confirmation dialog's shell.
	 */
	private IWorkbenchPage activePage;
	
	public DeleteElements(List<EndevorModelEntity> elementList, List<IFile> fileList){
		super(elementList);
		IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
		activePage = workbench.getActiveWorkbenchWindow().getActivePage();
		this.fileList = fileList;
		this.onlyLocal = elementList.size() <= 0 && fileList.size() > 0;
	}
	
	/**
	 * One work unit is counted per list entry, including entries that are not Elements and are
	 * skipped.
	 */
	public IRunnableWithProgress getPackageRunnable() {
		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) 
					throws InvocationTargetException, InterruptedException {

				monitor.beginTask(Messages.DeleteElements_DeletingElements, elementList.size());

				elementList.forEach(element -> {
					monitor.setTaskName(Messages.bind(Messages.DeleteElements_DeletingElement, element.getFullName()));
					if (element instanceof Element) {
						deleteElementsToPackage((Element)element);
					}

					monitor.worked(1);
				});
			}
		};
	}
	
	@Override
	public Job runAsJob(){
		// Cleared so that mainJob refers only to the job scheduled by this run.
		mainJob = null;
		List<Job> jobList = new ArrayList<>(elementList.size());

		elementList.forEach(element -> {
			if (element instanceof Element) {
				jobList.add(deleteElement((Element)element));
				// The processing mark is removed by the completion callback in scheduleActionJobs.
				element.getProject().setProcessingForElement(element, "processingElement");
			}
		});
		
		Job deleteLocalFilesJob = deleteLocalFilesAsJob();
		if (deleteLocalFilesJob != null)
			jobList.add(deleteLocalFilesJob);
		
		mainJob = scheduleActionJobs(jobList, true);
		
		return mainJob;
	}

	private DialogStatus askForOptions(String contextPackage){
		
		final DialogStatus status = new DialogStatus();
		
		// The dialog opens only when the preference asks for it and the action is not local-only;
		// otherwise the status keeps DialogStatus's initial value.
		if (store.getBoolean("pref_ao_del_always_open_ao_dialog") && !onlyLocal){
			Display.getDefault().syncExec(new Runnable() {			
				@Override
				public void run() {
					DeleteActionOptionsDialog aod =	
						new DeleteActionOptionsDialog(Display.getDefault().getActiveShell(), options, multipleElements, contextPackage) ;
					status.setStatus(aod.open()) ;
					// A result of 6 cancels the whole scheduled run, not just this element.
					if (status.getStatus() == 6 && mainJob != null) {
						mainJob.cancel();
						return;
					}
				}
			}) ;
		} 
		
		return status;
	}

	private Job deleteElement(Element ele){
		return new EndevorElementJob(Messages.bind(Messages.DeleteElements_DeletingElement,
				ele.getFullName()), ele) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Project prj = ele.getProject();

				if(options == null){
					options = getOptionsFromPrefStore(prj);
				}

				// Each element job asks separately, so with the preference set the dialog appears
				// once per element.
				DialogStatus status = askForOptions(null);
				// Only a status of 0 deletes; any other status ends this job with OK and no
				// delete.
				if (status.getStatus() == 0) {
					EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client =	
							EndevorRestManager.getInstance().eleAPIResource(prj.getConnectionObject(), ele.getEnvironment().getName(),
									ele.getStage().getName(), ele.getSystem().getName(), ele.getSubsystem().getName(), 
									ele.getTypeName());

					// Without a REST client only this element's job is cancelled.
					if (client == null)
						return Status.CANCEL_STATUS;
					
					DeleteElementJob deleteJob = new DeleteElementJob(prj, ele, options, client);
					EndevorPluginJobManager.getInstance().scheduleRESTBlocking(deleteJob);

					EndevorStatus result = deleteJob.getEndevorResult();
					// handleError cancels mainJob for a single element, or for several elements
					// when the continue dialog returns 1.
					if (result == null || result.isError())
						return handleError(ele, Messages.DeleteElements_ActionName);

					// Marks success so scheduleActionJobs refreshes the affected projects.
					atLeastOneProcessed = true;
				}					

				return Status.OK_STATUS;
			}
		};
	}

	private void deleteElementsToPackage(Element ele){

		Project prj = ele.getProject();
		String contextPackage = prj.getContextPackage();

		if(options == null){
			options = getOptionsFromPrefStore(prj);
		}

		int status = 0;

		// The dialog is shown only before the first successful write; after that status stays 0.
		if(!atLeastOneProcessed){
			status = askForOptions(contextPackage).getStatus();	        	      
		}

		if(status == 1)
			return;

		DeleteSCL deleteSCL = new DeleteSCL(ele, options, true);
		// Append starts from the options, is cleared by status 10, then forced on by status 0 or
		// an earlier success: a first element with status 10 writes with append false, and the
		// next element, after that success and with no dialog, appends.
		boolean append = options.isAppend();
		
		if (status == 10)
			append = false;

		if(status == 0 || atLeastOneProcessed)
			append = true;

		Connection conn = prj.getConnectionObject();

		try {
			conn.getPackageList().writeToPackage(contextPackage, deleteSCL, append);
		} catch (IOException e1) {
			UIPlugin.logError(e1);
			// On a write failure atLeastOneProcessed is left unchanged, so the next element asks
			// for options again.
			UIPlugin.displayErrorMessage(Messages.DeleteElements_ActionName, ele.getFullName(), e1.getMessage());
			return;
		}
		atLeastOneProcessed = true;
	}
	
	private Job deleteLocalFilesAsJob() {
		
		// With no files the caller adds no extra job.
		if (fileList == null || fileList.isEmpty())
			return null;
		
		return new Job(Messages.DeleteElements_DeleteLocalFiles) {
			@Override 
			protected IStatus run(IProgressMonitor monitor) {
				final DialogStatus status = new DialogStatus();
				
				if (onlyLocal){
					Display.getDefault().syncExec(new Runnable() {			
						@Override
						public void run() {
							String title = Messages.DeleteElements_ConfirmDialogTitle;
							String message = Messages.DeleteElements_ConfirmDialogMessage;
				    		// Yes is button 0 and No, the default, is button 1; any result other
				    		// than 0, including closing the dialog, cancels the file deletion.
				    		MessageDialog dialog = new MessageDialog(activePage.getWorkbenchWindow().getShell(), title, null,
				    				message, MessageDialog.QUESTION, new String[] { "Yes",
							"No" }, 1);
				    		
				    		status.setStatus(dialog.open());							
						}
					}) ;
					
					if(status.getStatus() != 0)
						return Status.CANCEL_STATUS;
				}
				
				for(Iterator<IFile> fileIterator = fileList.iterator(); fileIterator.hasNext(); ){
					IFile file = fileIterator.next();
					monitor.setTaskName(Messages.bind(Messages.DeleteElements_DeletingLocalFile, file.getName()));
					try {
						// Each file is force-deleted and then dropped from TempFileManager; a
						// CoreException is logged and the loop goes on with the next file.
						file.delete(true, null);
						TempFileManager.getInstance().removeFile(file, true);
					} catch (CoreException ex) {
						UIPlugin.logError(ex.getMessage(), ex);
					}
				}
				
				return Status.OK_STATUS;
			}
		};
	}
	
	/**
	 * Fresh options get the project's default CCID and comment when a project is given, and the
	 * override-signout flag from preferences.
	 */
	private DeleteActionOptions getOptionsFromPrefStore(Project prj){

		DeleteActionOptions defOptions = new DeleteActionOptions();

		if(prj != null){
			defOptions.updateDefaultCcidComment(prj);
		}

		boolean bFlag = store.getBoolean("pref_ao_del_override_signout");
		defOptions.setOverrideSignout(bFlag);

		return defOptions;
	}
}
