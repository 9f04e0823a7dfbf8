package com.ca.endevor.model;

import com.ca.endevor.model.entities.Type;

/**
 * Implemented by objects bound to an SCM type.
 */
public interface IUsingEndevorType {

	/**
	 * @return the type, may be null
	 */
	Type getType();
}
