package com.ca.endevor.core;

import org.eclipse.ui.IMemento;

/**
 * An object that stores its state in a memento of the plug-in state (endevor.xml) and restores
 * it from there.
 */
public interface IStorableInMemento {

	/**
	 * Writes the state of this object under the given parent memento.
	 */
	void saveToMemento(IMemento parent);

	/**
	 * Restores the state of this object from the given memento.
	 */
	void loadFromMemento(IMemento memento);
}
