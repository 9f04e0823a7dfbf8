package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.acm.GetACMInfoJob;
import com.ca.endevor.jobs.acm.GetElementACMInfoJob;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs jobs retrieving ACM component info for projects and elements
 * and updates the elements with the retrieved data.
 */
public class GetACMComponentInfo {
  private List<Element> elementList;
  private List<IProject> projectList;
  private int infoType;
  
  /**
   * Constructor.
   * Elements whose project is already in the project list are skipped.
   * 
   * @param entityList - list of entities to be processed
   * @param projectList - list of projects to be processed
   * @param infoType - type of ACM info
   */
  public GetACMComponentInfo(List<EndevorModelEntity> entityList,  List<IProject> projectList, int infoType) {
      this.infoType = infoType;
      // A null list becomes empty so the contains check and the forEach below work.
      this.projectList = (projectList == null) ? new ArrayList<IProject>() : projectList;
      elementList = new ArrayList<Element>();
      // Must run after projectList is set, because the filter reads it.
      processEntityList(entityList);
  }

  /**
   * Constructor.
   * 
   * @param projectList - list of projects to be processed
   */
  public GetACMComponentInfo(List<IProject> projectList, int infoType) {
    this(null, projectList, infoType);
  }

  /**
   * Constructor.
   *
   */
  public GetACMComponentInfo(Project project, int infoType) {
    // A singleton list is read-only; no elements are added in this form.
    this(Collections.singletonList(project), infoType);
  }
  
  private void processEntityList(List<EndevorModelEntity> entityList) {
    if (entityList != null && !entityList.isEmpty()) {
      entityList.forEach(entity -> {
        // An element whose project is already listed is covered by that project's job, so it is
        // not fetched twice.
        if ((entity instanceof Element) && !projectList.contains(((Element)entity).getProject())) {
          elementList.add((Element)entity);
        }
      });
    }
  }
  
  /**
   * Implements jobs run for ACM components.
   * @param monitor - progress monitor
   * @param isQuiet - whether the jobs run without display
   * @return scheduled jobs
   */
  public Job[] runAsJob(IProgressMonitor monitor, boolean isQuiet) {
    List<Job> scheduledJobs = new ArrayList<Job>();
    // One job per project covers all of its elements. All loose elements then share one extra job.
    projectList.forEach(project -> {
      List<Element> projectElements = project.getProjectElements();
      // Without a monitor, a project with no elements gets no job.
      if (monitor != null || !projectElements.isEmpty()) {
        scheduledJobs.add(refreshAcmData(projectElements, monitor, isQuiet));
      }
    });
    // An empty element list gets no job.
    if (!elementList.isEmpty()) {
      scheduledJobs.add(refreshAcmData(elementList, monitor, isQuiet));
    }
    return scheduledJobs.toArray(new Job[scheduledJobs.size()]);
  }
  
  /**
   * Run ACM component jobs for specified elements.
   * @param elementListToRefresh  contains elements to be updated with ACM data
   * @param monitor               progress monitor
   * @param isQuiet               whether the jobs run without display
   * @return  job running the ACM component jobs
   */
  private Job refreshAcmData(List<Element> elementListToRefresh, IProgressMonitor monitor,
      boolean isQuiet) {
    List<Job> acmJobs = new ArrayList<Job>();
    elementListToRefresh.forEach(entity -> {
      Element ele = entity;
      // get location and options
      LocationDescriptor location = ele.getProject().getEndOfMap();
      // When set, the impact analysis location replaces the end-of-map location.
      if (ele.getProject().getImpactAnalysisLocation() != null) {
        location = ele.getProject().getImpactAnalysisLocation();
      }
      GetElementACMInfoJob acmJob = new GetElementACMInfoJob(ele, location, new ListACMActionOptions(), infoType, true);
      acmJobs.add(acmJob);
    });
    // update the project's elements with the job's ACM data and refresh the views
    Consumer<Job> projectCallback = job -> {
      GetElementACMInfoJob acmJob = (GetElementACMInfoJob)job;
      acmJob.getProject().updateElementsWithAcmData(acmJob.getCompList());
      acmJob.getProject().refreshElementsInViews();
    };
    // With a monitor, the job manager schedules the jobs and shows progress unless quiet. Without
    // one, they go through impact analysis using the first element's connection for all of them.
    if (monitor != null) {
      return EndevorPluginJobManager.getInstance().schedule(acmJobs.toArray(new GetACMInfoJob[acmJobs.size()]), true, monitor, !isQuiet, projectCallback);
    } else {
      return ACMViewController.getInstance().impactAnalysis(
          acmJobs.toArray(new GetACMInfoJob[acmJobs.size()]), 
          elementListToRefresh.get(0).getConnection(),
          projectCallback);
    }
  }
}
