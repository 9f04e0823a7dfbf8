package com.ca.endevor.model.entities;

import com.ca.endevor.service.beans.TypeSequenceJsonBean;

/**
 * A type and its place in the processing sequence of the connection. An item without a bean
 * stands for a type not in the sequence; it sorts last.
 */
public class TypeSequenceItem {

	private final TypeSequenceJsonBean bean;

	/**
	 * An item for a type not in the sequence.
	 */
	public TypeSequenceItem() {
		this(null);
	}

	public TypeSequenceItem(TypeSequenceJsonBean bean) {
		this.bean = bean;
	}

	public TypeSequenceJsonBean getBean() {
		return bean;
	}

	/**
	 * @return the type name, null for a type not in the sequence
	 */
	public String getName() {
		return bean == null ? null : bean.getTypeName();
	}

	/**
	 * @return the place in the sequence, Integer.MAX_VALUE for a type not in the sequence
	 */
	public int getSequence() {
		try {
			return Integer.parseInt(bean.getSeqNum().trim());
		} catch (RuntimeException e) {
			return Integer.MAX_VALUE;
		}
	}
}
