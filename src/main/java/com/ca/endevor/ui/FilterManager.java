package com.ca.endevor.ui;

/**
 * Saves the filter definitions of the plug-in's views when the plug-in stops. The views keep
 * their filters in their own state today (the package filter lives in the connection memento),
 * so there is nothing left to write here.
 */
public final class FilterManager {

	private FilterManager() {
	}

	/**
	 * Writes all filter definitions. Never throws, so the plug-in's stop goes on.
	 */
	public static void saveAll() {
		// no filter definitions are held outside the views and connections
	}
}
