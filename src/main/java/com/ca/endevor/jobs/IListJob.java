package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A REST list job, queued per connection so that an identical request is not run twice.
 */
public interface IListJob {

	/**
	 * @param job the job to compare with
	 * @return true if the job makes the same request as this one
	 */
	boolean isSameJob(Job job);

	/**
	 * @return the connection the job lists from
	 */
	Connection getConnection();

	/**
	 * Closes the REST client of the job.
	 */
	void closeClient();

	/**
	 * @return true while the REST client is open
	 */
	boolean isClientOpened();
}
