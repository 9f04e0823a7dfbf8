/*
 * Retrieves each selected element from Endevor without signing it out, saves the content to a
 * temporary file, links that file into the matching workspace project and opens it in an editor.
 * run walks the list under the progress monitor, calls viewElement for every BaseElement, and then
 * selects each entity in the active part's selection provider. viewElement builds the file name
 * from the element and its type, runs a RetrieveElementJob and waits for it, saves the stream and
 * links the file. openResource then opens the editor asynchronously on the UI thread. Choosing
 * cancel after a retrieve error cancels the monitor, which stops the remaining elements.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ViewElements implements IRunnableWithProgress {
	/**
	 * When the workbench's default editor for the viewed file has this id, openResource opens the
	 * browser id instead.
	 */
	public static final String ENDEVOR_EDITOR = "com.ca.endevor.ui.editors.EndevorEditor"; //$NON-NLS-1$
	public static final String ENDEVOR_BROWSER = "com.ca.endevor.ui.editors.EndevorBrowser"; //$NON-NLS-1$
	private ISelectionProvider selectionProvider = null;
    private IWorkbenchPage activePage;
    	
	private List<EndevorModelEntity> entityList;
		
	public ViewElements(List<EndevorModelEntity> elementList) {
		IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
		this.activePage = workbench.getActiveWorkbenchWindow().getActivePage();
		// The constructor reads the active window, page and part, so it needs to be called where
		// these exist, for example on the UI thread.
		selectionProvider = activePage.getActivePart().getSite().getSelectionProvider();
		entityList = elementList;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		try {
		if (entityList == null) {
			return;
		}

		// One unit of work is counted for each entity, including entities that are not viewed.
		monitor.beginTask(UIPlugin.getResourceString("BrowseElements.DialogTitle"), entityList.size()); //$NON-NLS-1$
		for (EndevorModelEntity entity : entityList) {
			if (monitor.isCanceled()) {
				return;
			}
			if (entity instanceof BaseElement) {
				BaseElement en = (BaseElement) entity;
				viewElement(en, monitor);
			}
			monitor.worked(1);
			
			// Each entity is selected in turn, whether or not it was viewed. Selection runs on the
			// UI thread without waiting.
			final IStructuredSelection ss = new StructuredSelection(entity);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					selectionProvider.setSelection(ss);
				}
			});
		}
		} catch(Exception e) {
			throw new InvocationTargetException(e);
		}
		
	}

	private void viewElement(BaseElement e, IProgressMonitor monitor) {
		Project p = e.getProject();
		if (p == null) {
			return;
		}
		Connection conn = RepositoryController.getInstance().getConnection(p.getConnection());
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		String name = e.getName();
		// if length of the file name is more than 10 characters, truncate the name to get around the java.io.File limitations and 
		// restrictions from the lower level.
		if (name.length() > 10) {
			name = name.substring(0, 9);
		}
		IFile viewFileResource = null;		
		String stg;
		// With no stage on the element, the project's entry stage is used, both for the type
		// lookup and for the search-project folder name.
		if(e.getStage()==null){
			stg = e.getProject().getEntryStage(); 
		}else{
			stg = e.getStage().getName();
		}
		Type type = conn.loadAndGetType(e.getTypeName(), e.getEnvironment().getName(), stg, e.getSystem().getName());
		if (type == null) {
			UIPlugin.logError(new IllegalArgumentException(Messages.bind(Messages.ViewElements_UnknownType, conn.getConnectionName(), e.getTypeName())));
			return;
		}
		// use the extension in type
		String extension = type.getBean().getFileExt();
		// A type with no file extension falls back to its type name, e.g. a type named COBOL with
		// an empty extension gives the suffix ".COBOL".
		extension = (extension != null && !extension.isEmpty()) ?
				type.getBean().getFileExt() : type.getName();
		// Version and level are appended after ".v", so each level of an element gets its own file
		// name.
		name = name + ".v" + //$NON-NLS-1$
				e.getVersion() + e.getLevel() + "." + TempFileManager.getTypeName(10) + //$NON-NLS-1$
				"." + extension;			 //$NON-NLS-1$
		// This resource is replaced further down once the retrieved content has been saved and
		// linked.
		viewFileResource = TempFileManager.getInstance().getFile(10, name, p);
		
		RetrieveActionOptions options = new RetrieveActionOptions();
		// Viewing neither signs the element out nor overrides an existing signout.
		options.setNoSignout(true);
		options.setOverrideSignout(false);
		RetrieveElementJob retrieveJob = new RetrieveElementJob(conn, e, options, false);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(retrieveJob);
		
		// Get result stream and status of action
		EndevorStatus resultStatus = (EndevorStatus)retrieveJob.getResult();
		if (resultStatus == null || resultStatus.getSeverity() == IStatus.ERROR) {
			// Prompt the user that there was a problem trying to retrieve the element. 
			int status = UIPlugin.displayErrorMessageWithContinue(Messages.ViewElements_Retrieve, e.getName(), /*exception*/ null);
			if (status == Window.CANCEL) {
				// stop all processing
				monitor.setCanceled(true);
			}
			return;
		}
		
		if (monitor.isCanceled()) return;

		if(resultStatus.getSeverity() == IStatus.CANCEL){
			return;
		}
		
		InputStream	inputStream = retrieveJob.getStream();
		// A non-zero return code is treated like a missing stream: the stream is closed and
		// nothing is opened.
		if (inputStream == null || retrieveJob.getReturnCode() != 0) {
			if (inputStream != null) {
				FileUtils.closeStream(inputStream);
			}
			return;
		}
		try {
			// The built name becomes the temp-file prefix. File.createTempFile needs at least
			// three prefix characters, otherwise it throws IllegalArgumentException, which is not
			// caught here and reaches run's wrapper.
			File file = File.createTempFile(name, "." + TempFileManager.getTypeName(10) +  //$NON-NLS-1$
					"." + extension); //$NON-NLS-1$
			FileUtils.saveFile(inputStream, file);
			// The temporary copy is deleted only when the JVM exits, so it stays readable while
			// its editor is open.
			file.deleteOnExit();
			// Search projects link the file under a System_Subsystem_Stage_ElementName folder and
			// do not record it in TempFileManager. Other projects use a folder named after the
			// element and register the file.
			if (p.isSearchProject()) {
				final String dir = e.getSystem().getName() + "_" + e.getSubsystem().getName() + "_" + stg
						+ "_" + e.getName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				final IProject searchProject = root.getProject(p.getName());
				viewFileResource = FileUtils.getFileResourceLink(file, name,
						dir, searchProject, true);
			} else {
				final String dir = e.getName();
				final IProject currentProject = root.getProject(p.getName());
				viewFileResource = FileUtils.getFileResourceLink(file, name,
						dir, currentProject, true);	
				TempFileManager.getInstance().addFile(10, viewFileResource, e, p);
			}
	
			openResource(viewFileResource);
		} catch (IOException ex) {
			UIPlugin.logError(ex);
		} finally {
			// Runs on success and on IOException, so the stream is closed on both paths.
			FileUtils.closeStream(inputStream);
		}
	}

	/**
	 * Does nothing when there is no active page. Editor opening is queued on the UI thread and
	 * does not block the caller.
	 */
	private void openResource(final IFile resource) {
        if(activePage!=null) {
            final Display display= Display.getDefault();
            final IFileEditorInput ei = new FileEditorInput(resource);
            display.asyncExec(new Runnable() {
                public void run() {
                    try {
                    	IEditorDescriptor editorDesc = null;    
    					// The content type is used to pick the editor, and the user is not
    					// prompted to choose one.
    					editorDesc = IDE.getEditorDescriptor(resource, true, false);
    					EndevorFileEditorInput editorInput= new EndevorFileEditorInput(resource);
    					
    					if (editorDesc.getId().equals(ENDEVOR_EDITOR)) {
    						activePage.openEditor(editorInput, ENDEVOR_BROWSER);
    					} else {
    						activePage.openEditor(editorInput, editorDesc.getId());    
    					}
    				} catch (PartInitException e) {
                        // Falls back to a plain FileEditorInput in the browser. If that also
                        // fails, the first exception is logged.
                        try {
							activePage.openEditor(ei, ENDEVOR_BROWSER);
						} catch (PartInitException e1) {
							UIPlugin.logError(e);
						}
                    }
                }
            });
        }
    }
}
