package com.ca.endevor.model;

import com.ca.endevor.model.entities.ElementChangeLvl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Data of the summary view: the change levels of one element. Listeners get a "summary" event, on
 * the UI thread, when they change.
 */
public enum ElementSummaryModel {
	INSTANCE;

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private List<ElementChangeLvl> summary = new ArrayList<>();

	public void setSummary(List<ElementChangeLvl> summary) {
		this.summary = summary;
		Display.getDefault().asyncExec(() -> pcs.firePropertyChange("summary", null, summary)); //$NON-NLS-1$
	}

	public List<ElementChangeLvl> getSummary() {
		return summary;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
}
