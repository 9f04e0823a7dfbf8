/*
 * Gives each bean its own PropertyChangeSupport, so a subclass calls firePropertyChange and every
 * registered listener gets the event with the bean as its source.
 */
package com.ca.endevor.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the data beans: bound property support for viewers and data binding.
 */
public abstract class ModelObject {

	/**
	 * Marked transient so the registered listeners stay out of Java serialization of a bean.
	 */
	private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
