/*
 * Sends a generate request for one element as a PUT of the options' JSON body and turns the
 * outcome into an EndevorStatus. The constructor picks the REST resource path. With
 * generate-in-place it uses the element's own environment, stage, system, subsystem and type;
 * otherwise it uses the project's environment, entry stage, system, subsystem and type. Failures
 * are reported with EndevorStatus.SILENT_ERROR, and the status field doubles as a cancel flag set
 * by canceling and checked after the response is parsed.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.jobs.IElementJob;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job implementation which contains the logic to generate an element on the
 * server using REST api
 */
public class GenerateElementJob extends RESTServiceJob implements IElementJob {

  private BaseElement                                                                                            elem;
  /**
   * Starts as INFO, the severity of the no-server result; canceling sets it to CANCEL.
   */
  private int                                                                                                    status = IStatus.INFO;
  private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle               client;
  private GenerateActionOptions                                                                                  options;

  /**
   * Constructor
   * If generate in place is chosen, the client is set on the element's own stage,
   * otherwise the client is set on the project entry stage
   *
   * @param conn the connection to use
   * @param e the {@Element} to be generated
   * @param options the generate action options
   */
  public GenerateElementJob(final Connection conn, final BaseElement e, final GenerateActionOptions options) {
    super(Messages.bind(Messages.GenerateElementJob_JobName, e.getName()), conn);
    this.elem = e;

    // Example: an element at stage 2 generated in place is sent to stage 2 of its own location;
    // without in-place the request goes to the project's entry stage, whatever stage the element
    // sits at.
    if (options.isGenerateInPlace()) {
      this.client = EndevorRestManager.getInstance().eleAPIResource(conn,
                                                                    e.getEnvironment().getName(),
                                                                    e.getStage()
                                                                     .getSequenceNumberAsString(),
                                                                    e.getSystem().getName(),
                                                                    e.getSubsystem().getName(),
                                                                    e.getTypeName());

    } else {
      // The element must have a project here, since the project supplies the whole target location
      // in this branch.
      final Project prj = e.getProject();
      this.client = EndevorRestManager.getInstance().eleAPIResource(conn,
                                                                    prj.getEnvironment()
                                                                       .getName(),
                                                                    prj.getEntryStage(),
                                                                    prj.getSystem().getName(),
                                                                    prj.getSubsystem().getName(),
                                                                    prj.getType());
    }
    this.options = options;
    // SHORT priority ranks this job below the INTERACTIVE delete and list jobs.
    this.setPriority(Job.SHORT);
  }

  /** {@inheritDoc} */
  @Override
  protected IStatus run(final IProgressMonitor monitor) {

    ProcessedActionResponse response = null;
    String genElement = this.elem.getName();
    try {
      String resultJSON = "";                                                                //$NON-NLS-1$
      UIPlugin.logInfo("[" + this.connection.getConnectionName() + "] - " + Messages.GenerateElementJob_generateElement + " " + (genElement == null ? "" : genElement)); //$NON-NLS-1$ //$NON-NLS-2$
      try {

        // The element name selects the resource and the request body comes entirely from the
        // options' JSON.
        resultJSON = client.element(genElement).
                           putJson(this.options.getJSON(), String.class, monitor);

        // A null body counts as no server answer and is logged with a null response. Otherwise the
        // body is parsed first, and only then is a cancel during the call honoured, returning
        // CANCEL instead of OK.
        if (resultJSON == null) {
          EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.GenerateElementJob_elementGenerate + " " + genElement, null); //$NON-NLS-1$
          return new EndevorStatus(this.status, Messages.GenerateElementJob_elementGenerate, UIPlugin.bind("PackageViewController.NoServer"));
        } else response = new ProcessedActionResponse(resultJSON);
        // in case that job has been cancelled during the complete process
        if (this.status == IStatus.CANCEL) { return new EndevorStatus(this.status, Messages.GenerateElementJob_elementGenerate, Messages.GenerateElementJob_elementGenerate + Messages.Canceled); }
      } catch (WebApplicationException e) {
        // Check if we have an error message
        Response errorResponse = e.getResponse();
        // Only an error with a body is parsed and reported; without one the exception is rethrown
        // and reported by the outer catch as a failure.
        if (errorResponse.hasEntity()) {
          resultJSON = errorResponse.readEntity(String.class);
          response = new ProcessedActionResponse(resultJSON, errorResponse, this.connection);
          EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.GenerateElementJob_generateElement + " " + genElement, e);
          // Uses EndevorStatus.SILENT_ERROR, the same severity as the outer failure path, rather
          // than IStatus.ERROR.
          return new EndevorStatus(EndevorStatus.SILENT_ERROR, Messages.GenerateElementJob_elementGenerate, Messages.GenerateElementJob_elementGenerate + Messages.Ended, response);
        }
        throw e;
      }
    } catch (Exception e) {
      // Catches the rethrown HTTP error and any other exception, including a failure while parsing
      // the body; a null element name is logged as a single space.
      EndevorRestManager.logResult(this.connection.getConnectionName(), Messages.GenerateElementJob_generateElement + " " + (genElement == null ? " " : genElement), e);
      return new EndevorStatus(EndevorStatus.SILENT_ERROR, Messages.GenerateElementJob_elementGenerate,
                               Messages.GenerateElementJob_elementGenerate + Messages.Failed, e);
    }
    // Logging Job finishing
    EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.GenerateElementJob_generateElement + " " + genElement, null); //$NON-NLS-1$
    // Reached for any parsed response; OK does not mean the server reported success, which is left
    // to whoever reads the response.
    return new EndevorStatus(IStatus.OK, Messages.GenerateElementJob_elementGenerate, Messages.GenerateElementJob_elementGenerate + Messages.Ended, response);
  }

  /** {@inheritDoc} */
  @Override
  protected void canceling() {
    super.canceling();
    // run reads this flag only once, after the response is parsed, so a later cancel leaves the
    // result unchanged.
    this.status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + this.connection.getConnectionName() + "] - " + Messages.GenerateElementJob_generateElement + Messages.HasBeenCancelled); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** {@inheritDoc} */
  @Override
  public void closeClient() {
    this.client.closeClient();
  }

  /** {@inheritDoc} */
  @Override
  public BaseElement getElement() {
    return this.elem;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isClientOpened() {
    // True whenever the constructor obtained a client, even after closeClient.
    if (this.client != null) return true;
    return false;
  }

}
