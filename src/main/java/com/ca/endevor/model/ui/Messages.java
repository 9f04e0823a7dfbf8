package com.ca.endevor.model.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Holds the localized strings for the tree nodes. Each public static field is filled from the key
 * of the same name in the bundle below.
 */
public class Messages extends NLS {

	/**
	 * Resolves to messages.properties in this package, plus locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ca.endevor.model.ui.messages"; //$NON-NLS-1$

	public static String ElementTreeNode_StageIdString;
	public static String ElementTreeNode_StageNameString;
	public static String ElementTreeNode_StageNumberString;
	public static String LocalProjectTreeNode_Name;
	public static String RemoteProjectTreeNode_Name;
	public static String StageTreeNode_StageIdString;
	public static String StageTreeNode_StageNameString;
	public static String StageTreeNode_StageNumberString;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; the class only carries the static string fields.
	 */
	private Messages() {
	}
}
