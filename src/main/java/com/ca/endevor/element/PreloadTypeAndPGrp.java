/*
 * Preloads the type list and processor groups for each element's environment, stage and system, so
 * later actions find them already loaded on the connection. The constructor keeps only the Element
 * entries of the given list. getRunnable loads every element under one progress monitor, while
 * runAsJob schedules one job per element. Both go through loadTypesAndPGrps.
 */
package com.ca.endevor.element;

import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;

public class PreloadTypeAndPGrp {

  private List<Element> elementList;

  public PreloadTypeAndPGrp(List<EndevorModelEntity> elementList) {
    this.elementList = processEntityList(elementList);
  }

  /**
   * Non-Element entities are dropped, so an input with no Elements yields an empty list and no
   * work.
   */
  private List<Element> processEntityList(List<EndevorModelEntity> list) {
    List<Element> resultList = new ArrayList<>();
    list.forEach(entity -> {
      if (entity instanceof Element) {
        resultList.add((Element) entity);
      }
    });
    return resultList;
  }

  /**
   * Reports two work units per element, one for types and one for processor groups. The second
   * unit is reported even when the processor group load is skipped.
   */
  private void loadTypesAndPGrps(Element element, IProgressMonitor monitor) {
    Connection conn = element.getConnection();
    List<Type> typesList;
    monitor.setTaskName(NLS.bind(Messages.PreloadTypeAndPGrp_LoadingTypes,
        element.getFullName()));
    typesList = conn.loadAndGetTypes(element.getEnvironment().getName(),
        element.getStage().getName(),
        element.getSystem().getName());

    // A generic type is replaced from the loaded list before getTypeName is used below, so
    // processor groups are fetched for the resolved type.
    if (element.getType().isGeneric()) {
      element.updateTypeFromList(typesList);
    }
    monitor.worked(1);
    // Processor groups are loaded only when the stage and system returned at least one type.
    if (typesList.size() > 0) {
      monitor.setTaskName(NLS.bind(Messages.PreloadTypeAndPGrp_LoadingProcGroups,
          element.getFullName()));
      conn.loadAndGetProcessorGroups(element.getTypeName(),
          element.getEnvironment().getName(),
          element.getStage().getName(),
          element.getSystem().getName());
    }
    monitor.worked(1);
  }

  public IRunnableWithProgress getRunnable() {
    return new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor)
          throws InvocationTargetException, InterruptedException {
        Iterator<Element> iterator = elementList.iterator();
        // Two units per element match the two worked calls, e.g. 3 elements give 6 units.
        monitor.beginTask(Messages.PreloadTypeAndPGrp_LoadingTypesAndProcGroups, 2 * elementList.size());
        // Cancellation is checked only between elements; an element already being loaded finishes
        // first.
        while (iterator.hasNext() && !monitor.isCanceled()) {
          loadTypesAndPGrps(iterator.next(), monitor);
        }
      }
    };
  }
  
  public Job runAsJob(Consumer<Job> thenFunction) {
    List<Job> jobList = new ArrayList<>(elementList.size());
    elementList.forEach(element -> {
      Job loadJob = new EndevorElementJob(NLS.bind(Messages.PreloadTypeAndPGrp_LoadingForElement,
          element.getFullName()), element) {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
          loadTypesAndPGrps(element, monitor);
          if (monitor.isCanceled())
            return Status.CANCEL_STATUS;
          return Status.OK_STATUS;
        }
      };
      jobList.add(loadJob);
    });
    // Without a continuation the jobs are simply scheduled. Otherwise scheduleAndThen is given
    // thenFunction, which receives a Job.
    if (thenFunction == null)
      return EndevorPluginJobManager.getInstance().schedule(jobList.toArray(new Job[jobList.size()]), 
          true, null, true, null);
    else
      return EndevorPluginJobManager.getInstance().scheduleAndThen(jobList.toArray(new Job[jobList.size()]), 
          true, null, true, thenFunction);
  }
}
