package com.ca.endevor.model;

import org.eclipse.osgi.util.NLS;

/**
 * NLS message holder of the model. Each public static String is filled from the bundle by
 * matching field name to key.
 */
@SuppressWarnings({ "javadoc", "nls" })
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.model.messages"; //$NON-NLS-1$

	public static String Connection_NoTypes;
	public static String Connection_UnknownType;
	public static String Connection_WaitingForResource;
	public static String ESEDsname_Sequential;
	public static String PackageViewController_Executing;
	public static String Project_MapBadObjectsError;
	public static String Project_MapNotOpenError;
	public static String Project_UnknownType;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
