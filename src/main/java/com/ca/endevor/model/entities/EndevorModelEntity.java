/*
 * Serves as the abstract base for the model entities: it holds the name and a list of property
 * descriptors and exposes them to Eclipse's properties view through IPropertySource. The default
 * property methods report no values and ignore edits, and subclasses supply copying, the generic
 * flag and equality.
 */
package com.ca.endevor.model.entities;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class EndevorModelEntity implements IPropertySource {

	final public static String C_INFO = "Info";

	protected String name;
	/**
	 * Filled by subclasses; getPropertyDescriptors returns a snapshot array, which is empty when
	 * no descriptors exist.
	 */
	protected Vector<IPropertyDescriptor> m_descriptors = new Vector<IPropertyDescriptor>();

	public String getName() {
		return name;
	}

	/**
	 * True for a name such as "PAY*"; a null name throws.
	 */
	public boolean isWildcarded() {
		return name.endsWith("*");
	}

	abstract public void copyEntity(EndevorModelEntity entity);

	abstract public boolean isGeneric();

	abstract public boolean isSameEndevorEntity(Object entity);

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return m_descriptors.toArray(new IPropertyDescriptor[m_descriptors.size()]);
	}

	@Override
	public Object getPropertyValue(Object id) {
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
	}
}
