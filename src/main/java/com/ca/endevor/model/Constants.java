/*
 * Collects the limits, codes and status strings the plug-in shares: maximum lengths of names and
 * fields, print and summary codes, file state flags, package action codes and package status
 * names. Connection.updateProjectPackages matches a package's status against PACKAGE_INEDIT,
 * ignoring case.
 */
package com.ca.endevor.model;

/**
 * Constants class where all the values used globally are placed. Once put at
 * single place it easier to manage them.
 *
 */
@SuppressWarnings("nls")
public class Constants {

    public static final String COPYRIGHT = "Copyright \\u00A9 2019 Example Vendor Ltd.";

    /* Maximum length of the Endevor and extensions components */
    public static final int MAX_USERID_LEN = 8;
    public static final int MAX_PWD_LEN = 100;
    public static final int MAX_DSN_LEN = 44;
    public static final int MAX_MBR_LEN = 8;
    public static final int MAX_PATH_LEN = 768;
    public static final int MAX_FILE_LEN = 255;

    public static final int MAX_ENV_LEN = 8;
    public static final int MAX_SYS_LEN = 8;
    public static final int MAX_SUB_LEN = 8;
    /**
     * Stage IDs and stage numbers are limited to one character. Connection reads the stage number
     * with Integer.parseInt, so its values run from 0 to 9.
     */
    public static final int MAX_STGID_LEN = 1;
    public static final int MAX_STGNUM_LEN = 1;
    public static final int MAX_STG_LEN = 8;
    public static final int MAX_TYPE_LEN = 8;
    public static final int MAX_ELE_SHORT_LEN = 10;
    public static final int MAX_ELM_LEN = 255;
    public static final int MAX_PROCGRP_LEN = 8;

    public static final int MAX_PKG_NAME_LEN = 16;
    public static final int MAX_CCID_LEN = 12;
    public static final int MAX_COMMENT_LEN = 40;
    public static final int MAX_PKG_COMMENT_LEN = 50;
    public static final int MAX_SCL_LINE_LEN = 72;

    public static final int MAX_ACM_OBJ_COM_LEN = 70;

    /* Entity print types */
    public static final int PRINT_ELEMENT = 1;
    /**
     * The print codes run from 1 to 11 with no gaps, carrying on from PRINT_ELEMENT.
     */
    public static final int PRINT_LISTING = 2;
    public static final int PRINT_MASTER = 3;

    public static final int PRINT_ELEMENT_HISTORY = 4;
    public static final int PRINT_ELEMENT_CHANGES = 5;
    public static final int PRINT_ELEMENT_SUMMARY = 6;

    public static final int PRINT_ELEMENT_COMPONENTS = 7;
    public static final int PRINT_ELEMENT_COMPONENTS_HISTORY = 8;
    public static final int PRINT_ELEMENT_COMPONENTS_CHANGES = 9;
    public static final int PRINT_ELEMENT_COMPONENTS_SUMMARY = 10;

    public static final int PRINT_MEMBER = 11;

    /**
     * Different groups reuse the same numbers; for example, SUMMARY_ELEMENT and COMPONENTS are
     * both 0. A code only has meaning within its own group.
     */
    public static final int SUMMARY_ELEMENT = 0;
    public static final int SUMMARY_COMPONENT = 1;

    /**
     * The values 1, 2 and 4 are each a separate single bit.
     */
    public static final int SYNCHRONIZED = 1;
    public static final int FILE_CHANGED = 2;
    public static final int UNKNOWN = 4;

    /**
     * The package action codes start at 2, and 2, 3 and 4 are also PRINT_LISTING, PRINT_MASTER and
     * PRINT_ELEMENT_HISTORY.
     */
    public static final int BROWSE_PACKAGE_NOTES = 2;
    public static final int APPROVE_PACKAGE = 3;
    public static final int DENY_PACKAGE = 4;

    /**
     * These strings are compared with package status text, so they must match what that status
     * holds.
     */
    public static final String PACKAGE_INEDIT = "INEDIT";
    public static final String PACKAGE_INAPPROVAL = "INAPPROVAL";
    public static final String PACKAGE_APPROVED = "APPROVED";
    public static final String PACKAGE_INEXECUTION = "INEXECUTION";
    public static final String PACKAGE_EXECUTED = "EXECUTED";
    public static final String PACKAGE_COMMITTED = "COMMITTED";
    public static final String PACKAGE_DENIED = "DENIED";
    public static final String PACKAGE_EXECFAILED = "EXECFAILED";

    public static final String PACKAGE_STANDARD = "STANDARD";

    public static final int COMPONENTS = 0;
    public static final int ELEMENTS_USING = 1;

    /**
     * Private constructor that prevents creating an instance of this non
     * instantiable constants class.
     */
    @SuppressWarnings("unused")
    private Constants() {
        // Do nothing.
    }
}
