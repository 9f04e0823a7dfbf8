/*
 * Supplies localized strings for the preference pages: when the class loads, NLS fills each public
 * static String field from the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.ca.endevor.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ca.endevor.ui.preferences.messages"; //$NON-NLS-1$
    
    public static String PreferencesACM_FocusOnViewTitle;
    public static String PreferencesACM_FocusOnViewTooltip;
    public static String PreferencesACM_GeneralGroup;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
