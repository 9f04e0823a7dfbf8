/*
 * Saves a workspace file back to its project as an element add, running as a short-priority job.
 * The constructor looks up the element tied to the file and gives it the job's project if it has
 * none. run hands the add to the project and turns the returned status into OK or an error.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.EndevorStatus;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job class that represents an Add Element Operation
 *
 */
public class ElementSaveJob extends EndevorProjectJob implements IElementJob {
	private IFile fileResource = null;
	private AddActionOptions addOptions = null;
	private BaseElement ele;
	/**
	 * Passed unchanged to addElementFromLocal together with the file.
	 */
	private int hashCode;
	
	public ElementSaveJob(IFile fileResource, int hashCode, IProject prj, AddActionOptions addOptions) {
		super("Endevor element save "+addOptions.getElementName(), (Project)prj); //$NON-NLS-1$
		this.setPriority(Job.SHORT);
		this.fileResource = fileResource;
		this.addOptions = addOptions;
		this.hashCode = hashCode;
		this.ele = TempFileManager.getInstance().getElement(1, fileResource);
		if (this.ele != null && this.ele.getProject() == null) {
			this.ele.setProject(project);
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		EndevorStatus addStatus = project.addElementFromLocal(fileResource, hashCode, addOptions, monitor);
		// A null status counts as failure, as does ERROR severity; warning or info severity still
		// returns OK.
		if (addStatus != null && addStatus.getSeverity() != IStatus.ERROR) {
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "ElementAdd", Messages.ElementSaveJob_SeeLogMessage); //$NON-NLS-1$
		}
	}
	
	@Override
	public final boolean belongsTo(Object family) {
		// Matches the "Endevor element" family as well as any family the superclass accepts.
		if (family.equals("Endevor element")) //$NON-NLS-1$
			return true;
		return super.belongsTo(family);
	}
	
	@Override
	public final BaseElement getElement() {
		return ele;
	}

}
