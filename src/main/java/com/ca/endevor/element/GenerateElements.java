/*
 * Generates Endevor elements either as background jobs that call the service directly, or by
 * writing generate SCL into the project's context package. Both paths share one
 * GenerateActionOptions instance, built lazily from preferences by getDefaultOptions and edited by
 * the options dialog, so choices made for the first element carry over to later ones. In job mode
 * runAsJob builds one job per element and keeps the scheduled parent in mainJob, which the dialog
 * can cancel; a job may first add a locally changed file before generating. The inherited
 * atLeastOneProcessed flag records a successful generate or write, and in package mode it
 * suppresses the dialog and forces appending.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.GenerateElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.GenerateSCL;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.DialogStatus;
import com.ca.endevor.ui.dialogs.GenerateActionOptionsDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Implements Generate Elements action.
 * <p>
 * The action may be run as IRunnableWithProgress or as Job.
 */
public class GenerateElements extends ElementAction {

  /**
   * Shared by every element handled by this instance; stays null until the first element needs it,
   * then is filled from preferences.
   */
  private GenerateActionOptions options;
  /**
   * Holds the last local-changes question shown by any job of this action; it is read after
   * syncExec returns, so the answer is visible to the worker thread.
   */
  private MessageDialogWithToggle messageDialog = null;
  /**
   * Override-signout-for-all choice taken from the options after the dialog closes with status 0,
   * and copied into options built later by getDefaultOptions.
   */
  private ActionOption.OveSignType oveSignToAll = ActionOption.OveSignType.NONE;
  
  /**
   * Constructor.
   *
   */
  public GenerateElements(final List<EndevorModelEntity> list) {
    super(list);
  }
  
  public IRunnableWithProgress getPackageRunnable() {
    IRunnableWithProgress op = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException,
          InterruptedException {
        // One unit of work per list entry, including entries that are not elements, so the bar
        // reaches its total.
        monitor.beginTask(Messages.GenerateElements_GeneratingElements, 
            elementList.size());
        elementList.forEach(element -> {
          monitor.setTaskName(Messages.bind(Messages.GenerateElements_GeneratingElement, 
              element.getFullName()));
          if (element instanceof Element) {
            generateElementToPackage((Element) element);
          }
          monitor.worked(1);
        });
      }
    };
    return op;
  }
  
  @Override
  public Job runAsJob() {
    List<Job> jobList = new ArrayList<Job>(elementList.size());
    Set<Project> projectsToRefresh = new HashSet<Project>();
    elementList.forEach(element -> {
      if (element instanceof Element) {
        jobList.add(generateElement((Element) element));
        if (element.getProject() != null) {
          projectsToRefresh.add(element.getProject());
          // Marks the element as being processed in its project before any job is scheduled.
          element.getProject()
             .setProcessingForElement(element, "processingElement"); //$NON-NLS-1$
        }
      }
    });
    // The returned parent job is kept in mainJob so that the options dialog can cancel the whole
    // run.
    mainJob = scheduleActionJobs(jobList, true);
    return mainJob;
  }
  
  /**
   * Runnable for a single element generate. Takes parameters from UI.
   * @param ele   - target element
   * @return      internal job which runs the action
   */
  private Job generateElement(final Element ele) {
    Job job = new EndevorElementJob(Messages.bind(Messages.GenerateElements_GeneratingElement, 
        ele.getFullName()),
        ele) {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        final Project prj = ele.getProject();
        // Without a project there is no connection to generate through, so the job ends as
        // cancelled rather than failed.
        if (prj == null) {
          return Status.CANCEL_STATUS;
        }
        if (null == options) {
          options = getDefaultOptions(prj);
        }
        // Looks up the local file mapped to this element; a FILE_CHANGED flag on its entry means
        // the local copy is marked as changed.
        Map.Entry<IFile, ListingMapperEntry> entry = TempFileManager.getInstance().getHashMapEntry(1, ele, prj);
        if (entry != null && (entry.getValue()).getFileStatus().contains(StatusFlag.FILE_CHANGED)) {
          // Preference 0 means ask, 1 means add before generating, 2 means do not add; 1 and 2 are
          // stored only when the user ticks the toggle.
          int preferenceSelection =
              store.getInt("pref_ao_gen_add_changes_before"); //$NON-NLS-1$
          if (preferenceSelection == 0) {
            // The question must be opened on the UI thread; syncExec blocks this job until the
            // user answers.
            Display.getDefault().syncExec(new Runnable() {
              @Override
              public void run() {
                messageDialog =
                    MessageDialogWithToggle.openYesNoQuestion(
                        Display.getDefault().getActiveShell(), Messages.GenerateElements_LocalChangesTitle, 
                        Messages.GenerateElements_LocalChangesMessage, 
                        Messages.GenerateElements_LocalChangesToggle,
                        false, null, null);
              }
            });
            if (messageDialog.getToggleState()) {
              // Return code 2 is Yes and 3 is No for this yes/no dialog; with the toggle ticked
              // the answer becomes the stored preference.
              if (messageDialog.getReturnCode() == 2)
                store.setValue("pref_ao_gen_add_changes_before", 1); //$NON-NLS-1$
              if (messageDialog.getReturnCode() == 3)
                store.setValue("pref_ao_gen_add_changes_before", 2); //$NON-NLS-1$
            } 
          } 
          // Adds first when the dialog was answered Yes or the preference is 1; for example
          // preference 1 skips the question and goes straight to the add.
          if ((messageDialog != null && messageDialog.getReturnCode() == 2) || preferenceSelection == 1) {
            monitor.setTaskName(Messages.bind(Messages.GenerateElements_AddBeforeGenerate, ele.getFullName()));
            AddElements addElements = new AddElements(null, AddStyle.BEFORE_GENERATE);
            IStatus tempStatus = addElements.addElement(ele, monitor);
            // A null or error status from the add offers to continue; choice 1 cancels this
            // element, any other choice goes on to generate anyway.
            if (tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR) {
              int errDialogStatus =
                  UIPlugin.displayErrorMessageWithContinue(Messages.GenerateElements_Add,
                      ele.getFullName(), null);
              if (errDialogStatus == 1)
                return Status.CANCEL_STATUS; 
            } 
          } 
        } 
        monitor.setTaskName(Messages.GenerateElements_GeneratingElements);
        int status = 0;
        // The options dialog is shown per element only when this preference is set; otherwise the
        // shared options are used as they are.
        if (store.getBoolean("pref_ao_gen_always_open_ao_dialog")) //$NON-NLS-1$
          status = displayActionOptionsDialog(ele, null).getStatus(); 
        // Any status other than 0 from the dialog skips this element but still returns OK.
        if (status == 0) {
          GenerateElementJob generateJob = new GenerateElementJob(prj.getConnectionObject(), ele, options);
          // Runs the REST call through the job manager and waits for it, so the result can be read
          // on the next line.
          EndevorPluginJobManager.getInstance().scheduleRESTBlocking(generateJob);
          EndevorStatus result = generateJob.getEndevorResult();
          if (result == null || result.isError())
            return handleError(ele, Messages.GenerateElements_ActionName); 
          // Set only after a successful generate; failures return through handleError instead.
          atLeastOneProcessed = true;
        } 
        return Status.OK_STATUS;
      }
    };
    return job;
  }
  
  /**
   * Runnable for a single element generate to package. 
   * Takes parameters from UI.
   * @param ele   - target element
   */
  private void generateElementToPackage(final Element ele) {
    final Project prj = ele.getProject();
    final String contextPackage = prj.getContextPackage();
    if (null == options) {
      options = getDefaultOptions(prj);
    }
    int status = 0;
    // The dialog is shown only until one element has been written; later elements reuse the
    // options chosen then.
    if (!atLeastOneProcessed)
      status = displayActionOptionsDialog(ele, contextPackage).getStatus(); 
    // Status 1 stops this element without writing anything.
    if (status == 1)
      return; 
    GenerateSCL generateSCL = new GenerateSCL(ele, options, true);
    // Trace: first element, dialog returns 10, append becomes false and the package content is
    // replaced; dialog returns 0, append is true; later elements skip the dialog, keep status 0
    // and always append.
    boolean append = options.isAppend();
    if (status == 10)
      append = false; 
    if (status == 0 || atLeastOneProcessed)
      append = true; 
    Connection conn = RepositoryController.getInstance().getConnection(prj.getConnection());
    try {
      conn.getPackageList().writeToPackage(contextPackage, generateSCL, append);
    } catch (IOException e1) {
      // On a write failure the flag stays unset, so the next element shows the dialog again.
      UIPlugin.logError(e1);
      UIPlugin.displayErrorMessage(Messages.GenerateElements_ActionName,
          ele.getFullName(), null);
      return;
    } 
    // Set only after a successful write.
    atLeastOneProcessed = true;
  }
  
  /**
   * Display dialog with action options.
   * 
   * @param e Element which will be acted on
   * @return return status from the dialog
   */
  private DialogStatus displayActionOptionsDialog(final Element e, final String contextPackage) {
    // A holder object is needed because the UI-thread Runnable cannot assign a local variable of
    // this method.
    final DialogStatus status = new DialogStatus();
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        Project prj = e.getProject();
        GenerateActionOptionsDialog aod = new GenerateActionOptionsDialog(Display.getDefault().getActiveShell(),
            options, 
            multipleElements,
            contextPackage);
        aod.setElement(e, prj);
        status.setStatus(aod.open());
        // Status 6 cancels the whole run through mainJob, but only when mainJob has been set, as
        // runAsJob does.
        if (status.getStatus() == 6 && mainJob != null) {
          mainJob.cancel();
        } else if (status.getStatus() == 0) {
          oveSignToAll = options.getOverrideSignoutForAll(); 
        } 
      }
    });
    return status;
  }

  /**
   * Create action options with default values.
   * @param project   containing project for the element(s)
   * @return      options for generating the element
   */
  private GenerateActionOptions getDefaultOptions(final IProject project) {
    GenerateActionOptions generateOptions = new GenerateActionOptions();
    // The project supplies the default CCID and comment.
    generateOptions.updateDefaultCcidComment((Project)project);
    boolean bFlag = store.getBoolean("pref_ao_gen_gen_in_place"); //$NON-NLS-1$
    generateOptions.setGenerateInPlace(bFlag);
    
    bFlag = store.getBoolean("pref_ao_gen_override_signout"); //$NON-NLS-1$
    generateOptions.setOverrideSignout(bFlag);
    
    bFlag = store.getBoolean("pref_ao_gen_nosource"); //$NON-NLS-1$
    generateOptions.setGenerateNoSource(bFlag);
    
    generateOptions.setProcGroup(""); //$NON-NLS-1$
    // Carries over an override-signout-for-all choice made in an earlier dialog of this action.
    generateOptions.setOverrideSignoutForAll(oveSignToAll);
    return generateOptions;
  }
}
