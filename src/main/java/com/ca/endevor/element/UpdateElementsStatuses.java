package com.ca.endevor.element;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Update the status(es) of the element(s) on the File System
 */
public class UpdateElementsStatuses extends Job {
	/** the Endevor project that its elements status(es) are to be updated */
	private Project endevorProject;

	public UpdateElementsStatuses(Project project) {
		super("Update Element Statuses");
		this.endevorProject = project;
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		List<IFile> filesInProject = TempFileManager.getInstance().getFilesForProject(1, this.endevorProject.getName());
		Iterator<IFile> iterator = filesInProject.iterator();
		monitor.beginTask(Messages.UpdateElementsStatuses_UpdatingElementsStatuses, filesInProject.size());
		// Cancellation stops the loop, but the file map is still serialized below.
		while (iterator.hasNext() && !monitor.isCanceled()) {
			IFile file = iterator.next();
			monitor.setTaskName(Messages.bind(Messages.UpdateElementsStatuses_UpdatingStatus, file.getName()));

			ListingMapperEntry listingMapperEntry = TempFileManager.getInstance().getListingMapperEntry(file);
			if (listingMapperEntry == null) {
				continue;
			}
			BaseElement ele = listingMapperEntry.getElement();
			// Unsourced files are only linked to a matching element by base name and extension.
			// They are never retrieved and do not advance the monitor.
			if (listingMapperEntry.isUnsourced()) {
				// search for the element that the unsourced element's fileResource is linked with
				Element foundEle = this.endevorProject.findElementInProject(
						FilenameUtils.getBaseName(file.getName()), file.getFileExtension());
				if (foundEle != null) { // the element is found
					TempFileManager.linkWithResource(file.getName(), foundEle,  this.endevorProject);
					ele = foundEle;
				}
				continue;
			} else if (listingMapperEntry.getFileStatus().contains(StatusFlag.UNKNOWN)) {
				if (ele == null) {
					ele = TempFileManager.getInstance().getElement(1, file);
				}

				// retrieve the element to the file on the file system to update its cached hash
				 RetrieveAndOpenElements retrieveEndevorAction = new RetrieveAndOpenElements(8);
				 retrieveEndevorAction.retrieveElement(ele, file, monitor, false);
			} else {
				continue;
			}

			monitor.worked(1);
		}

		// serialize the file listing mapper to disk
		TempFileManager.getInstance().serializeProjectFileMap(1, this.endevorProject);

		return Status.OK_STATUS;
	}
}
