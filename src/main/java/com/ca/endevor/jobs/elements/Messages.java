/*
 * Holds the localized texts used by the element jobs as public static fields that Eclipse NLS
 * fills when the class loads.
 */
package com.ca.endevor.jobs.elements;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Each field is assigned the value in this properties bundle whose key equals the field name.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.elements.messages"; //$NON-NLS-1$

	/**
	 * Fields are set only by the static initializer below; a field with no matching key gets a
	 * placeholder text from NLS instead of staying null.
	 */
	public static String AddElementJob_addElement;
	public static String AddElementJob_elementADD;
	public static String AddElementJob_SyncInPlaceNotInstalled;
	public static String AddElementJob_SyncInPlaceNotEnabled;
	/**
	 * Ended, Failed and Canceled are appended straight after an action text with no separator, so
	 * any spacing must live in the bundle values.
	 */
	public static String Ended;
	public static String Failed;
	public static String SigninElementJob_ElementSignin;
	public static String SigninElementJob_SigninElement;
	public static String Canceled;
	public static String DeleteElementJob_Delete_Dialog_Message;
	public static String DeleteElementJob_Delete_Title;
	public static String DeleteElementJob_DeleteElement;
	public static String DeleteElementJob_ElementDelete;
	public static String DeleteElementJob_JobName;
	public static String DeleteElementJob_No;
	public static String DeleteElementJob_Yes;
	public static String GenerateElementJob_elementGenerate;
	public static String GenerateElementJob_generateElement;
	public static String GenerateElementJob_JobName;
	public static String HasBeenCancelled;
	public static String ListElementsJob_listElements;
	public static String ListElementsJob_listElementJob;
	public static String ListElementsJob_listingElement;
	public static String ListElementsJob_listingElementsForProject;
	public static String MoveElementJob_ElementMove;
	public static String MoveElementJob_moveElement;
	public static String PrintElementJob_ElementPrint;
	public static String PrintElementJob_PackageListSCL;
	public static String PrintElementJob_PrintElement;
	public static String RetrieveElementJob_ElementRetrieve;
	public static String RetrieveElementJob_RetrieveElement;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class holds only static texts and is never instantiated.
	 */
	private Messages() {
	}
}
