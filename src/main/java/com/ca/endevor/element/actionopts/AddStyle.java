package com.ca.endevor.element.actionopts;

/**
 * The situation an add of elements is started from.
 */
public enum AddStyle {
	/** Add of selected local elements. */
	DEFAULT,
	/** Add of a local file merged with a newer level. */
	AFTER_MERGE,
	/** Add of changed local files before a move. */
	BEFORE_MOVE,
	/** Add of changed local files before a generate. */
	BEFORE_GENERATE,
	/** New element from a local file. */
	CREATE_LOCAL,
	/** New element from a data set or USS file. */
	CREATE_REMOTE,
	/** New, empty element. */
	CREATE_EMPTY
}
