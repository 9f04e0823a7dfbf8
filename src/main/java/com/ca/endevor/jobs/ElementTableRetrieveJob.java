package com.ca.endevor.jobs;

import com.ca.endevor.model.Project;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job class that represents the retrieval and caching of the elements or packages in a Project
 *
 */
public class ElementTableRetrieveJob extends EndevorProjectJob {
	private static String family = "Endevor"; //$NON-NLS-1$
	public static final String JOB_FAMILY = "ProjectMapRetrieveJob"; //$NON-NLS-1$

	public ElementTableRetrieveJob(Project prj) {
		super(family + " Project Map Refresh " + prj.getName(), prj); //$NON-NLS-1$
		this.setPriority(Job.LONG);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// OK is returned whatever the fetch does.
		project.fetchMapElements(true);
		return Status.OK_STATUS;
	}
	
	@Override
	public final boolean belongsTo(Object parFamily) {
		// JOB_FAMILY lets callers select map refresh jobs as a group. parFamily must not be null.
		if (parFamily.equals(JOB_FAMILY))
			return true;
		return super.belongsTo(parFamily);
	}
}
