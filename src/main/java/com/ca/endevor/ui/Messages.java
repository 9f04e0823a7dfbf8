/*
 * Supplies the plug-in's user-visible texts as public static String fields that callers read
 * directly. The class loads its texts once, the first time any of its fields is read. NLS picks
 * the locale variant of the bundle that matches the running platform locale, falling back to the
 * plain bundle. The texts are not reloaded later in the session, so a locale change takes effect
 * only after a restart.
 */
package com.ca.endevor.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the plug-in's dialogs, wizards, preference pages and messages. NLS fills each public
 * static String from messages.properties in this package when the class loads; field names must
 * match the keys.
 */
public class Messages extends NLS {

	/**
	 * Base name, not a file path: NLS turns the dots into slashes and adds ".properties" and any
	 * locale suffix. Moving the properties file or renaming this package means changing this value
	 * to match.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.ui.messages"; //$NON-NLS-1$

	/**
	 * Each field must stay public, static and non-final, because NLS assigns the fields by
	 * reflection and cannot set a final field. A key missing from the bundle gets a "missing
	 * message" text naming the key instead of null, so a mistyped name shows up on screen rather
	 * than as a NullPointerException. A properties key with no matching field is reported as a
	 * warning and otherwise ignored.
	 */
	public static String ADD_ActOptDialog_btn_generate_after_add_ToolTip;
	public static String ADD_ActOptDialog_btn_generate_after_add_text;
	public static String ADD_ActOptDialog_btn_override_signout_ToolTip;
	public static String ADD_ActOptDialog_btn_override_signout_text;
	public static String ActionOptionsDialog_btnAppend_label;
	public static String ActionOptionsDialog_btnAppend_text;
	public static String ActionOptionsDialog_btnAppend_toolTipText;
	public static String ActionOptionsDialog_btnOverwrite_label;
	public static String ActionOptionsDialog_btnOverwrite_text;
	public static String ActionOptionsDialog_btnOverwrite_toolTipText;
	public static String ActionOptionsDialog_captionToPackage;
	public static String AddElementWizard_btn_AddToEndevor;
	public static String AddElementWizard_btn_Browse;
	public static String AddElementWizard_btn_RetrieveToLocal;
	public static String AddElementWizard_desc_add;
	public static String AddElementWizard_desc_create;
	public static String AddElementWizard_err_NoLocation;
	public static String AddElementWizard_err_NoName;
	public static String AddElementWizard_err_NoRemoteFile;
	public static String AddElementWizard_err_NoProject;
	public static String AddElementWizard_err_NoType;
	public static String AddElementWizard_lbl_Element;
	public static String AddElementWizard_lbl_Environment;
	public static String AddElementWizard_lbl_LocalFile;
	public static String AddElementWizard_lbl_RemoteFile;
	public static String AddElementWizard_lbl_Project;
	public static String AddElementWizard_lbl_Stage;
	public static String AddElementWizard_lbl_Subsystem;
	public static String AddElementWizard_lbl_System;
	public static String AddElementWizard_lbl_Type;
	public static String AddElementWizard_title_add;
	public static String AddElementWizard_title_create;
	public static String CAPreferencesActionOptions_AddToProject;
	public static String CAPreferencesActionOptions_AddUpdate;
	public static String CAPreferencesActionOptions_Delete;
	public static String CAPreferencesActionOptions_Generate;
	public static String CAPreferencesActionOptions_Signin;
	public static String CAPreferencesActionOptions_btnAddBeforeGenNo_text;
	public static String CAPreferencesActionOptions_btnAddBeforeGenPrompt_text;
	public static String CAPreferencesActionOptions_btnAddBeforeGenYes_text;
	public static String CAPreferencesActionOptions_btnAlwayOpen;
	public static String CAPreferencesActionOptions_btnAlwayOpenTooltip;
	public static String CAPreferencesActionOptions_btnNever_text;
	public static String CAPreferencesActionOptions_btnNo_text;
	public static String CAPreferencesActionOptions_btnOnlySpaces_text;
	public static String CAPreferencesActionOptions_btnPrompt_text;
	public static String CAPreferencesActionOptions_btnRadioButton_text;
	public static String CAPreferencesActionOptions_btnYes_text;
	public static String CAPreferencesActionOptions_grpAddBeforeGen_text;
	public static String CAPreferencesActionOptions_grpAddBeforeMove_text;
	public static String CAPreferencesActionOptions_grpTrimFileBeing_text;
	public static String CredentialsDialog_header;
	public static String CredentialsDialog_lbl_password;
	public static String CredentialsDialog_lbl_token;
	public static String CredentialsDialog_lbl_user;
	public static String CredentialsDialog_message;
	public static String CredentialsDialog_message_mfa;
	public static String CredentialsDialog_title;
	public static String DeleteActionOptionsDialog_DialogCaption;
	public static String DeleteActionOptionsDialog_btnAlwaysOpen;
	public static String DeleteActionOptionsDialog_btn_override_signout_text;
	public static String DeleteActionOptionsDialog_btnsetAsDefault_text;
	public static String Gen_ActOptDialog_btn_Copyback;
	public static String Gen_ActOptDialog_btn_Copyback_tooltipText;
	public static String Gen_ActOptDialog_btn_GenerateInPlace;
	public static String Gen_ActOptDialog_btn_GenerateInPlace_tooltipText;
	public static String Gen_ActOptDialog_btn_NoSource;
	public static String Gen_ActOptDialog_btn_NoSource_tooltipText;
	public static String Gen_ActOptDialog_btn_ProjectGenerate;
	public static String Gen_ActOptDialog_btn_ProjectGenerate_tooltipText;
	public static String GenerateActionOptionsDialog_DialogCaption;
	public static String GenerateActionOptionsDialog_btn_override_signout_text;
	public static String GenerateActionOptionsDialog_lbl_ProcGroup;
	public static String GenerateActionOptionsDialog_lbl_ProcGroup_toolTipText;
	public static String MergeChoicesDialog_btn_Add;
	public static String MergeChoicesDialog_btn_Cancel;
	public static String MergeChoicesDialog_btn_Merge;
	public static String MergeChoicesDialog_msg_LocalChanged;
	public static String MergeChoicesDialog_msg_NotSynchronized;
	public static String MergeChoicesDialog_msg_OutOfSync;
	public static String MergeChoicesDialog_title;
	public static String MoveActionOptionsDialog_DialogCaption;
	public static String MoveActionOptionsDialog_btnok_text;
	public static String MoveActionOptionsDialog_button_cancelall_text;
	public static String MoveActionOptionsDialog_button_text;
	public static String Move_ActOptDialog_btn_OverrideCCIDCom;
	public static String Move_ActOptDialog_btn_OverrideCCIDCom_ToolTip;
	public static String Move_ActOptDialog_grp_CCIDComment;
	public static String Move_ActOptDialog_lbl_CCID;
	public static String Move_ActOptDialog_lbl_CCID_ToolTip;
	public static String Move_ActOptDialog_lbl_Comment;
	public static String Move_ActOptDialog_lbl_Comment_ToolTip;
	public static String Pref_ActOpt_Delete_btn_AlwaysOpenAODialog;
	public static String Pref_ActOpt_Delete_btn_AlwaysOpenAODialog_ToolTip;
	public static String Pref_ActOpt_GenOpt;
	public static String Pref_ActOpt_Generate_btn_AlwaysOpenAODialog;
	public static String Pref_ActOpt_Generate_btn_AlwaysOpenAODialog_ToolTip;
	public static String Pref_ActOpt_Move;
	public static String Pref_ActOpt_Msg_SignoutTo_exceeded_length;
	public static String Pref_ActOpt_Msgbox_ActOptPref;
	public static String Pref_ActOpt_Signin_btn_AlwaysOpenAODialog;
	public static String Pref_ActOpt_Signin_btn_AlwaysOpenAODialog_ToolTip;
	public static String Pref_ActOpt_SingOI;
	public static String Pref_ActOpt_btn_AckElemJump;
	public static String Pref_ActOpt_btn_AckElemJump_toolTipText;
	public static String Pref_ActOpt_btn_AlwaysOpenAODialog;
	public static String Pref_ActOpt_btn_AlwaysOpenAODialog_ToolTip;
	public static String Pref_ActOpt_btn_AppendToPackage;
	public static String Pref_ActOpt_btn_AppendToPackage_toolTipText;
	public static String Pref_ActOpt_btn_DelFromElem;
	public static String Pref_ActOpt_btn_DelFromElem_toolTipText;
	public static String Pref_ActOpt_btn_MoveWithHistory;
	public static String Pref_ActOpt_btn_MoveWithHistory_toolTipText;
	public static String Pref_ActOpt_btn_RetSignout;
	public static String Pref_ActOpt_btn_RetSignout_toolTipText;
	public static String Pref_ActOpt_btn_Sync;
	public static String Pref_ActOpt_btn_Sync_toolTipText;
	public static String Pref_ActOpt_grp_Package;
	public static String Pref_ActOpt_lbl_SignoutTo;
	public static String Pref_ActOpt_lbl_SignoutTo_toolTipText;
	public static String Pref_ActOpt_text_SignoutTo_toolTipText;
	public static String Pref_Conn_Msg_MaxValue;
	public static String Pref_Conn_Msgbox_ConnPref;
	public static String Pref_Conn_grp_MFA_Properties;
	public static String Pref_Conn_grp_MFA_lbl_MaxTime;
	public static String Pref_Conn_grp_MFA_lbl_MaxTime_toolTipText;
	public static String Pref_Global_Ccid_default_txt;
	public static String Pref_Global_Comment_default_txt;
	public static String RetrieveActionOptionsDialog_DialogCaption;
	public static String RetrieveActionOptionsDialog_btn_Dsn;
	public static String RetrieveActionOptionsDialog_btn_Dsn_toolTipText;
	public static String RetrieveActionOptionsDialog_btn_NoSignout;
	public static String RetrieveActionOptionsDialog_btn_NoSignout_toolTipText;
	public static String RetrieveActionOptionsDialog_btn_OverrideSignout;
	public static String RetrieveActionOptionsDialog_btn_ReplaceMember;
	public static String RetrieveActionOptionsDialog_btn_ReplaceMember_toolTipText;
	public static String RetrieveActionOptionsDialog_btn_Search;
	public static String RetrieveActionOptionsDialog_btn_Search_toolTipText;
	public static String RetrieveActionOptionsDialog_btn_TrackRemoteFile;
	public static String RetrieveActionOptionsDialog_btn_TrackRemoteFile_toolTipText;
	public static String RetrieveActionOptionsDialog_btn_UssPath;
	public static String RetrieveActionOptionsDialog_btn_UssPath_toolTipText;
	public static String RetrieveActionOptionsDialog_grp_Target;
	public static String SignIn_ActOptDialog_lbl_SignOutTo;
	public static String SignIn_ActOptDialog_lbl_SignOutTo_tooltipText;
	public static String Sign_ActOptDialog_btn_override_signout_text;
	public static String SigninActionOptionsDialog_DialogCaption;
	public static String Singin_ActOptDialog_btn_SignOutToCurrent;
	public static String Singin_ActOptDialog_btn_SignOutToCurrent_tooltipText;
	public static String UIPlugin_ActionElementHasFailed;
	public static String UIPlugin_ActionHasFailed;
	public static String UIPlugin_ConfigFileLoadedFrom;
	public static String UIPlugin_ConfigNotFound;
	public static String UIPlugin_ContinueQuestion;
	public static String UIPlugin_ElementNotSignedOutToAnyone;
	public static String UIPlugin_ElementSignedOutTo;
	public static String UIPlugin_ErrorWhenCreatingProject;
	public static String UIPlugin_InternalProjectForPackages;
	public static String UIPlugin_OverrideSignOutMessage;
	public static String UIPlugin_OverrideSignoutWarning;

	static {
		// Runs once, when the class is initialised, so reading any field for the first time fills
		// all of them. It comes after the field declarations, so an initializer added to a field
		// runs before this block, and the bundle value then replaces it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instance is made; every text is a static field.
	 */
	private Messages() {
	}
}
