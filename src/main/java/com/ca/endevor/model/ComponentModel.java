package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Data of the component view: the input and output components of one element. Listeners get a
 * "components" event, on the UI thread, when they change.
 */
public enum ComponentModel {
	INSTANCE;

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private List<Component> components = new ArrayList<>();
	private Element element;

	/**
	 * @param components
	 *            the components of the element
	 * @param element
	 *            the element they belong to
	 */
	public void setComponents(List<Component> components, Element element) {
		for (Component c : components) {
			c.setElement(element);
		}
		element.setComponents(components);
		this.components = components;
		this.element = element;
		Display.getDefault().asyncExec(() -> pcs.firePropertyChange("components", null, element)); //$NON-NLS-1$
	}

	public List<Component> getComponents() {
		return components;
	}

	public Element getElement() {
		return element;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
}
