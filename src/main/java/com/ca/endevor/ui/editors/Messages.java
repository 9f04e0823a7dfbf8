/*
 * Externalized UI strings for the history and browse editors, loaded through Eclipse NLS. When the
 * class is first loaded, the static initializer reads the bundle named by BUNDLE_NAME and assigns
 * each public static String field the value of the key with the same name.
 */
package com.ca.endevor.ui.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle, so NLS reads messages.properties in this package plus
	 * locale variants such as messages_de.properties.
	 */
	private static final String BUNDLE_NAME = 
		"com.ca.endevor.ui.editors.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly; a field with no matching key gets an NLS
	 * "missing message" placeholder instead of real text.
	 */
	public static String HistoryBrowseMultiPageEditor_ActionType;
	public static String HistoryBrowseMultiPageEditor_AllChanges;
	public static String HistoryBrowseMultiPageEditor_BrowseTab;
	public static String HistoryBrowseMultiPageEditor_CCID;
	public static String HistoryBrowseMultiPageEditor_CCIDColumn;
	public static String HistoryBrowseMultiPageEditor_Comment;
	public static String HistoryBrowseMultiPageEditor_CommentColumn;
	public static String HistoryBrowseMultiPageEditor_DateColumn;
	public static String HistoryBrowseMultiPageEditor_DateTime;
	public static String HistoryBrowseMultiPageEditor_DeltaType;
	public static String HistoryBrowseMultiPageEditor_ElementNotYetProcessed;
	public static String HistoryBrowseMultiPageEditor_Environment;
	public static String HistoryBrowseMultiPageEditor_HistoryTab;
	public static String HistoryBrowseMultiPageEditor_InfoTab;
	public static String HistoryBrowseMultiPageEditor_InvalidInputError;
	public static String HistoryBrowseMultiPageEditor_LastActionInfoGroup;
	public static String HistoryBrowseMultiPageEditor_LastGenInfoGroup;
	public static String HistoryBrowseMultiPageEditor_LocationInfoGroup;
	public static String HistoryBrowseMultiPageEditor_NestedEditorError;
	public static String HistoryBrowseMultiPageEditor_OtherInfoGroup;
	public static String HistoryBrowseMultiPageEditor_SignedOutTo;
	public static String HistoryBrowseMultiPageEditor_Stage;
	public static String HistoryBrowseMultiPageEditor_Subsystem;
	public static String HistoryBrowseMultiPageEditor_SyncColumn;
	public static String HistoryBrowseMultiPageEditor_System;
	public static String HistoryBrowseMultiPageEditor_TimeColumn;
	public static String HistoryBrowseMultiPageEditor_User;
	public static String HistoryBrowseMultiPageEditor_UserColumn;
	public static String HistoryBrowseMultiPageEditor_VVLLColumn;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {}
	
}
