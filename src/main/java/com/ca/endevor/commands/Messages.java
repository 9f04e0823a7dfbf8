package com.ca.endevor.commands;

import org.eclipse.osgi.util.NLS;

/**
 * NLS message holder. Each public static String is filled from the bundle by matching field name
 * to key, so renaming a field means renaming its key in the properties file too.
 */
@SuppressWarnings({ "javadoc", "nls" })
public class Messages extends NLS {
	// Base name of the properties bundle that the static initializer loads into these fields.
	private static final String BUNDLE_NAME = "com.ca.endevor.commands.messages"; //$NON-NLS-1$

	public static String ElementActionHandler_DeleteTitle;
	public static String ElementActionHandler_DeleteMessage;
	public static String ElementCommandHandler_EditedElements;
	public static String ElementCommandHandler_SaveTitle;
	// Used through Messages.bind, with the element name (or EditedElements) filling its argument.
	public static String ElementCommandHandler_SaveMessage;
	public static String NewConnectionHandler_Title;
	public static String NewConnectionHandler_Message;
	public static String NewConnectionHandler_Name;
	public static String NewConnectionHandler_URL;
	public static String NewConnectionHandler_UserId;
	public static String NewConnectionHandler_MissingName;
	public static String NewConnectionHandler_DuplicateName;
	public static String NewConnectionHandler_InvalidURL;
	public static String NewConnectionHandler_ListingConfigurations;
	// Used through Messages.bind, with the reason filling its argument.
	public static String NewConnectionHandler_ListFailed;
	public static String NewConnectionHandler_NoConfigurations;
	public static String NewConnectionHandler_SelectConfiguration;
	public static String RemoveConnectionHandler_Title;
	// Used through Messages.bind, with the connection names filling its argument.
	public static String RemoveConnectionHandler_Message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// Only the static fields are used, so no instances are created.
	private Messages() {
	}
}
