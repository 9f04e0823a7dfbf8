/*
 * Lists the input and output components of Endevor elements and shows them in the component view.
 * run walks the entity list under a progress monitor, and for each element getComponents prints
 * its components through a blocking REST job, parses the returned stream line by line with
 * ReadWithScanner, and stores the result both in the shared ComponentModel and on the element. The
 * list must come from the first constructor before run is called; getComponents can be used on its
 * own.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.ReadWithScanner;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.PrintElementJob;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.ComponentModel;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

/**
 * Implement the batch runnable interface and call the lister
 * 
 *
 */
public class ListComponents implements IRunnableWithProgress{
  private List<EndevorModelEntity> elementList;
  
  /**
   * Constructor.
   *
   */
  public ListComponents(List<EndevorModelEntity> elementList) {
    this.elementList = elementList;
  }

  /**
   * List Components constructor
   */
  public ListComponents() {
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    String msg = Messages.ListComponents_ProcessingComponentList;
    // Only elements advance the monitor, so non-element entries leave the bar short of its total.
    monitor.beginTask(msg, elementList.size());
    for (EndevorModelEntity entity: elementList) {
      // Cancellation is checked before each entity; elements already handled keep their results.
      if (monitor.isCanceled())
        return;
      Element ele = null;
      if(entity instanceof Element){
        ele = (Element)entity;
        getComponents(ele, monitor);      
        monitor.worked(1);
        // The view is opened asynchronously on the UI thread, once per processed element, whether
        // or not components were found.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            try {
              UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ca.endevor.ComponetView");
            } catch (PartInitException e) {
              e.printStackTrace();
            }
          }
        });
      }
    }
  }
  
  /**
   * Returns null when the print or the read fails, leaving the element's components unchanged; an
   * empty list is stored and returned like any other.
   */
  public List<Component> getComponents(Element e, IProgressMonitor monitor){
    List<Component> components = null;
    //Get the connection credentials
    Project endevorProject = e.getProject();
    Connection conn = endevorProject.getConnectionObject();
    
    InputStream resultStream = null;
    // Option 7 requests the input and output components; the call blocks until the job ends.
    PrintElementJob printjob = new PrintElementJob(conn, e, 7, false); //7 means Input and output components
    EndevorPluginJobManager.getInstance().scheduleRESTBlocking(printjob);
    resultStream = printjob.getStream();

    // A missing stream and an error severity both count as failure.
    if(resultStream == null || printjob.getResult().getSeverity() == IStatus.ERROR){
      return null;
    } else {
      try {
        String name = e.getName();
        if(name.length() > 10)
          name = name.substring(0, 9);
        ReadWithScanner rws = new ReadWithScanner(resultStream);
        rws.processLineByLine();
        components = rws.getComponents();
        resultStream.close();
        // An empty list is only logged as a warning; it still replaces the components in the model
        // and on the element.
        if(components.isEmpty()){
          UIPlugin.logWarning("[" + conn.getConnectionName() + "] - " +"No Input and Output Components available for the Element");
        }
        ComponentModel.INSTANCE.setComponents(components, e);
      } catch (IOException ex) {
        // On a read or close error neither ComponentModel nor the element is updated.
        UIPlugin.logError(ex);
        return null;
      }
      e.setComponents(components);
      return components;
    }    
  }
}
