package com.ca.endevor.service;

/**
 * Various constants.
 *
 */
public class IServiceConstants {

  /** bad user/password return code. */
  public static final int BAD_USER_PWD_RETURN = 20; // bad user/password

  /** bad user/password reason code. */
  public static final int BAD_USER_PWD_REASON = 34;

  /** path to the icons directory */
  public static final String ICON_PATH = "icons/"; //$NON-NLS-1$

  /** Yes value for inputs */
  public static final String YES = "yes"; //$NON-NLS-1$

  /** No value for inputs */
  public static final String NO = "no"; //$NON-NLS-1$

  /** Search indicator */
  public static final String SEARCH = "SEA"; //$NON-NLS-1$

  /** No search indicator */
  public static final String NO_SEARCH = "NOS"; //$NON-NLS-1$

  /** Return first indicator */
  public static final String RETURN_FIRST = "FIR"; //$NON-NLS-1$

  /** Return all indicator */
  public static final String RETURN_ALL = "ALL"; //$NON-NLS-1$

  /** physical location */
  public static final String PHYSICAL = "PHY"; //$NON-NLS-1$

  /** Logical location */
  public static final String LOGICAL = "LOG"; //$NON-NLS-1$

  /** All component and element data retrieved */
  public static final String DATA_ALL = "ALL"; //$NON-NLS-1$

  /** Basic component data retrieved - ele and comp summary not used */
  public static final String DATA_BASIC = "BAS"; //$NON-NLS-1$

  /** Element summary retrieved */
  public static final String DATA_ELEMENT_SUMMARY = "ELE"; //$NON-NLS-1$

  /** Component summary retrieved */
  public static final String DATA_COMPONENT_SUMMARY = "COMP"; //$NON-NLS-1$

  /**
   * Constants holder, not instantiable.
   */
  private IServiceConstants() {
  }

}
