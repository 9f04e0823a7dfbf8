/*
 * Background check of a workspace file: the file's Endevor type is looked up through
 * TempFileManager, and that type's source length is passed to FileUtils.checkFile. The job ends as
 * cancelled when no type is found.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.Type;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ResourcesCheckJob extends Job {
	
	private static String family = "Endevor"; //$NON-NLS-1$

	private IFile fileResource = null;

	public ResourcesCheckJob(IFile fileResource){
		super(family+" Resource check " + fileResource.getName()); //$NON-NLS-1$
		setPriority(Job.SHORT);
		this.fileResource = fileResource;
	}
		
	protected IStatus run(IProgressMonitor monitor) {
		Type type = TempFileManager.getInstance().getEndevorType(1, fileResource);
		if (type == null)
			return Status.CANCEL_STATUS;

		// The source length is stored as a string, so a non-numeric value makes parseInt throw a
		// NumberFormatException out of run.
		int sourceLength = Integer.parseInt(type.getBean().getSrcLgt());
	    FileUtils.checkFile(fileResource, sourceLength, 2);
		return Status.OK_STATUS;
	}
	
	/**
	 * Joining the shared "Endevor" family lets this job be found or cancelled together with other
	 * jobs in that family.
	 */
	@Override
	public final boolean belongsTo(Object jobFamily) {
		if (jobFamily.equals(family))
			return true;		
		return super.belongsTo(jobFamily);
	}

}
