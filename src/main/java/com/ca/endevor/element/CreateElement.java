/*
 * Adds new Endevor elements chosen in an add-element wizard. runAsJob first opens the wizard on
 * the UI thread through askForActionOptions, then builds one project job per returned option set,
 * in the order given by TypeSequenceOrderedSet, and each job calls createElement. For a local
 * source, createElement creates or reuses a file in the project folder, registers it with
 * TempFileManager, checks it and may add it to Endevor from that file. For a data set or USS
 * source, it may add the element from the mainframe and then retrieve it. The status, ccid and
 * comment fields are shared by every call on one instance, and the wizard can replace
 * endevorProject before any job runs.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.TypeSequenceOrderedSet;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.EndevorProjectJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;
import com.ca.endevor.ui.wizards.AddElementWizard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class CreateElement {

	private Project endevorProject = null ;
	private String ccid = null;
	private String comment = null;
	/**
	 * Holds the result of whichever dialog ran last; it is written inside syncExec runnables on
	 * the UI thread and read on the calling thread once syncExec returns.
	 */
	private int 			status = 0;
	private List<?> createList;
	private AddStyle addStyle;
	/**
	 * Set to this by the no-argument constructor, which the other constructors chain to, so every
	 * scheduled job calls createElement on this same instance and shares its fields.
	 */
	private CreateElement createInstance;

	public CreateElement(){
		this.createInstance = this;
	}
	
	public CreateElement(Project project) {
		this();
		endevorProject 			= project;
		// With no selection list, the wizard is created with a null createList.
		createList = null;
	}
	
	public CreateElement(List<?> createList, Project project, AddStyle addStyle) {
		this(project);
		this.createList = createList;
		this.addStyle = addStyle;
	}
	
	public void runAsJob(){

		// A null result means the wizard was cancelled, and no job is scheduled.
		final List<AddActionOptions> addOptionsList = askForActionOptions();
		
		if(addOptionsList == null) {
			return;
		}

		List<Job> jobList = new ArrayList<>(addOptionsList.size());
		
		// Jobs are built in the iteration order of the returned set, so elements are added in
		// type-sequence order rather than in the order of the wizard's list.
		final Set<AddActionOptions> orderedSet = orderByTypeSequence(addOptionsList);
		for (final AddActionOptions addOptions : orderedSet) {
			Job createJob = new EndevorProjectJob(endevorProject.getName(), endevorProject) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					
					// Failures inside createElement are shown or logged there and not reported
					// back, so the job returns OK unless the monitor was cancelled.
					createInstance.createElement(addOptions,  monitor);
					
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					
					return Status.OK_STATUS;
				}
			};
			
			jobList.add(createJob);
		}
		
		EndevorPluginJobManager.getInstance().schedule(jobList.toArray(new Job[jobList.size()]), true, null, false, null);
	}
	
	private Set<AddActionOptions> orderByTypeSequence(List<AddActionOptions> addOptionsList) {
		final TypeSequenceOrderedSet<AddActionOptions> orderedList = new TypeSequenceOrderedSet<>();
		addOptionsList.stream().forEach(option -> orderedList.add(option));
		
		return orderedList.getOrderedSet();
	}
	
	private List<AddActionOptions> askForActionOptions(){
		final AddElementWizard addElemWizard = new AddElementWizard(endevorProject, createList, addStyle);
		// syncExec blocks until the wizard closes, so status holds its result before it is tested
		// below.
		Display.getDefault().syncExec(new Runnable() {			
			@Override
			public void run() {
		        WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), addElemWizard);
		        status = dialog.open();
			}
		});
		
		// Any result other than CANCEL, such as OK, goes on to read the options.
		if(status == WizardDialog.CANCEL) {
			return null;
		}
		
		// The wizard may hand back a different project, and every job created afterwards names
		// itself after that project and uses it.
		endevorProject = addElemWizard.getProject();
		
		return addElemWizard.getOptionList();
	}
	
	// /////////////////////////////////////////////////////////////////////
	//
	// Method  : CreateElement::createElement
	//
	// Purpose : Create an element from the given add options
	//
	// Returns : void
	//
	// /////////////////////////////////////////////////////////////////////
	public void createElement(AddActionOptions addOptions, IProgressMonitor monitor) {
		// ccid and comment are fields; each call sets them from its own add options.
		if (addOptions.isOverrideCCID()) {
			ccid = addOptions.getCcid();
			comment = addOptions.getComment();
		} else {
			ccid = null;
			comment = null;
		}
		try {
			
			Type type = addOptions.getType();
			if(type == null) {
				return;
			}
			
		    // For example, element name PAYROLL with type extension cbl gives the local file name
		    // PAYROLL.cbl.
		    String extension = type.getExtension();
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			IProject eclipseProject = root.getProject(endevorProject.getName());
			String name = addOptions.getElementName() + "." + extension;
			// The project folder on disk is the workspace root location followed by the project's
			// full path.
			File path = new File(root.getLocation().toPortableString() + eclipseProject.getFullPath());
			
			// An existing directory is used as is; otherwise mkdir, which creates only the last
			// folder level, must succeed or the method returns without adding anything.
			if (path.exists() && path.isDirectory()){
				
			} else if (!path.mkdir())
				return;
			
			Integer hashCode = null;
			IFile fileResource = null;
			
			if(!addOptions.isFromDSN() && !addOptions.isFromUSS()) {
				File file = new File(path.getAbsolutePath() + File.separator + name);
				// An existing local file with the same name leads to a question dialog before it
				// is reused.
				if (file.exists()) {
					
					final String title = Messages.CreateElement_ResourceExistsTitle ;
					final String text = Messages.CreateElement_ResourceExistsMessage ;
					
					Display.getDefault().syncExec(new Runnable() {			
						@Override
						public void run() {
							BasicMessageDialog aod = new BasicMessageDialog(3, title, text, false) ;
							status = aod.open() ;
						}
					}) ;
					
					// A dialog result of 1 abandons this add; any other result reuses the tracked
					// resource and clears its content before the new data goes in.
					if( status == 1 ) {
						return;
					} 
					
					fileResource = 
							TempFileManager.getInstance().getFile(1, name, endevorProject);
					FileUtils.clearResource(fileResource, monitor);
				} else if (file.createNewFile()) {
					fileResource = FileUtils.getFileResource(file, eclipseProject, false);
				}
				
				// The source file is copied only when a from-path is given, and it is formed as
				// path plus separator plus from-file name.
				if(addOptions.getFromFilePath() != null && !addOptions.getFromFilePath().isEmpty()){
					File sourceFile = new File(addOptions.getFromFilePath() + 
							File.separator + addOptions.getFromFileName());
					if(sourceFile != null)
						FileUtils.copyFile(sourceFile, file);
				}
					
				// Records the project folder and file name on the options so the later add to
				// Endevor reads from that local file.
				addOptions.setFromLocalInfo(path.getAbsolutePath(), name);
				Connection conn = endevorProject.getConnectionObject();
				// The entry stage is parsed as an integer; a NumberFormatException is not among
				// the exceptions this method catches.
				Stage stg = conn.findStage(endevorProject.getEnvironmentName(), Integer.parseInt(endevorProject.getEntryStage()));
				Element element = addOptions.getNewElement(type.getName(), endevorProject, stg);
				
				// Add the file to internal temp
				if ( ccid == null )
					TempFileManager.getInstance().addFile(1, fileResource, element, endevorProject);
				else 
					TempFileManager.getInstance().addFile(1, fileResource, element, endevorProject, ccid, comment);
				
				// Find the source length
				int sourceLength = Integer.parseInt(type.getBean().getSrcLgt());
				// The type's source length is the line length checked against, and the returned
				// hash code is later passed to addToEndevorFromLocal.
				hashCode = FileUtils.checkFile(fileResource, sourceLength, addOptions.getTruncateLines());
				//check if file name and data in edit options are valid
				if(!AddElements.canBeAdded(fileResource, addOptions)) {
					return;
				}
			}
			
			EndevorStatus tempStatus = null;
			
			// Add the element/upload file data into Endevor
			//local file
			if(!addOptions.isFromDSN() && !addOptions.isFromUSS()){
				if(addOptions.isAddToEndevor()){
					tempStatus = TempFileManager.getInstance().addToEndevorFromLocal(endevorProject, fileResource,
							hashCode, addOptions, monitor);
					
					// A null or ERROR status shows an error naming the element and returns before
					// the resource is touched.
					if(tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR){
						UIPlugin.displayErrorMessage(Messages.CreateElement_Add, addOptions.getElementName(), null);
						return;
					}
				}
				
				// Touching the resource marks it as changed, so workspace listeners see the new
				// content.
				fileResource.touch(null);
				
				fileResource.touch(null);
			}else{
				//data set or USS file
				Stage stg= endevorProject.getConnectionObject().findStage(endevorProject.getEnvironmentName(),
						Integer.parseInt(endevorProject.getEntryStage()));
				// Only this branch builds the element here; the local branch built it earlier to
				// register the file.
				Element element = addOptions.getNewElement(type.getName(), endevorProject, stg);
				if(addOptions.isAddToEndevor()){
					tempStatus = TempFileManager.getInstance().addToEndevorFromMF(endevorProject, element, addOptions, monitor);
					//if the add failed skip the rest of the job
					if(tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR){
						UIPlugin.displayErrorMessage(Messages.CreateElement_Add, addOptions.getElementName(), null);
						return;
					}
				}

				// Retrieval happens only after a successful add, or when no add was requested.
				if (addOptions.isRetrieveToLocal()) {
										
					monitor.beginTask(Messages.CreateElement_RetrievingElement, 1) ;
					
					RetrieveAndOpenElements openElement = new RetrieveAndOpenElements(2) ;
					openElement.retrieveElement(element, null, monitor, false) ;
				}
			}
			
		} catch (IOException e) {
			// I/O and workspace errors are only logged, so the calling job still finishes with OK
			// status.
			UIPlugin.logError(e) ;
		} catch (CoreException e) {
			UIPlugin.logError(e) ;
		}		
	}
}
