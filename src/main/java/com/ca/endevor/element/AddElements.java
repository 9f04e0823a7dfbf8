/*
 * Adds selected elements to Endevor from their local workspace files, with one background job per
 * element. runAsJob builds the jobs. Each job waits for the project's prefetch job and any
 * conflicting element job, then calls addElement. addElement gathers options, may open the add
 * wizard, resolves the type and local file, checks markers, the mapper entry and sync state
 * through validateOutOfSync, then submits the add through TempFileManager. mergeType,
 * performAddAction and oveSignToAll are fields shared by all element jobs of one action instance,
 * so each job reads and resets them in a fixed order.
 */
package com.ca.endevor.element;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;
import com.ca.endevor.ui.dialogs.DialogStatus;
import com.ca.endevor.ui.dialogs.MergeChoicesDialog;
import com.ca.endevor.ui.wizards.AddElementWizard;
import com.ca.endevor.ui.wizards.ElementWizardDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Element Add action provider.
 * 
 * Upon execution of the action a job instance is created for each selected element, and
 * scheduled in the background. Each job will execute the Add as follows:
 * - read add information/wizard defaults from preferences
 * - show add options dialog (only if pref_ao_add_always_open_ao_dialog is true or system/subsystem are not known)
 * - run the add job
 * 
 */
public class AddElements extends ElementAction {

	/**
	 * Set by the second constructor; AFTER_MERGE marks the options as synchronize and skips the
	 * remote out-of-sync prompt in validateOutOfSync.
	 */
	private AddStyle addStyle = AddStyle.DEFAULT;
	/**
	 * Passed to each add wizard; runAsJob sets it back to false at the start of every run.
	 */
	private boolean yestoAll = false;
	/**
	 * Override-signout choice from the last confirmed wizard, copied into the options of each
	 * later element of the same action.
	 */
	private ActionOption.OveSignType oveSignToAll = ActionOption.OveSignType.NONE;
	/**
	 * Cleared by validateOutOfSync when a merge replaces the add; addElement sets it back to true
	 * before each validation.
	 */
	private boolean performAddAction  = true;
	/**
	 * Latest merge-dialog result. performMerge treats 0, 3 and 4 as merge choices, and 2 stops the
	 * add after a view refresh. 1 is the initial value and is restored after each merge comparison
	 * opens.
	 */
	private int mergeType = 1;	

	public AddElements(List<EndevorModelEntity> list) {
		super(list);
	}
	
	/**
	 * Chains to the list constructor first, then replaces the default style.
	 */
	public AddElements(List<EndevorModelEntity> list, AddStyle addStyle) {
		this(list);
		this.addStyle = addStyle;
	}
	
	@Override
	public Job runAsJob() {
		List<Job> jobList = new ArrayList<Job>(elementList.size());
		
		// collect the projects of the elements
		Set<Project> projectsToRefresh = new HashSet<Project>();
		setYestoAll(false);
		
		// Builds one add job per selected element and flags each element as processing in its
		// project before any job is scheduled.
		elementList.forEach( element -> {
					jobList.add(getAddJob(element));
					if ( element.getProject() != null ) {
						projectsToRefresh.add(element.getProject());
					}
					
					if ( element.getProject() != null ) {
						element.getProject().setProcessingForElement( element, "processingElement");
					}
				}
		);
		
		// Schedule the jobs using the main action job
		mainJob = scheduleActionJobs(jobList, true);
		
		return mainJob;
	}
	
	private Job getAddJob(BaseElement ele) {
		return new EndevorElementJob(Messages.bind(Messages.AddElements_JobTitle, ele.getFullName()),
						             ele) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				// Waits on the job named "ProcGroupPrefetchJob" plus the project name before doing
				// anything else.
				EndevorPluginJobManager.getInstance().waitForJob("ProcGroupPrefetchJob" + ele.getProject().getName(), monitor);
				
				// A cancel during that wait ends the job before any dialog opens.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				// Another job found for the same element is joined first; an interrupt only prints
				// the trace, and the add still proceeds.
				Job job = EndevorPluginJobManager.getInstance().findElementJob(ele);
				// Wait for other job to finish in case of conflict
				if (job != null) {
					monitor.setTaskName(Messages.bind(Messages.AddElements_WaitingForJob, job.getName()));
					try {
						job.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				return addElement(ele, monitor);
			}
		};
	}

	/**
	 * Returns CANCEL_STATUS on any early stop and the EndevorStatus from the sync check or the add
	 * when there is one. Otherwise it returns OK_STATUS, including when the wizard result is
	 * neither 0 nor 21.
	 */
	public IStatus addElement(BaseElement ele, IProgressMonitor monitor) {
		
		Project endevorProject = ele.getProject();
		
		final boolean multipleElements = (elementList != null && elementList.size() > 1);
		
		//get Add options, inferred by element project
		final AddActionOptions addOptions = getAddActionOptions(ele, endevorProject);

		// Display the add elements wizard.
		final DialogStatus status = new DialogStatus();
		// The wizard opens when the preference asks for it or when system or subsystem is still
		// null, as getAddActionOptions leaves them for wildcard project names; e.g. project system
		// "FIN*" means the user must choose.
		if (store.getBoolean("pref_ao_add_always_open_ao_dialog") || addOptions.getSystem() == null || addOptions.getSubsystem() == null ) {
	        // syncExec runs the wizard on the UI thread and blocks this job until it closes, so
	        // status is set before it is read below.
	        Display.getDefault().syncExec(new Runnable() {
	          public void run() {
	        	  AddElementWizard addElemWizard = new AddElementWizard(endevorProject, addOptions, ele, yestoAll, multipleElements, addStyle);
	        	  ElementWizardDialog dialog = new ElementWizardDialog(
	        			  Display.getDefault().getActiveShell(), addElemWizard, multipleElements);
	        	  status.setStatus(dialog.open());
	        	  if (status.getStatus() == 0) {
	        		  // Only a confirmed wizard updates the shared override-signout choice, which
	        		  // later elements pick up in getAddActionOptions.
	        		  oveSignToAll = addOptions.getOverrideSignoutForAll();
	        	  } // else job is canceled
	          }
	        });
		}

		// Result 21 also cancels the monitor, so the job ends as canceled.
		if (status.getStatus() == 21) {
			monitor.setCanceled(true);
			return Status.CANCEL_STATUS;
		}
		
		EndevorStatus tempStatus = null;
		
		if (status.getStatus() == 0 ){
			try {
				//get the element type from the add options
				Type type = null;
				
				// Project type 1 resolves the type through the connection using the options'
				// environment, stage and system; other projects look it up by name and stage.
				if (endevorProject.getProjectType() == 1) {
					
					Connection repo = endevorProject.getConnectionObject();
					//get type from endevor
					//then get extension from type
					
					type = repo.loadAndGetType(addOptions.getTypeName(), addOptions.getEnvironment(),
											 addOptions.getStage(), addOptions.getSystem());
				} else {
					// local project
					type = endevorProject.getType(addOptions.getTypeName(), addOptions.getStage(), 3);
				}
				
				// An unknown type stops the add without a message.
				if (type == null) {
					return Status.CANCEL_STATUS;
				}
				
				String extension = type.getExtension();
	
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot root = workspace.getRoot();
				IProject eclipseProject = root.getProject(endevorProject.getName());
				
				// The local file is the element name plus the type's extension, under the project
				// folder in the workspace location; e.g. element PROG1, extension cbl and project
				// P give workspace-location/P/PROG1.cbl.
				String name = addOptions.getElementName() + "." + extension;
				File path = new File(root.getLocation().toPortableString()+eclipseProject.getFullPath());
				File file = new File(path.getAbsolutePath() + File.separator + name);
				
				// Records the folder and file name in the options so the add reads from this file.
				addOptions.setFromLocalInfo(path.getAbsolutePath(), name);
				
				//verify if IFile exists. Temp native file should exist before IFile 
				
				if (!file.exists()){
					String message = Messages.bind(Messages.AddElements_ProblemsWithLocalResource, endevorProject.getName());
					UIPlugin.logError(Messages.bind(Messages.AddElements_LocalResourceNotExists, ele.getName()));
					return handleError(ele, Messages.AddElements_Add, message);
				}			
					
				IFile fileResource = FileUtils.getFileResource(file, eclipseProject, false);
				
				// The type's source length is stored as text. checkFile checks the file against it
				// with the truncate setting; a null hash is computed from the file further down.
				int sourceLength = Integer.parseInt(type.getBean().getSrcLgt());
				Integer hashCode = FileUtils.checkFile(fileResource, sourceLength, addOptions.getTruncateLines());
				
				//Validate if we can apply add operation, i.e. getTruncateLines rule
				if (!canBeAdded(fileResource, addOptions)) {
					return Status.CANCEL_STATUS;
				}
				
				//verify if the IFile mapper entry exists
				ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry(fileResource);	
								
				// Without a mapper entry for the file, the add stops after logging and showing an
				// error.
				if (entry == null) {	
					String message = Messages.bind(Messages.AddElements_ProblemsWithLocalResource, endevorProject.getName());
					UIPlugin.logError(Messages.bind(Messages.AddElements_MapperEntryNotExists, ele.getName()));
					UIPlugin.displayErrorMessage(Messages.AddElements_Add, ele.getName(), message);
					return Status.CANCEL_STATUS;
				}
												
				if (hashCode == null) {
					 hashCode = FileUtils.getFileHashCode(file);
				}
				
				// We add as update only if the existing mapping is not unsourced
				if (!entry.isUnsourced()) {
					// A sourced mapping turns the add into an update; project type 1 already sets
					// this in getAddActionOptions.
					addOptions.setDoUpdate(true);
				} 
				 
				// validate if element is out of sync when there was an entry found
				performAddAction = true;
				// A null result means the user declined, or a merge or refresh already ended this
				// element, so the job cancels.
				tempStatus = validateOutOfSync(entry, ele, status.getStatus());
				
				if (tempStatus == null) {
					return Status.CANCEL_STATUS;
				}
				
				// If we still need to perform the add
				if ((!entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED) && performMerge()) || performAddAction) {
					
					if ((elementList == null) || performMerge() || monitor != null ) {
						tempStatus = TempFileManager.getInstance().addToEndevorFromLocal(endevorProject, fileResource,
								 hashCode,
								 addOptions,
								 monitor);
					} else {
						
						//element list set, no merge and no monitor
						tempStatus = TempFileManager.getInstance().addToEndevorFromLocal(endevorProject, fileResource,
								 hashCode,
								 addOptions,
								 null);
					}
					
					// Updates the file's modification stamp after the add, with no progress
					// monitor.
					fileResource.touch(null);
					
					// if merge choice was made
					if (performMerge()) {
						// Opens the merge left pending by the remote out-of-sync dialog on the UI
						// thread, then restores mergeType to 1.
						Display.getDefault().syncExec(new Runnable() {
							
							@Override
							public void run() {
								IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								IWorkbenchPart wbp = win.getPartService().getActivePart();	
								
								EndevorCommands.compareElementOutOfSync(Arrays.asList(new EndevorModelEntity[] { ele }), 
															false, 
															mergeType, 
															wbp);
								
							}
						});
						mergeType = 1;
					}
				}
			} catch (IOException ex) {
				UIPlugin.logError(ex);
				return Status.CANCEL_STATUS;
			} catch (CoreException ex) {
				UIPlugin.logError(ex);
				return Status.CANCEL_STATUS;
			} finally {
				// Runs on every exit from the try, early returns included, saving the project's
				// file map.
				TempFileManager.getInstance().serializeProjectFileMap(1, endevorProject);
			}
		}
		
		if (tempStatus != null) {
			return tempStatus;
		}

		return Status.OK_STATUS;
		
	}
	
	/**
	 * Returns null to make addElement stop: when the user declines after the element is not found,
	 * after a local merge starts, or when mergeType is 2. Otherwise it returns the status from
	 * refreshing the element.
	 */
	private EndevorStatus validateOutOfSync(ListingMapperEntry entry, BaseElement ele, int status) {
		Project endevorProject = ele.getProject();
		
		// Check if the element still exists
		Element remoteEle = (Element) ele;
		// Refreshes the element from Endevor without a monitor; a null or error status is treated
		// as the element no longer existing.
		EndevorStatus endevorStatus = TempFileManager.getInstance().updateElement(remoteEle, endevorProject, null);
		// Only sourced entries prompt here; answer 1 ends the add, and other answers continue.
		if ((endevorStatus == null || endevorStatus.getSeverity() == EndevorStatus.ERROR ) && !entry.isUnsourced() ) {
			String errorMessage = Messages.bind(Messages.AddElements_ElementNotExists, ele.getName());
			final int errDialogStatus = UIPlugin.displayErrorMessageWithContinue(Messages.AddElements_List, ele.getName(), errorMessage);
			if ( errDialogStatus == 1 ) {
				return null;
			}
		}
		
		// check if local file is out of sync
		entry.updateIfSynchronized();
		
		// A sourced local file out of sync asks how to merge; a merge choice replaces the add with
		// a local comparison and returns null.
		if (entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED) && !entry.isUnsourced()) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MergeChoicesDialog mergeDialog = new MergeChoicesDialog( Display.getDefault().getActiveShell(), entry, false);
					mergeType = mergeDialog.open();
				}
			});
			
			if (performMerge()) {
								
				performAddAction = false;
				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						IWorkbenchPart wbp = win.getPartService().getActivePart();	
												
						ArrayList<EndevorModelEntity> elemList = new ArrayList<EndevorModelEntity>();
						BaseElement e = entry.getElement();
						elemList.add(e);
						
						EndevorCommands.compareElementLocal(elemList, 
															false, 
															mergeType, 
															wbp);
					}
				});
				
				// Reset mergeType
				mergeType = 1;
				return null;
			} 
		}
		
		// check if the remote element is out of sync
		
		if (remoteEle.getOutOfSyncElement() != null && status != 2 && addStyle != AddStyle.AFTER_MERGE) {
			
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MergeChoicesDialog mergeDialog = new MergeChoicesDialog( Display.getDefault().getActiveShell(), remoteEle, false, false);
					mergeType = mergeDialog.open();
				}
			});
			
			if (entry.isUnsourced() && performMerge()) {
						
				performAddAction = false;
				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						IWorkbenchPart wbp = win.getPartService().getActivePart();	
						
						EndevorCommands.compareElementOutOfSync(Arrays.asList(new EndevorModelEntity[] { remoteEle }), 
															false, 
															mergeType, 
															wbp);
					}
				});
				mergeType = 1;
			}
			
		} 
		
		// Result 2 from either dialog refreshes the project's views and stops this element.
		if (mergeType == 2) {
			endevorProject.refreshElementsInViews();
			return null;
		}
		
		return endevorStatus;
	}

	
	private void setYestoAll(boolean yestoAll) {
		this.yestoAll = yestoAll;
	}
	
	/**
	 * Merge choices are results 0, 3 and 4; e.g. 2 or the reset value 1 give false.
	 */
	private boolean performMerge() {
		if (mergeType == 0 ||
				mergeType == 4 ||
				mergeType == 3) {
			return true;
		}
		
		return false;
	}

	/**
	 * Builds fresh options for each element from its project, the element, preferences and the
	 * shared override-signout choice; the process group id is cleared.
	 */
	private AddActionOptions getAddActionOptions(BaseElement ele, Project endevorProject) {
		
		AddActionOptions addOptions = new AddActionOptions();
		addOptions.updateDefaultCcidComment(endevorProject);
		addOptions.setElementName(ele.getName());
		addOptions.setType(ele.getType());
		addOptions.setSynchronize(addStyle == AddStyle.AFTER_MERGE);
		addOptions.setFingerprint(ele.getFingerprint());
		
		//System and subsystem are inferred by element project
	
		if (endevorProject.getProjectType() == 1) {
			// Project type 1 always adds as an update and takes the environment from the project,
			// or from the element when the project environment holds a wildcard.
			addOptions.setDoUpdate(true);
			//environment, system and subsystem inferred by endevorProject.
			if (endevorProject.getEnvironmentName().contains("*")) {
				//wildcard set, get environment from element
				addOptions.setEnvironment(ele.getEnvironment().getName());
				// Stage is the sequence number of that environment's entry stage, as text.
				addOptions.setStage(ele.getEnvironment().findEntryStage().getSequenceNumberAsString());
			} else {
				addOptions.setEnvironment(endevorProject.getEnvironmentName());
				Connection repo = endevorProject.getConnectionObject();
				Environment env = repo.findEnvironment(endevorProject.getEnvironmentName());
				addOptions.setStage(env.findEntryStage().getSequenceNumberAsString());
			}
			// Wildcard system or subsystem names stay unset, which forces the wizard in
			// addElement.
			if (!endevorProject.getSystemName().contains("*")) {
				addOptions.setSystem(endevorProject.getSystemName());
			}
			if (!endevorProject.getSubsystemName().contains("*")) {
				addOptions.setSubsystem(endevorProject.getSubsystemName());
			}
		} else {
			//it is a local project, use last known endevor environment, system and subsystem			
			addOptions.setSystem(ele.getSystem().getName());
			addOptions.setSubsystem(ele.getSubsystem().getName());
			addOptions.setEnvironment(ele.getEnvironment().getName());	
			addOptions.setStage(endevorProject.getEntryStage());
		}
		
		addOptions.setGenerateAfterAdd(store.getBoolean("pref_ao_add_generate_afterwards"));
		addOptions.setOverrideSignout(store.getBoolean("pref_ao_add_override_signout"));
		addOptions.setOverrideSignoutForAll(oveSignToAll);
		addOptions.setProcessGroupId(null);
		return addOptions;
	}
	
	/**
	 * Validate if this file can be added. If exceeds length is not checked for truncate then we let
	 * user take this decision
	 * @param fileResource
	 * @param addOptions
	 * @throws CoreException
	 */
	public static boolean canBeAdded(IFile fileResource, AddActionOptions addOptions) throws CoreException {
		// Highest problem-marker severity on this file alone, with subtypes excluded; with no
		// markers it is -1, so neither branch below fires.
		int severity = fileResource.findMaxProblemSeverity(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		// Prompts on errors unless truncateLines is 1, or on a warning when truncateLines is 2;
		// e.g. truncateLines 0 with only a warning adds without asking.
		if ((severity == IMarker.SEVERITY_ERROR && addOptions.getTruncateLines() != 1) ||
				(addOptions.getTruncateLines() == 2 && severity == IMarker.SEVERITY_WARNING)) {
			// Starts at 1, so anything but an explicit 0 from the dialog refuses the add.
			final DialogStatus dialogResult = new DialogStatus (1);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String dialogTitle = Messages.AddElements_ExceededSourceLengthTitle;
					String dialogMessage = Messages.bind(Messages.AddElements_ExceededSourceLengthMessage, 
														 addOptions.getTypeName() ) 
														+ "\n" + com.ca.endevor.ui.Messages.UIPlugin_ContinueQuestion;
					BasicMessageDialog dialog = new BasicMessageDialog(1, dialogTitle, dialogMessage, false);
					dialogResult.setStatus(dialog.open());
				}
			});
			if (dialogResult.getStatus() == 0) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
}
