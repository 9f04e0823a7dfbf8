package com.ca.endevor.model;

import com.ca.endevor.core.IStorableInMemento;

import org.eclipse.ui.IMemento;

/**
 * The server configuration (data source) a connection works with. It is stored as the
 * "configuration" attribute of the connection's memento.
 */
public class Configuration implements IStorableInMemento {

	private static final String KEY = "configuration"; //$NON-NLS-1$

	private String name;

	public Configuration() {
	}

	public Configuration(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public void saveToMemento(IMemento parent) {
		parent.putString(KEY, name);
	}

	@Override
	public void loadFromMemento(IMemento memento) {
		name = memento.getString(KEY);
	}
}
