package com.ca.endevor.service;

import org.eclipse.core.runtime.Status;

/**
 * Status object that contains additional information about the status of an operation that was
 * performed.
 *
 */
public class EndevorStatus extends Status {

  /** Silent error indicator */
  public static final int SILENT_ERROR = 10;

  /** Processed response from Endevor service */
  private ProcessedActionResponse response = null;

  /** whether the status denotes an error */
  private boolean error = false;

  /**
   * @param severity status severity.
   * @param pluginId plugin identifier.
   * @param message message string.
   * @param response processed response.
   */
  public EndevorStatus(int severity, String pluginId, String message,
      ProcessedActionResponse response) {
    // SILENT_ERROR (10) is not an Eclipse severity. The base Status records INFO, while isError()
    // still returns true. Every constructor applies the same mapping.
    super(severity == SILENT_ERROR ? Status.INFO : severity, pluginId, message);
    // Only SILENT_ERROR and ERROR count as errors. WARNING, INFO, OK and CANCEL do not.
    this.error = (severity == SILENT_ERROR || severity == Status.ERROR);
    this.response = response;
  }

  /**
   * @param severity status severity.
   * @param pluginId plugin identifier.
   * @param code status code.
   * @param message message string.
   * @param exception exception.
   * @param response processed response.
   */
  public EndevorStatus(int severity, String pluginId, int code, String message, Throwable exception,
      ProcessedActionResponse response) {
    super(severity == SILENT_ERROR ? Status.INFO : severity, pluginId, code, message, exception);
    this.error = (severity == SILENT_ERROR || severity == Status.ERROR);
    this.response = response;
  }

  /**
   * @param severity status severity.
   * @param pluginId plugin identifier.
   * @param message message string.
   * @param exception exception.
   * @param response processed response.
   */
  public EndevorStatus(int severity, String pluginId, String message, Throwable exception,
      ProcessedActionResponse response) {
    super(severity == SILENT_ERROR ? Status.INFO : severity, pluginId, message, exception);
    this.error = (severity == SILENT_ERROR || severity == Status.ERROR);
    this.response = response;
  }


  /**
   * Status object that contains additional information about the status of an operation that was
   * performed.
   * 
   * @param severity status severity.
   * @param pluginId plugin identifier.
   * @param message message string.
   */
  public EndevorStatus(int severity, String pluginId, String message) {
    super(severity == SILENT_ERROR ? Status.INFO : severity, pluginId, message);
    this.error = (severity == SILENT_ERROR || severity == Status.ERROR);
    // No response is attached, so getReturnCode and getReasonCode cannot be used on this instance.
    this.response = null;
  }

  /**
   * @param severity status severity.
   * @param pluginId plugin identifier.
   * @param code status code.
   * @param message message string.
   * @param exception exception.
   */
  public EndevorStatus(int severity, String pluginId, int code, String message,
      Throwable exception) {
    super(severity == SILENT_ERROR ? Status.INFO : severity, pluginId, code, message, exception);
    this.error = (severity == SILENT_ERROR || severity == Status.ERROR);
    this.response = null;
  }

  /**
   * @param severity status severity.
   * @param pluginId plugin identifier.
   * @param message message string.
   * @param exception exception.
   */
  public EndevorStatus(int severity, String pluginId, String message, Throwable exception) {
    super(severity == SILENT_ERROR ? Status.INFO : severity, pluginId, message, exception);
    this.error = (severity == SILENT_ERROR || severity == Status.ERROR);
    this.response = null;
  }

  /**
   * Return the processed response.
   * 
   * @return {@link ProcessedActionResponse}
   */
  public ProcessedActionResponse getResponse() {
    return response;
  }

  /**
   * Return the response return code stored in an integer format.
   * 
   * @return response return code.
   */
  public int getReturnCode() {
    // Requires a response; constructors without one leave it null. A return code that is not
    // numeric makes the parse throw.
    return response.getIntReturnCode();
  }

  /**
   * Returns the response reason code stored in an integer format.
   * 
   * @return the response reason code.
   */
  public int getReasonCode() {
    // Has the same preconditions as getReturnCode.
    return response.getIntReasonCode();
  }
  
  /**
   * Returns the value of the error indicator.
   * 
   * @return the value of the error indicator.
   */
  public boolean isError() {
    return error;
  }
}
