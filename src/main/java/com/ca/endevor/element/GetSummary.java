package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.ElementSummaryModel;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

/**
 * Service class for getting Element summary information.
 *
 */
public class GetSummary implements IRunnableWithProgress{
  private List<EndevorModelEntity> entityList;
  /**
   * 0 selects the element summary, 1 the component summary.
   */
  private int summaryType; 

  /**
   * Constructor.
   *
   * @param entityList - A list of elements
   * @param summaryType - 0 = element summary, 1 = component summary
   */
  public GetSummary(List<EndevorModelEntity> entityList, int summaryType) {
    this.summaryType = summaryType;
    this.entityList = entityList;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    String msg;
    if (summaryType == 0)
      msg = Messages.GetSummary_ProcessingSummaryElement;
    else
      msg = Messages.GetSummary_ProcessingSummaryComponent;
    monitor.beginTask(msg, entityList.size());
    for (EndevorModelEntity entity: entityList) {
      // Cancelling stops before the next entity; views already requested stay open.
      if (monitor.isCanceled())
        return;
      Element e;
      if (entity instanceof Element) {
        e = (Element)entity;
        
        // An empty summary ends the whole run; later entities are not processed.
        if (!getSummary(e, monitor))
          return;
      }
      monitor.worked(1);
      // Requested once per entity, including non-Elements. asyncExec is used because this runs off
      // the UI thread.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          try {
            UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView("com.ca.endevor.SumaryView"); //$NON-NLS-1$
          } catch (PartInitException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }
  /** 
   * Retrieves the summary of the element and stores it in the summary model.
   * @param e - target element
   * @return false if the summary is empty
   */
  private boolean getSummary(Element e, IProgressMonitor monitor) {
    //Get element summary from the listing command
    ListElementActionOptions options = new ListElementActionOptions();
    
    //set response format to get summary
    if (summaryType == 1)
      options.setData("COMP"); //$NON-NLS-1$
    
    // Any other summaryType leaves the data option unset.
    if (summaryType == 0)
      options.setData("ELE"); //$NON-NLS-1$
    
    ListElementsJob<ElementChangeLvl> listJob = new ListElementsJob<>(e, options, true, ElementChangeLvl.class);
    // Blocking, so the element list is ready when read below.
    EndevorPluginJobManager.getInstance().scheduleRESTBlocking(listJob);
    LinkedList<ElementChangeLvl> summary = listJob.getElemList();
    
    if (summary.isEmpty())
      return false;
    
    ElementSummaryModel.INSTANCE.setSummary(summary);
    return true;
  }
}
