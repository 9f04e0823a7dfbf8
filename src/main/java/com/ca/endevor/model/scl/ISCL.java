package com.ca.endevor.model.scl;

/**
 * An object that can be written as a statement, or part of a statement, of the SCL.
 */
public interface ISCL {

	/**
	 * @return the SCL text
	 */
	String generateSCLStatement();
}
