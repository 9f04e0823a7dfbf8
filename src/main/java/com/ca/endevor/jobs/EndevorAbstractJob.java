/*
 * Base for the plugin's jobs, holding the connection a job works against and the batch that
 * scheduled it, if any; subclasses supply run.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class EndevorAbstractJob extends Job {

	protected Connection connection;
	/**
	 * Set while a batch runs this job, so the batch can be told when it finishes; otherwise null.
	 */
	protected BatchOfJobs parentJob;
	
	public EndevorAbstractJob(String name) {
		super(name);
	}

	public EndevorAbstractJob(String name, Connection connection) {
		super(name);
		this.connection = connection;
	}
	
	public BatchOfJobs getParentJob() {
		return parentJob;
	}
	
	public void setParentJob(BatchOfJobs parentJob) {
		this.parentJob = parentJob;
	}

	public Connection getConnection() {
		return connection;
	}
	
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	protected abstract IStatus run(IProgressMonitor monitor);
}
