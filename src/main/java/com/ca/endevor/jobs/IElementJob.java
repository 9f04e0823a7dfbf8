package com.ca.endevor.jobs;

import com.ca.endevor.model.entities.BaseElement;

/**
 * A job working on one element, which is marked as processing while the job runs.
 */
public interface IElementJob {

	/**
	 * @return the element the job works on
	 */
	BaseElement getElement();
}
