package com.ca.endevor.element;

/**
 * State of a local element file compared with the element it came from.
 */
public enum StatusFlag {
	/** The state is not known: the level was rolled back on the server or the file renamed. */
	UNKNOWN,
	/** The element has a newer level than the one the local file came from. */
	NOT_SYNCHRONIZED,
	/** The local file was changed since it was retrieved or added. */
	FILE_CHANGED
}
