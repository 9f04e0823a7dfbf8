/*
 * Retrieves a list of selected Endevor elements into local project files as a progress-reporting
 * runnable, then saves the file map of each project involved. run walks the list, skips entries
 * that are not BaseElement, stores each element's project in the shared project field and a
 * touched set, and calls addElement, which relies on that field being set first. addElement
 * refuses an element whose local file already exists and retrieves the rest. It then adds the
 * retrieved file to the project, or not, according to a stored preference or a yes/no dialog with
 * a remember toggle.
 */
package com.ca.endevor.element;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public class AddProjectElements implements IRunnableWithProgress {

	/**
	 * The caller's list, which is only read; its size also decides whether an add error offers a
	 * way to continue.
	 */
	private List<EndevorModelEntity> elementList;
	private Project project = null;
	/**
	 * Written on the UI thread and read on this worker thread; it stays a field, so it keeps the
	 * last dialog from earlier elements.
	 */
	private MessageDialogWithToggle messageDialog = null;

	/**
	 * Constructor for AddProjectElements.
	 * @param list
	 */
	public AddProjectElements (List<EndevorModelEntity> list) {
		elementList = list; 						
	}
	
	/**
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		Object obj;
		Iterator<EndevorModelEntity> iterator = elementList.iterator();
		Set<Project> touchedProjects = new LinkedHashSet<Project>();
		// One unit of work per list entry, ticked only for BaseElement entries, so the bar may not
		// reach its end when other entities are present.
		monitor.beginTask(Messages.AddProjectElements_AddingToProject, elementList.size());
		
		// Cancellation is checked before each element; addElement can also set it when the user
		// chooses to stop after an error.
		while(iterator.hasNext() && !monitor.isCanceled()) {
			obj = iterator.next();
			if (obj instanceof BaseElement) {
				BaseElement ele = (BaseElement) obj;
				
				// Overwritten on every element; each distinct project is remembered for
				// serialization.
				project = ele.getProject();
				touchedProjects.add(project);
				addElement(ele, monitor);
				monitor.worked(1);			
			}
		}
		// no file has been added
		if (project == null) {
			return;
		}
		// The set keeps first-seen order and drops repeats, so each project is serialized one
		// time, in the order its first element was processed, even after a cancel.
		for (Project touched : touchedProjects) {
			Project projectToSerialize = touched;
			// project type 2 is serialized through its original search project
			if (touched.getProjectType() == 2) {
				projectToSerialize = (Project) ProjectController.getInstance().getProject(touched.getOriginalSearchProjectName());
			}
			TempFileManager.getInstance().serializeProjectFileMap(1, projectToSerialize);
		}
	}

	private void addElement(BaseElement ele, IProgressMonitor monitor) {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
				
		monitor.subTask(Messages.bind(Messages.AddProjectElements_RetrievingElement, ele.getName()));

		// The local name is the element name plus the extension the project maps for the element
		// type at its stage sequence, e.g. PAYROLL with extension cbl gives PAYROLL.cbl.
		String fileName = ele.getName() + "." + project.getTypeExtension(ele.getTypeName(), ele.getStage().getSequenceNumberAsString());
		IFile fileResource = TempFileManager.getInstance().getFile(1, fileName, project);
		// A non-null lookup means a file with this name is already registered under type 1 for the
		// project; syncExec blocks this worker until the error dialog is closed.
		if (fileResource != null) {
			Display.getDefault().syncExec(new Runnable() {
				 public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.AddProjectElements_LocalFileExistsInProject, 
							                Messages.bind(Messages.AddProjectElements_ElementCouldNotBeAdded, project.getName()));
				}
			});
			//since the file already exists then just return
			return;
		 }
		
		
		// updating the generic element's data
		if (ele instanceof Element && ele.isGeneric()) {
			// For generic elements this update runs before retrieval, and runs again below when
			// the file is added.
			TempFileManager.getInstance().updateElement((Element)ele, project, monitor);
		}
		
		monitor.subTask(Messages.bind(Messages.AddProjectElements_RetrievingElement, ele.getFullName()));
		// creating a new RetrieveAndOpenElements operation
		RetrieveAndOpenElements openElement = new RetrieveAndOpenElements(8);
		IStatus retrieveStatus = openElement.retrieveElement(ele, null, monitor, true);
		
		// A cancel during retrieval skips the add even when the retrieve succeeded.
		if (monitor.isCanceled()) {
			return;
		}
		else{
			if(retrieveStatus.isOK()){
				fileResource = openElement.getSingleRetrievedFile();
				
				
				// 0: ask the user, 1: always add, 2: never add
				int preferenceSelection = store.getInt("pref_ao_addtoproj_add_afterwards");
				if(preferenceSelection == 0){
					// syncExec makes this thread wait for the user's answer, so messageDialog is
					// set before it is read below.
					Display.getDefault().syncExec(new Runnable() {
						 public void run() {
							messageDialog	= MessageDialogWithToggle.openYesNoQuestion(Display.getDefault().getActiveShell(), 
									Messages.AddProjectElements_AddRetrievedElementTitle, 
									Messages.AddProjectElements_AddRetrievedElementMessage,
									Messages.AddProjectElements_RememberDecision, false, null, null);
						}
					});
					
					// With the toggle on, Yes (code 2) stores 1 and No (code 3) stores 2, so later
					// elements skip the dialog.
					if(messageDialog.getToggleState()){
						//remember yes to all
						if(messageDialog.getReturnCode() == 2){
							store.setValue("pref_ao_addtoproj_add_afterwards" , 1);
						}
						//remember no to all
						if(messageDialog.getReturnCode() == 3){
							store.setValue("pref_ao_addtoproj_add_afterwards", 2);
						}
					}
				}
				
				// The add runs on a Yes answer or a stored 1; a No or a stored 2 leaves the
				// retrieved file unadded.
				if((messageDialog!=null && messageDialog.getReturnCode() == 2) || (preferenceSelection == 1) ){
					// updating the element's data
					if (ele instanceof Element) {
						TempFileManager.getInstance().updateElement((Element)ele, project, monitor);
					}
					
					AddElements addElements = new AddElements(null);
					// The retrieved file is looked up under type 1 to get the project-side element
					// that AddElements adds.
					BaseElement projectElement = TempFileManager.getInstance().getElement(1, fileResource);
					IStatus tempStatus = addElements.addElement(projectElement, monitor);
					// A null status or any severity below ERROR is treated as success.
					if (tempStatus != null) {
						if (tempStatus.getSeverity() == IStatus.ERROR) {
							// With several elements the error dialog lets the user continue or
							// stop; a single element only shows the error.
							if (elementList.size() > 1) {
								int status = UIPlugin.displayErrorMessageWithContinue(Messages.AddProjectElements_Add, ele.getName(), null);
								// 1 stops processing the remaining elements
								if (status == 1) {
									monitor.setCanceled(true);
								}
							}
							else {
								UIPlugin.displayErrorMessage(Messages.AddProjectElements_Add, ele.getName(), null);
							}
						}
					}
				}	
			}
		}
	}

}
