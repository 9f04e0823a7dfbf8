/*
 * Supplies a JFace tree viewer with the project tree and keeps it current by listening to the
 * ProjectController, the job manager and each Project for events. Children and parents come
 * straight from IEndevorTreeNode objects. inputChanged stores the viewer that propertyChange later
 * refreshes or hands to processing indication. The constructor registers the listeners and dispose
 * removes the same set. Static refresh overloads resolve a project and schedule a
 * ProjectRetrieveJob unless the job manager already finds one for that project, with an optional
 * callback passed to the job manager.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ProjectRetrieveJob;
import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ProjectTreeViewContentProvider implements ITreeContentProvider,PropertyChangeListener{
	
	private static final Logger LOGGER =LogManager.getLogger(ProjectTreeViewContentProvider.class);

	/**
	 * Stays null until inputChanged runs; every refresh and indication branch in propertyChange
	 * reads it.
	 */
	private TreeViewer viewer = null;
	

	public ProjectTreeViewContentProvider() {
		ProjectController.getInstance().addPropertyChangeListener(this);
		EndevorPluginJobManager.getInstance().addPropertyChangeListener(this);
		// Projects present at construction get both listeners here. Projects added later
		// through a "Project" event get them in propertyChange.
		Iterator<IProject> iter = ProjectController.getInstance().getIterator();
		while (iter.hasNext()) {
			// Each IProject from the controller is cast to Project to get the per-property
			// listener methods, so any other IProject implementation here would raise
			// ClassCastException.
			Project p = (Project) iter.next();
			p.addPropertyChangeListener("map", this);
			p.addPropertyChangeListener("processingElement",this);
		}
	}
	
	/**
	 * Synchronized like propertyChange, so the viewer cannot be swapped while an event is being
	 * handled.
	 */
	private synchronized void setViewer (TreeViewer viewer){
		this.viewer = viewer;
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getChildren(parentElement) - start");
		}

		// Parents that are not tree nodes give null rather than an empty array.
		if(parentElement instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)parentElement).getChildren().toArray();
		} 
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getChildren(parentElement) - end");
		}
		// The end message is logged only on this null path, since tree nodes return early.
		return null;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("hasChildren(Element) - start");
		}
		
		if (element instanceof IEndevorTreeNode) {
			IEndevorTreeNode ele = (IEndevorTreeNode) element;
			boolean children = ele.hasChildren();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("getChildren(parentElement) - end " + ele.getNodeName().toString()+" "+children);
			}
			return children;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is cast without a check, so the viewer's input must be an IEndevorTreeNode.
		Object[] children =  ((IEndevorTreeNode)inputElement).getChildren().toArray();
		return children;
	}

	@Override
	public void dispose() {
		// Only projects still held by the controller are unhooked here; projects removed earlier
		// were already unhooked in the "Project" branch of propertyChange.
		ProjectController.getInstance().removePropertyChangeListener(this);
		EndevorPluginJobManager.getInstance().removePropertyChangeListener(this);
		Iterator<IProject> iter = ProjectController.getInstance().getIterator();
		while (iter.hasNext()) {
			Project p = (Project) iter.next();
			p.removePropertyChangeListener("map", this);
			p.removePropertyChangeListener("processingElement", this);
		}
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {

		// Either input may be null; the names default to empty strings and are used only for the
		// debug message.
		RootTreeNode oi = (RootTreeNode)oldInput;
		RootTreeNode ni = (RootTreeNode)newInput;
		String ois = ""; 
		String nis = "";
		if (oi != null && oi.getNodeName() != null) ois = oi.getNodeName().toString();
		if (ni != null && ni.getNodeName() != null) nis = ni.getNodeName().toString();
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("inputChanged() - start " + ois  +  "to " + nis);
		}
		setViewer((TreeViewer)parViewer);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("inputChanged() - end ");
		}
	}
	

	@Override
	public synchronized void propertyChange(PropertyChangeEvent event) {
		
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("propertyChange(Event) - start " + event.toString());
		}
		// The new value is the Project whose map changed; its entry stage nodes are fetched before
		// the whole viewer is refreshed, so the refresh shows them.
		if (event.getPropertyName().equals("map")) {
			Project prj = (Project)event.getNewValue();
			if(prj!=null)prj.fetchEntryStageNodes();
			viewer.refresh();
		} else if(event.getPropertyName().equals("Project")) {
			// A non-null old value means a project left: its listeners are detached and it is
			// removed from the root node. A non-null new value gets both listeners. An event
			// carrying both is handled as a replacement.
			if (event.getOldValue()!= null) {
				Project prj = (Project)event.getOldValue();
				prj.removePropertyChangeListener("map",this);
				prj.removePropertyChangeListener("processingElement",this);
				ProjectController.getInstance().fetchRootNode().removeChild(prj);
			} 
			if (event.getNewValue()!= null) {
				Project prj =(Project)event.getNewValue();
				prj.addPropertyChangeListener("map",this);
				prj.addPropertyChangeListener("processingElement",this);
			}
			viewer.refresh();
		}else if (event.getPropertyName().equals("processing") && event.getNewValue() instanceof IProcessIndicationElement) {
			ProjectController.getInstance().startIndicationOnElement(viewer, (IProcessIndicationElement)event.getNewValue());
		}else if (event.getPropertyName().equals("processingElement") && event.getNewValue() instanceof BaseElement ) {
			BaseElement ele = (BaseElement)event.getNewValue();
			// Element-level indication is delegated to the project that owns the element.
			ele.getProject().startIndicationOnElement(viewer, ele);
		}else if (event.getPropertyName().equals("path")) {
			viewer.refresh();
		}
		// Checked separately from the chain above, but none of the earlier property names match
		// these two, so one event triggers at most one refresh.
		if (event.getPropertyName().equals("projectName") || event.getPropertyName().equals("refresh")) {
			viewer.refresh();
		}
		
		
			
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("propertyChange(Event) - end");
		}
	}


	public static void refresh (String projectName, boolean forceProcAndTypeRetrieve) {
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("refresh(project =" + projectName.toString() + ") - start");
		}
		
		// The name is resolved through the controller and the work is done by the IProject
		// overload.
		IProject prj = ProjectController.getInstance().getProject(projectName);
		ProjectTreeViewContentProvider.refresh(prj,forceProcAndTypeRetrieve);
		
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("refresh(project =" + projectName.toString() + ") - end");
		}
		
	}

	public static void refresh (IProject prj, boolean forceProcAndTypeRetrieve) { 
		ProjectTreeViewContentProvider.refresh(prj, forceProcAndTypeRetrieve, null);
	}
	

	/**
	 * The job family is "ProjectMapRetrieveJob" plus the project name, so for a project named ABC
	 * the lookup is "ProjectMapRetrieveJobABC". If a job is found, nothing is scheduled and the
	 * callback is not passed on.
	 */
	public static void refresh (IProject prj, boolean forceProcAndTypeRetrieve, Consumer<Job> callback) {
		Project project = (Project)prj;
		Job[] runningJobs = Job.getJobManager().find("ProjectMapRetrieveJob" + prj.getName());
		if (runningJobs.length == 0) {
			Job retrieveJob = new ProjectRetrieveJob(project, forceProcAndTypeRetrieve);
			// Marked as a system job rather than a user-initiated one.
			retrieveJob.setUser(false);
			EndevorPluginJobManager.getInstance().scheduleAndThen(retrieveJob, callback);
		}
	}
	
}
