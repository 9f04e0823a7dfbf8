/*
 * Base for jobs bound to one project, which also supplies their connection. findProjectJobs
 * matches running jobs on getProject by identity.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Project;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class EndevorProjectJob extends EndevorAbstractJob {

	protected Project project;

	/**
	 * Leaves project null.
	 */
	public EndevorProjectJob(String name) {
		super(name);
	}

	public EndevorProjectJob(String name, Project project) {
		super(name, project.getConnectionObject());

		this.project = project;
	}
	
	public Project getProject(){
		return project;
	}

	@Override
	protected abstract IStatus run(IProgressMonitor monitor);

}
