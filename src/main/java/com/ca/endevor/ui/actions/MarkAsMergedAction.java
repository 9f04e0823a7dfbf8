package com.ca.endevor.ui.actions;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Compare editor action that marks the remote changes as merged into the local file: the
 * remote level becomes the base of the local file, so the file is no longer out of sync and
 * counts as changed against the remote content.
 */
public class MarkAsMergedAction extends Action {

	private final ListingMapperEntry entry;
	private final File remoteFile;

	/**
	 * @param entry the mapping of the local file to its element
	 * @param remoteFile the temporary copy of the remote level shown in the compare editor
	 */
	public MarkAsMergedAction(String text, ImageDescriptor image, ListingMapperEntry entry, File remoteFile) {
		super(text, image);
		this.entry = entry;
		this.remoteFile = remoteFile;
	}

	@Override
	public void run() {
		BaseElement element = entry.getElement();
		Project project = (Project) entry.getProject();
		TempFileManager tfm = TempFileManager.getInstance();
		IFile localFile = tfm.getFile(1, element, project);
		try {
			if (localFile != null) {
				tfm.setFileDetails(localFile, FileUtils.getFileHashCode(remoteFile), element.getVvll(),
						element.getElmLastLLDate(), null);
				tfm.updateFileStatus(localFile, FileUtils.getFileHashCode(localFile.getLocation().toFile()));
			}
		} catch (IOException e) {
			UIPlugin.logError(e);
			return;
		}
		entry.setElementVer(element.getVvll());
		entry.setLastLevelTime(element.getElmLastLLDate());
		entry.setBaseVVLL(element.getVvll());
		entry.setBaseDate(element.getElmLastLLDate());
		entry.unsetFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
		tfm.serializeProjectFileMap(1, project);
		PlatformUI.getWorkbench().getDecoratorManager().update(UIPlugin.DECORATOR_ID);
		setEnabled(false);
	}
}
