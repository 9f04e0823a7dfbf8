package com.ca.endevor.element;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

/****************************************************************************
 * ElementAction.java  
 *
 * Abstract class, the parent class for endevor element actions.
 * Stores common data members and processes list of selected elements
 ***************************************************************************/

public abstract class ElementAction {

	protected List<BaseElement> elementList;
	protected boolean atLeastOneProcessed = false;
	protected boolean multipleElements = false;
	protected Job mainJob;
	
	protected IPreferenceStore store;
	
	private ElementAction(){
		super();
		store = UIPlugin.getDefault().getPreferenceStore();
	}
	
	ElementAction(List<?> list){
		this(list, true);
	}
	
	ElementAction(List<?> list, boolean useTypeSequence){
		this();
		// A null list (an action run for one element by its addElement) leaves the list null.
		this.elementList = list == null ? null : processList(list, useTypeSequence);
		// Decides whether errors offer a continue choice in handleError.
		this.multipleElements = this.elementList != null && this.elementList.size() > 1;
	}
	
	/**
	 * Run action as an eclipse job
	 * @return - main job resulted from running the action
	 */
	abstract Job runAsJob();
	
	/**
	 * Processes and orders by type sequence a selectedList of BaseElement objects
	 * @param selectedList - list of selected objects
	 * @return list of BaseElement objects
	 */
	protected List<BaseElement> processList(List<?> selectedList, boolean useTypeSequence){
		return processList(selectedList, useTypeSequence, null);
	}
	
	/**
	 * Processes and orders by type sequence a selectedList of BaseElement objects
	 * @param selectedList - list of selected objects
	 * @param useTypeSequence - flag used to signal if list needs to be order by type sequence number
	 * @param processCallback - callback that will be called for each item in list
	 * @return list of BaseElement objects
	 */
	protected List<BaseElement> processList(List<?> selectedList, 
											boolean useTypeSequence,
											Consumer<Object> processCallback){
		List<BaseElement> resultList;
		// When ordered, the callback sees only the ordered result; otherwise non-BaseElement items
		// are dropped but the callback still sees every item.
		if(useTypeSequence){
			List<BaseElement> list = EndevorUtils.orderByTypeSequence(selectedList);
			resultList   = new  ArrayList<>(list);
			if (processCallback != null)
				resultList.forEach(obj -> processCallback.accept(obj));
			
		} else{
			resultList = new ArrayList<>();
			selectedList.forEach(obj -> {
				if (obj instanceof BaseElement)
					resultList.add((BaseElement)obj);
			
				if (processCallback != null)
					processCallback.accept(obj);
			});
		}
		
		return resultList;
	}
	
	/**
	 * Schedule a job or list of jobs resulting from running the action
	 * @param jobList - list of jobs
	 * @param refresh- flag used to signal if the element projects need to be refreshed after operation is done
	 * @return main job for running the action
	 */
	protected final Job scheduleActionJobs(List<Job> jobList, boolean refresh) {
		return scheduleActionJobs(jobList, refresh, null);
	}
	
	/**
	 * Schedule a job or list of jobs resulting from running the action
	 * @param jobList - list of jobs
	 * @param refresh- flag used to signal if the element projects need to be refreshed after operation is done
	 * @param callback - callback executed when main job is done
	 * @return main job for running the action
	 */
	protected final Job scheduleActionJobs(List<Job> jobList, 
									 boolean refresh,
									 Consumer<Job> callback) {
		
		// Collected before scheduling; the set keeps each project once.
		Set<Project> projectsToRefresh = new HashSet<>();
		if (refresh) {
			elementList.forEach(element -> {
				if (element.getProject() != null)
					projectsToRefresh.add(element.getProject());
			});
		}
		Job[] jobArray = jobList.toArray(new Job[jobList.size()]);
		return EndevorPluginJobManager.getInstance().scheduleAndThen(jobArray, true, null, true, job -> {
			
			// Refresh happens only if something succeeded; processing marks are cleared after each
			// project's refresh, or at once when there is no refresh.
			if (atLeastOneProcessed && refresh)
				projectsToRefresh.forEach(project -> {
					ProjectTreeViewContentProvider.refresh(project, false, refreshJob -> {
						elementList.forEach(ele -> {
							if(project.isSameProject(ele.getProject()))
								ele.getProject().removeProcessingElement(ele);
						});
					});
				});
			else
				elementList.forEach(ele -> {
					if (ele.getProject() != null)
						ele.getProject().removeProcessingElement(ele);
				});
			
			if (callback != null)
				callback.accept(job);
		});
		
	}
	
	protected IStatus handleError(BaseElement ele, String actionName) {
		return handleError(ele, actionName, null);
	}
	
	protected IStatus handleError(BaseElement ele, String actionName, String message){
		// With a single element this stays 1, so any error cancels the main job.
		int errDialogStatus = 1;
		if(multipleElements){
			errDialogStatus = UIPlugin.displayErrorMessageWithContinue(actionName, ele.getFullName(), message);
		}else{
			UIPlugin.displayErrorMessage(actionName, ele.getFullName(), message);
		}
		
		// Cancelling the main job stops the remaining element jobs.
		if(errDialogStatus == 1 && mainJob != null)
			mainJob.cancel();
		
		return Status.CANCEL_STATUS;

	}

}
