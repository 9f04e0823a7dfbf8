/*
 * Static entry points that turn a workbench selection into an element operation by building a
 * command object and running it in one of two ways. Commands that must block pass an
 * IRunnableWithProgress to runCommand, which shows a cancellable progress dialog on the part's
 * shell and logs any failure. The others call runAsJob on the action so the work runs in the
 * background and needs no workbench part. Many entry points return early on an empty list, so no
 * dialog or job starts for nothing. The ACM query methods send ACM components and plain elements
 * separately to the shared ACMViewController instance.
 */
package com.ca.endevor.commands;

import com.ca.endevor.element.AddElements;
import com.ca.endevor.element.AddProjectElements;
import com.ca.endevor.element.BrowseElement;
import com.ca.endevor.element.CompareAndMergeElements;
import com.ca.endevor.element.CreateElement;
import com.ca.endevor.element.DeleteElements;
import com.ca.endevor.element.DeleteProjects;
import com.ca.endevor.element.GenerateElements;
import com.ca.endevor.element.GetACMComponentInfo;
import com.ca.endevor.element.GetSummary;
import com.ca.endevor.element.ListComponents;
import com.ca.endevor.element.MoveElements;
import com.ca.endevor.element.PreloadTypeAndPGrp;
import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.element.RetrieveAndOpenElements;
import com.ca.endevor.element.RetrieveElementsToMF;
import com.ca.endevor.element.RevertElements;
import com.ca.endevor.element.SigninElements;
import com.ca.endevor.element.UpdateElementsStatuses;
import com.ca.endevor.element.ViewElements;
import com.ca.endevor.element.ViewListings;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class EndevorCommands {
	
	/**
	 * A private constructor keeps the class to its static methods.
	 */
	private EndevorCommands(){}
	
	
	public final static void listListings(IWorkbenchPart wbp){
		// With no active page there is nowhere to show listings, so the command is dropped
		// silently.
		IWorkbenchPage activePage = wbp.getSite().getWorkbenchWindow().getActivePage();
	    if (activePage == null){
	    	return;
	    } 
		// The cast assumes the part's selection provider is a Viewer; any other provider throws
		// ClassCastException here.
		Viewer view = (Viewer)wbp.getSite().getSelectionProvider();
		runCommand(new ViewListings(view, activePage), wbp);
	}
	
	public final static void listComponents(IWorkbenchPart wbp, List<EndevorModelEntity> entityList){
		ListComponents runnable = new ListComponents(entityList);
		runCommand(runnable, wbp);
	}
	
	public final static void listSummary(IWorkbenchPart wbp, ArrayList<EndevorModelEntity> endevorEntityList, int summaryType){	
		GetSummary runnable = new GetSummary(endevorEntityList, summaryType);
		runCommand(runnable, wbp);
	}
	
	public final static void browseElement(IWorkbenchPart wbp, List<EndevorModelEntity> elementList, int browseType){
		BrowseElement runnable = new BrowseElement(elementList, browseType);
		runCommand(runnable, wbp);
	}
	

	public final static void retrieveLocal(ArrayList<EndevorModelEntity> elementList, int retrieveFlag){

		if (elementList.isEmpty()){
			return;
		}

		// This runs as a background job rather than through runCommand, which is why no workbench
		// part is needed.
		RetrieveAndOpenElements retrieveElements = new RetrieveAndOpenElements(elementList, retrieveFlag);
		retrieveElements.runAsJob();
	}

	
	public final static void openElement(IWorkbenchPart wbp, ArrayList<IFile> fileList, int retrieveFlag){

		if (fileList.isEmpty()){
			return;
		}

		RetrieveAndOpenElements retrieveElements = new RetrieveAndOpenElements(fileList, retrieveFlag);
		// The same action class as retrieveLocal, but built from files and run in the blocking
		// progress dialog through getRunnableForFiles instead of as a job.
		runCommand(retrieveElements.getRunnableForFiles(), wbp);
	}
	
	public final static void compareElementLocal(List<EndevorModelEntity> elementList, boolean preMergeCheck,
			int mergeType, IWorkbenchPart wbp){
		// The two compare entry points differ only in this second argument: 0 here and 1 in
		// compareElementOutOfSync.
		runCommand(new CompareAndMergeElements(elementList, 0, preMergeCheck, mergeType), wbp);
	}
	
	
	public final static void compareElementOutOfSync(List<EndevorModelEntity> elementList, boolean preMergeCheck,
			int mergeType, IWorkbenchPart wbp){
		runCommand(new CompareAndMergeElements(elementList, 1, preMergeCheck, mergeType), wbp);
	}
	
	public final static void deleteElements(IWorkbenchPart wbp, List<EndevorModelEntity> elementList,
			List<IFile> fileList, List<IProject> projectList, boolean toPackage){
		
		// Projects are deleted only after the user confirms, but elements and files in the same
		// call are handled whatever the answer. elementList must be non-null because its size is
		// read unguarded, while fileList and projectList may be null.
		if (projectList != null && projectList.size() > 0){
			boolean deleteConfirmed = MessageDialog.openConfirm(
					Display.getDefault().getActiveShell(), Messages.ElementActionHandler_DeleteTitle,
					Messages.ElementActionHandler_DeleteMessage);
			if (deleteConfirmed){
				runCommand(new DeleteProjects(projectList), wbp);
			}
		}
		if (elementList.size() > 0 || (fileList != null && fileList.size() > 0)){
			DeleteElements deleteAction = new DeleteElements(elementList, fileList);
			// Package mode blocks in the progress dialog; otherwise the delete runs as a
			// background job.
			if (toPackage){
				runCommand(deleteAction.getPackageRunnable(), wbp);
			}
			else{
				deleteAction.runAsJob();
			}
		}
			
	}
	
	public final static void generateElement(IWorkbenchPart wbp, List<EndevorModelEntity> elementList, boolean toPackage){
				
		if (elementList.size() <= 0){
			return;
		}
		
		PreloadTypeAndPGrp preloadAction = new PreloadTypeAndPGrp(elementList);
		GenerateElements generateAction = new GenerateElements(elementList);
		
		// The preload must finish before generation starts. In package mode the two dialogs run
		// one after the other, because runCommand returns only when its dialog is done. In job
		// mode the generate job is started from the callback handed to the preload job, not
		// alongside it.
		if (toPackage){
			runCommand(preloadAction.getRunnable(), wbp);
			runCommand(generateAction.getPackageRunnable(), wbp);
		}
		else{
			preloadAction.runAsJob(job -> generateAction.runAsJob());
		}
		
	}
	
	
	public final static void moveElements(IWorkbenchPart wbp, List<EndevorModelEntity> elementList, boolean toPackage){
		if (elementList.size() <= 0){
			return;
		}
		
		MoveElements moveAction = new MoveElements(elementList);
		if (toPackage){
			runCommand(moveAction.getPackageRunnable(), wbp);
		}
		else{
			moveAction.runAsJob();
		}
		
	}
	
	
	public final static void addToProject(IWorkbenchPart wbp, List<EndevorModelEntity> elementList){
		if (elementList.size() <= 0){
			return;
		}		
		runCommand(new AddProjectElements(elementList), wbp);
	}
	
	public final static void retrieveToMainframe(ArrayList<EndevorModelEntity> elementList){
		
		if (elementList.size() <= 0){
			return;
		}		
		
		RetrieveElementsToMF retrieveToMFAction = new RetrieveElementsToMF(elementList);
		retrieveToMFAction.runAsJob();		
	}

	public final static void add(ArrayList<EndevorModelEntity> elementList) {

		if (elementList.isEmpty()){
			return;
		}

		AddElements addElements = new AddElements(elementList);
		addElements.runAsJob();
	}
	
	public final static void viewElement(IWorkbenchPart wbp, List<EndevorModelEntity> endevorEntityList){		
		runCommand(new ViewElements(endevorEntityList), wbp);
	}
	
	public final static void signIn(ArrayList<EndevorModelEntity> elementList){
		
		if (elementList.isEmpty()){
			return;
		}
		
		SigninElements signinElements = new SigninElements(elementList);
		signinElements.runAsJob();
	}
	

	public final static void updateElementStatuses(List<IProject> projectList){

		if (projectList.isEmpty()){
			return;
		}

		// Only the first project in the list is refreshed. The job gets LONG priority and is
		// scheduled through the plugin's job manager rather than through runAsJob.
		UpdateElementsStatuses updateJob = new UpdateElementsStatuses((Project)projectList.get(0));
		updateJob.setPriority(Job.LONG);
		EndevorPluginJobManager.getInstance().schedule(updateJob);
	}
	

	public final static void createElement(List<IProject> projectList, Set<RemoteMapperEntry> optionList, AddStyle addStyle){
		
		// Exactly one project is required; an empty list or a list of two or more does nothing.
		if (projectList.isEmpty() || projectList.size() > 1){
			return;
		}
		
		// The option set is copied into a list, so entries come in the set's iteration order.
		CreateElement createElement = new CreateElement(new ArrayList<>(optionList), (Project)projectList.get(0), addStyle);
		createElement.runAsJob();
		
	}
	
	public final static void revertElement(IWorkbenchPart wbp, ArrayList<EndevorModelEntity> elementList){
		runCommand(new RevertElements(elementList), wbp);

	}
	
	public final static void executeRefreshAcmDataCommand(List<IProject> projectList, List<EndevorModelEntity> entityList){
		GetACMComponentInfo getACMInfo = new GetACMComponentInfo(entityList, projectList, 1);
		getACMInfo.runAsJob(null, false);
	}	
	
	public final static void acmElementsUsingQuery(List<EndevorModelEntity> entityList){
		if (entityList.isEmpty()){
			return;
		}		
		List<Element> eleList = new ArrayList<Element>();
		// Each ACM component is queried at once, with a callback that expands the result in the
		// ACM view. Elements are only collected here and queried together after the loop.
		entityList.forEach(entity -> {
			if (entity instanceof ACMComponent){
				ACMViewController.getInstance().listElementsUsing((ACMComponent)entity, new ListACMActionOptions(), 
						component -> ACMViewController.getInstance().expandComponentInACMView(component));
				
			}
			 if (entity instanceof Element){
				 eleList.add((Element)entity);
			 }			
		});
        
        if (!eleList.isEmpty()){
        	 // The view is cleared before the element query. A single element uses the
        	 // single-element overload with false; two or more use the list overload with true.
        	 ACMViewController.getInstance().clearComponents(false);
        	 if (eleList.size() == 1){
        		 ACMViewController.getInstance().listElementsUsing(eleList.get(0), new ListACMActionOptions(), false);
        	 }
        	 else{
        		 ACMViewController.getInstance().listElementsUsing(eleList, new ListACMActionOptions(), true);
        	 }
        }
	}

	public final static void acmComponentsQuery(List<EndevorModelEntity> entityList){
		if (entityList.isEmpty()){
			return;
		}		
		List<Element> eleList = new ArrayList<Element>();
		// Same routing as acmElementsUsingQuery, but it lists components instead of the elements
		// using them.
		entityList.forEach(entity -> {
			if (entity instanceof ACMComponent){
				ACMViewController.getInstance().listComponents((ACMComponent)entity, new ListACMActionOptions(), 
						component -> ACMViewController.getInstance().expandComponentInACMView(component));
				
			}
			 if (entity instanceof Element){
				 eleList.add((Element)entity);
			 }			
		});
        if (!eleList.isEmpty()){
        	 ACMViewController.getInstance().clearComponents(false);
        	 if (eleList.size() == 1){
        		 ACMViewController.getInstance().listComponents(eleList.get(0), new ListACMActionOptions(), false);
        	 }
        	 else{
        		 ACMViewController.getInstance().listComponents(eleList, new ListACMActionOptions(), true);
        	 }
        }
	}

	public final static void acmBrowseMemberDsn(List<EndevorModelEntity> entityList) {
	    // Unlike the other ACM methods, this one accepts a null list. It looks only at the first
	    // entity, and only member components (not element components) change the directory in the
	    // ESE view.
	    if (entityList != null && !entityList.isEmpty()) {
	        EndevorModelEntity entity = entityList.get(0);
	        if (entity instanceof ACMComponent) {
	            ACMComponent comp = (ACMComponent)entity;
                if (!comp.isElementComponent()){
                    ACMViewController.getInstance().changeDirectoryInESEView(comp);
                }
	        }	        
	    }
	}
	
	private static void runCommand(IRunnableWithProgress runnable, IWorkbenchPart wbp){
		
		// wbp must be non-null, since its site supplies the dialog's shell.
		Shell shell = wbp.getSite().getShell();
		ProgressMonitorDialog dialog =  new ProgressMonitorDialog(shell);
		
		try {
			// The first true runs the runnable off the UI thread and the second makes it
			// cancellable; the call still blocks until the runnable ends.
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException ex) {
			// Failures and cancellations are only logged, so callers never learn whether the
			// command succeeded.
			UIPlugin.logError(ex);
		}
		catch(InterruptedException ex){
			UIPlugin.logError(ex);
		}
	}
	
}
