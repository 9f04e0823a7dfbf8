/*
 * Moves Endevor elements in one of two ways: directly as background jobs, or by writing move SCL
 * into the context package. runAsJob builds one job per Element and schedules the batch. Each job
 * may first add local changes, then may show the options dialog, then runs a blocking
 * MoveElementJob and afterwards cleans up or refreshes the local copy. getPackageRunnable walks
 * the list instead and appends move SCL for each element. The options field is built lazily from
 * preferences and is shared by every element. The inherited atLeastOneProcessed flag decides
 * whether dialogs appear and whether SCL is appended.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.MoveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.MoveSCL;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.DialogStatus;
import com.ca.endevor.ui.dialogs.MoveActionOptionsDialog;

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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class MoveElements extends ElementAction {

  /**
   * Assigned on the UI thread inside syncExec, so the job thread can read the user's answer and
   * toggle state after syncExec returns.
   */
  private MessageDialogWithToggle messageDialog = null;
  /**
   * Stays null until the first element is handled, then is reused for all later elements, so
   * choices made in the options dialog carry over.
   */
  private MoveActionOptions options;

  public MoveElements(List<EndevorModelEntity> list) {
    super(list);
  }

  /*
   * Create the move runnable for moving to a package.
   */
  public IRunnableWithProgress getPackageRunnable() {
    return new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor)
          throws InvocationTargetException, InterruptedException {
        // Total work equals the number of entities, including ones that are not Elements; each
        // still reports one unit. For example, 3 entities with 1 folder give 3 units but only 2
        // moves.
        monitor.beginTask(Messages.MoveElements_MovingElements,
            elementList.size());
        elementList.forEach(element -> {
          monitor.setTaskName(
              NLS.bind(Messages.MoveElements_MovingElement, element.getFullName()));
          if (element instanceof Element)
            moveElementToPackage((Element) element);
          monitor.worked(1);
        });
      }
    };
  }

  /**
   * Create the move Job for runAsJob execution.
   */
  @Override
  public Job runAsJob() {
    List<Job> jobList = new ArrayList<>(elementList.size());
    Set<Project> projectsToRefresh = new HashSet<>();
    elementList.forEach(element -> {
      if (element instanceof Element) {
        jobList.add(moveElement((Element) element));
        // Entities without a project still get a job, but no processing marker; that job then
        // cancels itself.
        if (element.getProject() != null) {
          projectsToRefresh.add(element.getProject());
          element.getProject().setProcessingForElement(element, "processingElement");
        }
      }
    });

    // Kept in mainJob so that a single element's job can cancel the whole batch when the user
    // stops after a failed add.
    mainJob = scheduleActionJobs(jobList, true);
    return mainJob;
  }

  /*
   * Private methods
   */

  /*
   * Create the move Job (runAsJob)
   */
  private Job moveElement(Element ele) {
    return new EndevorElementJob(NLS.bind(Messages.MoveElements_MovingElement, ele.getFullName()),
        ele) {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        Project prj;
        prj = ele.getProject();
        // Options and the local file map both depend on the project, so nothing can be done
        // without one.
        if (prj == null) {
          return Status.CANCEL_STATUS;
        }
        // The first job to run builds the shared options; later jobs reuse them.
        if (options == null)
          options = getDefaultOptions(prj);
        Map.Entry<IFile, ListingMapperEntry> entry =
            TempFileManager.getInstance().getHashMapEntry(1, ele, prj);
        // Local changes are handled only when the element has a tracked local file flagged as
        // changed.
        if ((entry != null) && (entry.getValue().getFileStatus().contains(StatusFlag.FILE_CHANGED))) {
          // Preference values: 0 asks each time, 1 adds without asking, and 2 skips without
          // asking. These follow from the JFace yes/no return codes, YES_ID 2 and NO_ID 3, stored
          // below.
          int preferenceSelection = store.getInt("pref_ao_move_add_changes_before");
          if (preferenceSelection == 0) {
            // syncExec blocks this job thread until the user answers the dialog on the UI thread.
            Display.getDefault().syncExec(new Runnable() {
              @Override
              public void run() {
                messageDialog = MessageDialogWithToggle.openYesNoQuestion(Display.getDefault().getActiveShell(), Messages.MoveElements_LocalChangesTitle,
                    Messages.MoveElements_LocalChangesMessage,
                    Messages.MoveElements_LocalChangesToggle, false, null, null);
              }
            });
            // The answer is remembered only when the toggle is checked: Yes stores 1 and No stores
            // 2.
            if (messageDialog.getToggleState()) {
              if (messageDialog.getReturnCode() == 2)
                store.setValue("pref_ao_move_add_changes_before", 1);
              if (messageDialog.getReturnCode() == 3)
                store.setValue("pref_ao_move_add_changes_before", 2);
            }
          }
          // Adds when the user just chose Yes or the preference says always add; preference 2
          // falls through and moves without adding.
          if ((messageDialog != null && messageDialog.getReturnCode() == 2) || preferenceSelection == 1) {
            AddElements addElements = new AddElements(null, AddStyle.BEFORE_MOVE);
            IStatus tempStatus = addElements.addElement(ele, monitor);
            // A null or error add result asks whether to continue. Answer 1 cancels the whole
            // batch; any other answer goes on and moves the element anyway.
            if (tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR) {
              int errDialogStatus = UIPlugin.displayErrorMessageWithContinue(Messages.MoveElements_Add , ele.getName(), null);
              if (errDialogStatus == 1){
                mainJob.cancel();
                return Status.CANCEL_STATUS;
              }
            }
          }
        }
        // Status 0 means proceed. When the options dialog is shown for each element, any other
        // return ends this element with CANCEL_STATUS.
        int status = 0;
        if (store.getBoolean("pref_ao_move_always_open_ao_dialog")) {
          status = displayActionOptionsDialog(ele, null).getStatus();
        }
        if (status == 0) {
          MoveElementJob moveElementJob =
              new MoveElementJob(prj.getConnectionObject(), ele, options);
          // Blocking, so the results read on the next lines are already filled.
          EndevorPluginJobManager.getInstance().scheduleRESTBlocking(moveElementJob);
          if (moveElementJob.getResult().isOK()) {
            // With delete-from-element set, the user is asked whether to delete the local copy.
            // The default button is index 1, No, and answering Yes (index 0) removes the file.
            if (options.isDeleteFromElement()) {
              IFile fileResource = TempFileManager.getInstance().getFile(1, ele, prj);
              DialogStatus confirmStatus = new DialogStatus();
              if (fileResource != null) {
                Display.getDefault().syncExec(new Runnable() {
                  @Override
                  public void run() {
                    String title = Messages.MoveElements_ConfirmDialogTitle;
                    String message = NLS.bind(Messages.MoveElements_ConfirmDialogMessage, ele.getName());
                    MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(),
                        title, null, message, MessageDialog.QUESTION, new String[]{"Yes", "No"}, 1); //not I18N
                    confirmStatus.setStatus(dialog.open());
                  }
                });
                if (confirmStatus.getStatus() == 0)
                  TempFileManager.getInstance().removeFile(1, ele, prj, true);
                // The element leaves the project's list whatever the answer, but only when a local
                // file was found.
                prj.removeElementFromList(ele, true);
              }
            } else {
              // Without deletion, the local tracking entry is refreshed to reflect the moved
              // element.
              TempFileManager.getInstance().updateElement(ele, prj, null);
            }
          }
          // The Endevor result is checked separately from the job result, so an Endevor error is
          // reported even when the move job itself ended OK.
          if (moveElementJob.getEndevorResult().isError())
            return handleError(ele, Messages.MoveElements_ActionName);
          else {
            atLeastOneProcessed = true;
            return Status.OK_STATUS;
          }
        }
        return Status.CANCEL_STATUS;
      }
    };
  }

  /*
   * Ask the user for move options, then write the move SCL to the
   * appropriate package.
   */
  private void moveElementToPackage(Element ele) {
    // The project must be non-null here, unlike in the job path, which checks for it.
    Project prj = ele.getProject();
    String contextPackage = prj.getContextPackage();
    if (options == null)
      options = getDefaultOptions(prj);
    int status = 0;
    // The options dialog appears only until one element has been written, so for a batch it is
    // normally shown once, for the first element.
    if (!atLeastOneProcessed) {
      status = displayActionOptionsDialog(ele, contextPackage).getStatus();
    }
    // Check to see if the user selected cancel
    if (status == 1)
      return;
    // Example: on the first element the dialog returns 10, so append becomes false and the package
    // is overwritten. Later elements skip the dialog, status stays 0, and they append after it.
    MoveSCL moveSCL = new MoveSCL(ele, options, true);
    boolean append = options.isAppend();
    // Override append to false if the dialog returned 10.
    if (status == 10)
      append = false;
    // Override append to true if the dialog returned OK or an element was already written.
    if (status == 0 || atLeastOneProcessed)
      append = true;
    // The connection is resolved by the project's connection name through the repository
    // controller.
    Connection conn = RepositoryController.getInstance().getConnection(prj.getConnection());
    // A write failure is logged and shown to the user. The element then does not count as
    // processed.
    try {
      conn.getPackageList().writeToPackage(contextPackage, moveSCL, append);
    } catch (IOException e1) {
      UIPlugin.logError(e1);
      UIPlugin.displayErrorMessage(Messages.MoveElements_ActionName, ele.getFullName(),
          e1.getLocalizedMessage());
      return;
    }
    // Reached only after a successful write, which suppresses the dialog and forces append for
    // later elements.
    atLeastOneProcessed = true;
  }

  /**
   * Builds options from the move preferences in the store, with the CCID and comment defaults
   * taken from the project.
   */
  private MoveActionOptions getDefaultOptions(Project prj) {
    MoveActionOptions moveOptions = new MoveActionOptions();
    moveOptions.updateDefaultCcidComment(prj);

    boolean bFlag =
        store.getBoolean("pref_ao_move_move_with_history");
    moveOptions.setMoveWithHistory(bFlag);
    bFlag = store.getBoolean("pref_ao_move_del_from_element");
    moveOptions.setDeleteFromElement(bFlag);
    bFlag = store.getBoolean("pref_ao_move_sync");
    moveOptions.setSync(bFlag);
    bFlag = store.getBoolean("pref_ao_move_ack_elem_jump");
    moveOptions.setAckElemJump(bFlag);
    bFlag = store.getBoolean("pref_ao_move_retain_signout");
    moveOptions.setRetainSignout(bFlag);
    String sText = store.getString("pref_ao_move_signout_to");
    moveOptions.setSignoutTo(sText);
    bFlag = store.getBoolean("pref_ao_move_append_to_package");
    moveOptions.setAppend(bFlag);
    return moveOptions;
  }

  /**
   * Runs the dialog on the UI thread and blocks until it closes. The DialogStatus holder carries
   * the return code out of the anonymous Runnable, which cannot assign a local variable.
   */
  private DialogStatus displayActionOptionsDialog(Element e, String contextPackage) {
    DialogStatus status = new DialogStatus();
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        MoveActionOptionsDialog aod =
            new MoveActionOptionsDialog(Display.getDefault().getActiveShell(), options,
            multipleElements, contextPackage);
        aod.setElement(e);
        status.setStatus(aod.open());
      }
    });
    return status;
  }

}
