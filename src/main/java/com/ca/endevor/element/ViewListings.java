/*
 * Fetches the printed listing of each selected element and opens it in an editor, as a progress
 * operation. run walks the selection captured at construction and resolves each entry to an
 * Element. For each one it calls retrieveListing, which blocks on a print job, copies its stream
 * into a temp file, links that file into a workspace project and opens it. After each entry, the
 * viewer selection moves to that entry on the UI thread.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.PrintElementJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.editors.EndevorBrowser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

public class ViewListings implements IRunnableWithProgress {
	private Viewer viewer = null;
	private IStructuredSelection selection = null;
	private IWorkbenchPage activePage;
	
	public static final String DEFAULT_EDITOR = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
	public static final String ENDEVOR_BROWSER = "com.ca.endevor.ui.editors.EndevorBrowser"; //$NON-NLS-1$
	public static final String LISTING_PREFIX = "LS_"; //$NON-NLS-1$

	public ViewListings(Viewer viewer, IWorkbenchPage pg) {
		this.viewer = viewer;
		// The selection is read once here, so later changes in the viewer do not change which
		// entries are processed.
		this.selection = (IStructuredSelection) viewer.getSelection();
		this.activePage = pg;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Total work is the number of selected entries; every pass reports one unit, even for
		// entries that are neither nodes nor elements.
		monitor.beginTask(Messages.ViewListings_OpeningListings, selection.size());

		for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			if (monitor.isCanceled()) {
				return;
			}
			
			Object o = iterator.next();
			if (o instanceof ElementTreeNode) {
				ElementTreeNode en = (ElementTreeNode) o;
				Element e = en.getElement();
				retrieveListing(e, monitor);
			} else if (o instanceof Element) {
				Element e = (Element) o;
				retrieveListing(e, monitor);
			}
			monitor.worked(1);
			// asyncExec hands the selection change to the UI thread, since run may execute off it;
			// false asks the viewer not to reveal the entry.
			final IStructuredSelection ss = new StructuredSelection(o);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.setSelection(ss, false);
				}
			});
		}
	}

	/**
	 * Returns without opening anything when the element has no project, when the print job yields
	 * no stream, or when writing the temp file fails.
	 */
	private void retrieveListing(Element e, IProgressMonitor monitor) {
		Project p = e.getProject();
		if (p == null) {
			return;
		}
		
		PrintElementJob printJob = new PrintElementJob(p.getConnectionObject(), e, 2, true);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(printJob);
		InputStream is = printJob.getStream();
		if (is == null) {
			return;
		}
		
		BufferedInputStream bis = new BufferedInputStream(is);
		File file = null;
		try {
			String name = e.getName();
			// A 12-character name keeps its first 9 characters, while a name of exactly 10 is kept
			// whole.
			if (name.length() > 10) {
				name = name.substring(0, 9);
			}
			// The suffix uses the same type code 2 as the workspace file names below.
			file = File.createTempFile(LISTING_PREFIX + name, "." + TempFileManager.getTypeName(2)); //$NON-NLS-1$
			FileUtils.saveFile(bis, file);
			file.deleteOnExit();
		} catch (IOException ex) {
			UIPlugin.logError(ex);
			return;
		} finally {
			FileUtils.closeStream(bis);
		}
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();  
		IWorkspaceRoot root = workspace.getRoot();  
		IFile fileResource = null;
		// Search projects put listings in the shared EndevorSearchResults project, in a folder
		// named from system, subsystem, stage and element name joined by underscores.
		if (p.isSearchProject()) {
			String dir = new StringBuilder(String.valueOf(e.getSystem().getName())).append("_").append(e.getSubsystem().getName()). //$NON-NLS-1$
					append("_").append(e.getStage().getName()).append("_").append(e.getName()).toString();    //$NON-NLS-1$ //$NON-NLS-2$
			// Version and level are appended with no separator, so version 1 and level 5 give
			// NAME.v15 and then the type extension.
			String name = new StringBuilder(String.valueOf(e.getName())).append(".v").append(e.getVersion()). //$NON-NLS-1$
					append(e.getLevel()).append(".").append(TempFileManager.getTypeName(2)).toString(); //$NON-NLS-1$
			IProject searchProject = root.getProject("EndevorSearchResults"); //$NON-NLS-1$
			fileResource = FileUtils.getFileResourceLink(file, name, dir, searchProject, true);
		} else {
			String dir = new StringBuilder(String.valueOf(e.getFullName())).append(".data").toString(); //$NON-NLS-1$
			String name = new StringBuilder(String.valueOf(e.getFullName())).append(".v").append(e.getVersion()). //$NON-NLS-1$
					append(e.getLevel()).append(".").append(TempFileManager.getTypeName(2)).toString(); //$NON-NLS-1$
			IProject currentProject = root.getProject(p.getName());  
			fileResource = FileUtils.getFileResourceLink(file, name, dir, currentProject, true);
			// Only listings in regular projects are registered with TempFileManager.
			TempFileManager.getInstance().addFile(2, fileResource, e, p);
		}
		EndevorBrowser.openResource(activePage, fileResource);
	}
}
