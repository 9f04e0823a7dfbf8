/*
 * Holds localized strings for dialogs as public static fields, filled once when the class loads.
 * The static initializer hands BUNDLE_NAME and this class to Eclipse NLS, which assigns each field
 * the value of the properties key with the same name. A key with no matching field, or a field
 * with no key, is reported by NLS rather than causing a failure. The fields are grouped by the
 * dialog named in their prefix.
 */
package com.ca.endevor.ui.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Resolved as a properties bundle on the classpath, named like a class (dots rather than
	 * slashes).
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.dialogs.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key exactly; renaming a field without renaming its key leaves
	 * the field with NLS's missing-message text.
	 */
	public static String ACMQueryDialog_err_DS_or_member_no_specified;

	public static String ACMQueryDialog_ACM_dialog_title;
	public static String ACMQueryDialog_obj_query_button_name;
	public static String ACMQueryDialog_com_query_button_name;
	public static String ACMQueryDialog_Query_options;
	public static String ACMQueryDialog_obj_com;
	public static String ACMQueryDialog_repository;
	public static String ACMQueryDialog_Environment;
	public static String ACMQueryDialog_System;
	public static String ACMQueryDialog_indirect;
	public static String ACMQueryDialog_Obj_Com_no_provided;
	public static String ACMQueryDialog_indirect_tooltip;
	public static String ACMQueryDialog_Subsys;
	public static String ACMQueryDialog_Type;
	public static String ACMQueryDialog_circular;
	public static String ACMQueryDialog_where_used;
	public static String ACMQueryDialog_com_used;
	public static String ACMQueryDialog_stage;
	public static String ACMQueryDialog_circular_tooltip;
	public static String ACMQueryDialog_member;
	public static String ACMQueryDialog_Excluded;
	public static String ACMQueryDialog_obj_com_Text_name;
	public static String ACMQueryDialog_Member_name;
	public static String ACMQueryDialog_obj_com_query_info;
	public static String ACMQueryDialog_OK_button;
	public static String ACMQueryDialog_can_button;
	public static String ACMQueryDialog_element;
	public static String ACMQueryDialog_related;
	public static String ACMQueryDialog_related_tooltip;
	public static String ACMQueryDialog_Element_name;
	public static String ACMQueryDialog_DS_name;
	public static String ACMQueryDialog_member_query_info;
	public static String ACMQueryDialog_Elm_query_information;
	public static String ACMQueryDialog_err_no_repository;
	public static String ACMQueryDialog_LoadingRepoTaskName;
	public static String ACMQueryDialog_RepoNotLoadedTitle;
	public static String ACMQueryDialog_RepoNotLoadedMessage;


    // Execution window
    public static String PackageCastOptionsDialog_ExecutionWindowText;
    /**
     * Trailing spaces before a semicolon do not affect the field name, so these still bind to keys
     * such as PackageCastOptionsDialog_StartWindow.
     */
    public static String PackageCastOptionsDialog_StartWindow ;
    public static String PackageCastOptionsDialog_StartDate;
    public static String PackageCastOptionsDialog_StartTime;
    public static String PackageCastOptionsDialog_EndWindowText;
    public static String PackageCastOptionsDialog_EndDate ;
    public static String PackageCastOptionsDialog_EndTime ;
    public static String PackageCastOptionsDialog_EnableButtonTxt ;
    public static String PackageCastOptionsDialog_IncorrectInfoMsg ;
    public static String PackageCastOptionsDialog_Yes;
    public static String PackageCastOptionsDialog_No;
    public static String PackageCastOptionsDialog_Warn;
    public static String PackageCastOptionsDialog_Title;
    public static String PackageCastOptionsDialog_Options;

    /**
     * The numbered suffixes are separate keys; NLS binds each one on its own, with no list or
     * ordering behind them.
     */
    public static String PackageCastOptionsDialog_ExecWindowErrMsg1;
    public static String PackageCastOptionsDialog_ExecWindowErrMsg2;
    public static String PackageCastOptionsDialog_Note1;
    public static String PackageCastOptionsDialog_Note2;
    public static String PackageCastOptionsDialog_Note3;
    public static String PackageCastOptionsDialog_Note4;
    public static String PackageCastOptionsDialog_Note5;
    public static String PackageCastOptionsDialog_Note6;
    public static String PackageCastOptionsDialog_Note7;
    public static String PackageCastOptionsDialog_Note8;

    // Validate Component support
    public static String PackageCastOptionsDialog_ValidateComponent;

	/**
	 * Further strings for the search dialog, populated in the same way as the groups above.
	 */
	public static String SearchDialog_MapSearch;
	public static String SearchDialog_SearchRepo;
	public static String SearchDialog_Warning;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances; the class is used only through its static fields.
	 */
	private Messages() {
	}
}
