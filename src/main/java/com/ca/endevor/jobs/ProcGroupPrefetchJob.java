/*
 * Runs project.prefetchProcessorGroups() as a SHORT-priority background job and always reports OK
 * on return. It answers to three families: the general Endevor key, the prefetch key and the
 * prefetch key followed by the project name.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Project;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProcGroupPrefetchJob extends Job {

	public final static String ENDEVOR_FAMILY = "Endevor";
	public final static String JOB_FAMILY = "ProcGroupPrefetchJob";

	private Project project = null;
	
	public ProcGroupPrefetchJob(Project prj) {
		super("EndevorPrefetch Processor Groups for project" + prj.getName());
		setPriority(Job.SHORT);
		project = prj;
	}

	@Override
	final protected void canceling() {
		super.canceling();		
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		project.prefetchProcessorGroups();

		return Status.OK_STATUS;
	}
	
	@Override
	public final boolean belongsTo(Object family) {
		// Matching any of three keys lets callers target every Endevor job, every prefetch job, or
		// the prefetch for one project by name.
		if (family.equals(ENDEVOR_FAMILY)) {
			return true;		      
		} else if (family.equals(JOB_FAMILY)) {
			return true;		      
		} else if (family.equals(JOB_FAMILY + project.getName())) {
			return true;		      
		}  
		return super.belongsTo(family);
	}
	
}
