package com.ca.endevor.ui;

/**
 * A view that hosts a viewer and is called back by it.
 *
 * @param <T> the type of a selection handed to the callbacks
 */
public interface IViewerContainer<T> {

	/**
	 * Called on the UI thread when the viewer's content changes.
	 *
	 * @param updateData the data describing the new content
	 * @param isInProgress true while the content is still loading
	 */
	void update(Object updateData, boolean isInProgress);

	/**
	 * Called when an entry of the viewer is double-clicked.
	 */
	void doubleClickCallback(T selection);

	/**
	 * Called when the viewer's selection changes.
	 */
	void selectionCallback(T selection);
}
