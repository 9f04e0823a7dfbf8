/*
 * Runs a background delete of one element through the REST client and turns the outcome into an
 * EndevorStatus. The run method sends the delete with the override-signout, CCID and comment
 * values from the options. A null body reports no server, and an HTTP error with a body reports
 * ERROR; any other exception refreshes the views and reports failure. The status field doubles as
 * a cancel flag, written by canceling and read after the call returns. On success the element
 * leaves the project list, an open local file may be deleted after a blocking yes/no dialog, and
 * the project tree is refreshed.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.jobs.IElementJob;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Job implementation which contains the logic to delete an element from the
 * server using REST api
 */
public class DeleteElementJob extends RESTServiceJob implements IElementJob {

  private Element                                                                                                elem;
  private Project                                                                                                prj;
  /**
   * Starts as INFO, so a null-body result is reported at INFO severity unless canceling has
   * switched it to CANCEL.
   */
  private int                                                                                                    status       = IStatus.INFO;
  private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle               client;
  private DeleteActionOptions                                                                                    options;
  /**
   * Index of the button picked in the delete-local-file dialog; it starts at 1 (No), so the local
   * file is kept unless Yes (index 0) is chosen.
   */
  private int                                                                                                    dialogResult = 1;

  /**
   * Constructor
   * @param prj the {@Project} where the element resides
   * @param e the {@Element} to be deleted
   * @param options the delete action options
   * @param client the REST client used to delete the element
   */
  public DeleteElementJob(final Project prj, final Element e, final DeleteActionOptions options,
                          final EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client) {

    super(Messages.bind(Messages.DeleteElementJob_JobName, e.getFullName(), prj.getConnection()), prj.getConnectionObject());
    this.client = client;
    this.elem = e;
    this.prj = prj;
    this.options = options;
    // INTERACTIVE priority ranks this user-started job above SHORT and LONG jobs in the Eclipse
    // scheduler.
    this.setPriority(Job.INTERACTIVE);

  }

  /** {@inheritDoc} */
  @Override
  protected IStatus run(final IProgressMonitor monitor) {

    ProcessedActionResponse response = null;
    String delElement = this.elem.getName();
    try {
      String resultJSON = "";                                                                       //$NON-NLS-1$
      UIPlugin.logInfo("[" + this.connection.getConnectionName() + "] - " + Messages.DeleteElementJob_DeleteElement + " " + (delElement == null ? "" : delElement)); //$NON-NLS-1$ //$NON-NLS-2$
      try {
        // The six trailing nulls pass nothing for the remaining query parameters. Once the call
        // returns, a cancel requested meanwhile ends the job with CANCEL before the body is looked
        // at.
        resultJSON = client.element(delElement)
                           .deleteAsJson(this.options.getOverrideSignoutAsQuery(),
                                         this.options.getCcidAsQuery(),
                                         this.options.getCommentAsQuery(),
                                         null, null, null, null, null, null,
                                         String.class, monitor);

        // in case that job has been cancelled during the complete process
        if (this.status == IStatus.CANCEL) { return new EndevorStatus(this.status, Messages.DeleteElementJob_ElementDelete, Messages.DeleteElementJob_ElementDelete + Messages.Canceled); }
        // A null body counts as no server answer; response is still null here, so logResult gets
        // no response object.
        if (resultJSON == null) {
          EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.DeleteElementJob_ElementDelete + " " + delElement, null); //$NON-NLS-1$
          return new EndevorStatus(this.status, Messages.DeleteElementJob_ElementDelete, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
        } else response = new ProcessedActionResponse(resultJSON);

      } catch (WebApplicationException e) {
        // Check if we have an error message
        Response errorResponse = e.getResponse();
        // Only an error that carries a body is parsed into a response and reported as ERROR;
        // without a body the exception is rethrown.
        if (errorResponse.hasEntity()) {
          resultJSON = errorResponse.readEntity(String.class);
          response = new ProcessedActionResponse(resultJSON, errorResponse, this.connection);
          EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.DeleteElementJob_DeleteElement + " " + delElement, e); //$NON-NLS-1$
          return new EndevorStatus(IStatus.ERROR, Messages.DeleteElementJob_ElementDelete, Messages.DeleteElementJob_ElementDelete + Messages.Ended, response); //$NON-NLS-1$
        }
        // The rethrown exception lands in the outer catch below and is reported as a failure.
        throw e;
      }
    } catch (Exception e) {

      // Views are refreshed from the project even though nothing was deleted, and the result is an
      // INFO status carrying the exception.
      this.prj.refreshElementsInViews();
      EndevorRestManager.logResult(this.connection.getConnectionName(), Messages.DeleteElementJob_DeleteElement + " " + (delElement == null ? "" : delElement), e); //$NON-NLS-1$ //$NON-NLS-2$
      return new EndevorStatus(IStatus.INFO, Messages.DeleteElementJob_ElementDelete,
                               Messages.DeleteElementJob_ElementDelete + Messages.Failed, e);
    }
    // response is always parsed by this point. When isSuccess is false the model and local files
    // are left alone, but the job still logs and returns OK with that response.
    if (response.isSuccess()) {
      this.prj.removeElementFromList(this.elem, true);

      // Temp-file lookups with arguments 1 and 10: the first decides whether the user is asked,
      // and the second is deleted without asking, but only when the first exists.
      final IFile fileResource = TempFileManager.getInstance().getFile(1, this.elem, this.prj);
      IFile viewFileResource = TempFileManager.getInstance().getFile(10, this.elem, this.prj);

      // there is an open local file, ask whether to delete it as well
      if (fileResource != null) {
        try {
          // syncExec runs the dialog on the UI thread and blocks this job thread until it closes,
          // so dialogResult is set before it is tested below.
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
              IWorkbench workdesk = UIPlugin.getDefault().getWorkbench();
              IWorkbenchPage page = workdesk.getActiveWorkbenchWindow().getActivePage();
              // Buttons are Yes at index 0 and No at index 1; the final 1 makes No the default.
              MessageDialog md = new MessageDialog(page.getWorkbenchWindow().getShell(), Messages.DeleteElementJob_Delete_Title, null, Messages.DeleteElementJob_Delete_Dialog_Message,
                                                   MessageDialog.QUESTION, new String[] { Messages.DeleteElementJob_Yes, Messages.DeleteElementJob_No }, 1);
              DeleteElementJob.this.dialogResult = md.open();
            }
          });

          if (this.dialogResult == 0) /*yes*/{
            fileResource.delete(true, null);
            TempFileManager.getInstance().removeFile(fileResource, true);
          }
          if (viewFileResource != null) {
            viewFileResource.delete(true, null);
            TempFileManager.getInstance().removeFile(viewFileResource, true);
          }
        } catch (CoreException ex) {
          // A failed workspace delete is only logged; the tree is still refreshed and OK returned.
          UIPlugin.logError(ex.getMessage(), ex);
        }
      }

      ProjectTreeViewContentProvider.refresh(this.prj.getName(), false);
    }
    EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.DeleteElementJob_DeleteElement + " " + delElement, null); //$NON-NLS-1$
    // OK here covers both successful and unsuccessful responses; callers must read the attached
    // response for the server's outcome.
    return new EndevorStatus(IStatus.OK, Messages.DeleteElementJob_ElementDelete, Messages.DeleteElementJob_ElementDelete + Messages.Ended, response);
  }

  /** {@inheritDoc} */
  @Override
  protected void canceling() {
    super.canceling();
    // run reads this flag only once, right after the REST call returns, so a cancel arriving later
    // leaves the result unchanged.
    this.status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + this.connection.getConnectionName() + "] - " + Messages.DeleteElementJob_DeleteElement + Messages.HasBeenCancelled); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** {@inheritDoc} */
  @Override
  public void closeClient() {
    this.client.closeClient();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isClientOpened() {
    // Reports open whenever a client was supplied, even after closeClient has been called.
    if (this.client != null) return true;
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public BaseElement getElement() {
    return this.elem;
  }
}
