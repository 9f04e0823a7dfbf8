package com.ca.endevor.core;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.ElementSaveJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ResourcesCheckJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.ui.UIPlugin;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Reacts to content changes of retrieved element files in the workspace. The line lengths of a
 * changed file are checked again and its changed state is updated. A file of a repository search
 * project (quick edit) is saved back to the SCM when its content differs from the one last
 * synchronized. Changes of markers only are ignored.
 */
public class ResourceChangeHandler implements IResourceChangeListener {

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		if (delta == null) {
			return;
		}
		try {
			delta.accept(d -> {
				IResource resource = d.getResource();
				if (resource instanceof IProject) {
					return !UIPlugin.isSpecialProject(resource.getName());
				}
				if (resource instanceof IFile) {
					if (d.getKind() == IResourceDelta.CHANGED && (d.getFlags() & IResourceDelta.CONTENT) != 0
							&& !UIPlugin.isSpecialFile((IFile) resource)) {
						contentChanged((IFile) resource);
					}
					return false;
				}
				return true;
			});
		} catch (CoreException e) {
			UIPlugin.logError(e);
		}
	}

	/**
	 * The workspace is locked while the event is delivered, so the work that changes it is left to
	 * jobs.
	 */
	private void contentChanged(IFile file) {
		TempFileManager tfm = TempFileManager.getInstance();
		ListingMapperEntry entry = tfm.getListingMapperEntry(file);
		if (entry == null || file.getLocation() == null) {
			return;
		}
		Integer hashCode;
		try {
			hashCode = FileUtils.getFileHashCode(file.getLocation().toFile());
		} catch (IOException e) {
			UIPlugin.logError(e);
			return;
		}
		new ResourcesCheckJob(file).schedule();

		Project project = (Project) entry.getProject();
		if (project == null || project.getProjectType() != Project.REPOSITORY_SEARCH) {
			tfm.updateFileStatus(file, hashCode);
			Display.getDefault().asyncExec(
					() -> PlatformUI.getWorkbench().getDecoratorManager().update(UIPlugin.DECORATOR_ID));
			return;
		}
		// A repository search project keeps no changed state: the content goes back at once,
		// unless it is what was last synchronized or a job is already working on the element.
		BaseElement ele = tfm.getElement(1, file);
		if (ele == null || Objects.equals(hashCode, entry.getHashCode())
				|| EndevorPluginJobManager.getInstance().findElementJob(ele) != null) {
			return;
		}
		EndevorPluginJobManager.getInstance()
				.schedule(new ElementSaveJob(file, hashCode, project, getSaveOptions(file, ele, project, entry)));
	}

	/**
	 * Options to update the element from its file, at the entry stage of the element's
	 * environment, with the CCID and comment of the file or else the defaults.
	 */
	private AddActionOptions getSaveOptions(IFile file, BaseElement ele, Project project, ListingMapperEntry entry) {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		AddActionOptions options = new AddActionOptions();
		options.updateDefaultCcidComment(project);
		if (entry.getCcid() != null) {
			options.setCcid(entry.getCcid());
			options.setComment(entry.getComment());
		}
		options.setElementName(ele.getName());
		options.setType(ele.getType());
		options.setFingerprint(ele.getFingerprint());
		options.setDoUpdate(true);
		options.setEnvironment(ele.getEnvironment().getName());
		options.setStage(ele.getEnvironment().findEntryStage().getSequenceNumberAsString());
		options.setSystem(ele.getSystem().getName());
		options.setSubsystem(ele.getSubsystem().getName());
		options.setFromLocalInfo(file.getLocation().removeLastSegments(1).toOSString(), file.getName());
		options.setGenerateAfterAdd(store.getBoolean("pref_ao_add_generate_afterwards")); //$NON-NLS-1$
		options.setOverrideSignout(store.getBoolean("pref_ao_add_override_signout")); //$NON-NLS-1$
		return options;
	}
}
