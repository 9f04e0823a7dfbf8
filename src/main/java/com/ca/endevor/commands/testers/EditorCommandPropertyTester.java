/*
 * Evaluates editor properties when the receiver is a text selection. If the active editor's input
 * is an EndevorFileEditorInput, it looks up the owning Project by the file's project name and asks
 * TempFileManager whether the file has an edit element. isFileEdit reports that check.
 * searchProjectElement is true only when the project was found and its type is not 1. Any other
 * property gives false.
 */
package com.ca.endevor.commands.testers;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EditorCommandPropertyTester extends PropertyTester {

	@Override
	public final boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		Project p = null;
		boolean isFileEdit = false;
		
		// For any other receiver both flags keep their defaults, so every property evaluates to
		// false.
		if (receiver instanceof TextSelection){

			IWorkbenchWindow workWindow  = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			// Guards the window and page before the chain below fetches them again.
			if (workWindow == null || workWindow.getActivePage() == null){
				return false;
			}
			
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			
			if (editor != null && editor.getEditorInput() instanceof EndevorFileEditorInput){
				EndevorFileEditorInput endevorFile = (EndevorFileEditorInput)editor.getEditorInput();				
				IFile resource = endevorFile.getFile();			
				p = (Project)ProjectController.getInstance().getProject(resource.getProject().getName());
				
				if (TempFileManager.getInstance().getEditElement(resource) != null){
					isFileEdit = true;
				}
			}
		}

		switch(property){
		case "isFileEdit":
			return isFileEdit;
		case "searchProjectElement": 
			if (p == null){
				return false;
			}
			if (p.getProjectType() != 1){
				return true;
			}
			else{
				return false;
			}
		default:
				return false;
		}  		
	}

}
