package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Handle retrieving elements from Endevor and reverting them locally
 */
public class RevertElements implements IRunnableWithProgress{

	private static final Logger LOGGER = LogManager.getLogger(RevertElements.class);

	/**
	 * List of the selected elements
	 */
	private List<EndevorModelEntity> elementList;
	private IWorkbenchPage activePage;
	/* whether at least one file has been successfully reverted from Endevor or not. */
	private boolean atLeastOneProcessed = false;
	/** Integer Status Code of the operation. */
	private int status = 0;
	/**
	 * This is set on the UI thread inside syncExec and read by the worker thread after syncExec
	 * returns.
	 */
	private boolean doRevert;
	private ActionOption.OveSignType oveSignToAll;

	/**
	 * Constructor
	 * @param list
	 */
	public RevertElements(List<EndevorModelEntity> list){
		elementList = list;
		IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		activePage = page;
		doRevert = false;
		oveSignToAll = ActionOption.OveSignType.NONE;

	}

	@Override
	public final void run(IProgressMonitor monitor) throws InvocationTargetException,
	InterruptedException {
		// display a message dialog first to inform of the effect
		Display display = Display.getDefault();
		// syncExec blocks this worker thread until the user answers, because doRevert is read
		// right after the dialog closes.
		display.syncExec(new Runnable() {
			public void run() {
				String title = UIPlugin.bind("RevertElementsMessageDialog.Title"); //$NON-NLS-1$
				String message = UIPlugin.bind("RevertElementsMessageDialog.Message"); //$NON-NLS-1$
				MessageDialog dialog = new MessageDialog(
						activePage.getWorkbenchWindow().getShell(), 
						title, 
						null, 
						message, 
						MessageDialog.WARNING, 
						new String[]{"Yes", "No"}, //$NON-NLS-1$ //$NON-NLS-2$
						1
						);

				// Only "Yes" (index 0) sets doRevert. "No", which is the default button, or
				// closing the dialog leaves it false, and nothing is reverted.
				if(dialog.open() == 0){
					doRevert = true;
				}
			}
		});

		if(!doRevert){
			return;
		}

		IProject prj = null;
		Iterator<?> iterator = elementList.iterator();

		// Total work is the list size, but only Element entries advance the monitor, so other
		// entries leave the bar short.
		monitor.beginTask(Messages.RevertElements_RevertingElements, elementList.size());
		while (iterator.hasNext() && !monitor.isCanceled()) {
			Object o = iterator.next();
			if (o instanceof Element) {
				Element ele = (Element)o;
				prj = ele.getProject();
				revertElement(ele, monitor);
				monitor.worked(1);
			}
		}
		// prj holds only the project of the last Element seen. Only that project is refreshed and
		// serialized, and only when at least one retrieve succeeded.
		if (prj != null && atLeastOneProcessed) {
			ProjectTreeViewContentProvider.refresh((Project)prj, false);
			TempFileManager.getInstance().serializeProjectFileMap(1, (Project)prj);
		}
	}

	/**
	 * Retrieve a single element from Endevor, and revert it locally
	 * 
	 * @param e
	 */
	private void revertElement(Element e, IProgressMonitor monitor){
		Project p = e.getProject();
		if (p == null) {
			return;
		}
		// This is passed to determineOverride so the dialog can offer a choice covering the rest
		// of the selection.
		final boolean multipleElements = (elementList != null && elementList.size() > 1);

		TempFileManager tfm = TempFileManager.getInstance();
		ListingMapperEntry entry = tfm.getListingMapperEntry(1, e, p);
		if (entry == null) {
			return;
		}

		Connection conn = RepositoryController.getInstance().getConnection(p.getConnection());
		RetrieveActionOptions options = new RetrieveActionOptions();
		options.setNoSignout(false);

		options.updateDefaultCcidComment(p);

		Type type = conn.loadAndGetType(e.getTypeName(), e.getEnvironment().getName(), e.getStage().getName(), e.getSystem().getName());
		if (type == null) {
			UIPlugin.logError(new IllegalArgumentException(Messages.bind(Messages.RevertElements_UnknownType, conn.getConnectionName(),
					e.getTypeName())));
			return;
		}

		// This carries the override answer kept from an earlier element, so later elements in the
		// same run reuse it.
		options.setOverrideSignoutForAll(oveSignToAll);

		/*
		 * Open a syncExec() block due to the fact that we need
		 * this job to finish before continuing with local file 
		 * creation.
		 */
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// determine whether the override is required.
				status = UIPlugin.getDefault().determineOverride(
						e, 		//element 
						multipleElements, 	// multiple selection 
						options, 	// retrieve options
						true		// retrieve or revert
						);

				// On OK, keep the override response for the remaining elements.
				if(status == Window.OK){
					oveSignToAll = options.getOverrideSignoutForAll();
				}
			}
		});

		// status is a field shared across elements. A Cancel from the override dialog skips only
		// this element, and later elements still run.
		if(status == Window.CANCEL) return;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();

		final org.eclipse.core.resources.IProject currentProject = root.getProject(p.getName());

		// directory where the file resource will be exported to.
		File path = new File(root.getLocation().toPortableString() + currentProject.getFullPath());

		// use the extension in type
		String extension = type.getBean().getFileExt();
		// This falls back to the type name when the type has no file extension, so element PROG1
		// of type COBOL with an empty extension maps to PROG1.COBOL.
		extension = (extension != null && !extension.isEmpty()) ?
				type.getBean().getFileExt() : type.getName();

				String name = e.getName() + "." + extension; //$NON-NLS-1$

				// file resource that the exported file is corresponding to.
				File file = new File(path.getAbsolutePath() + File.separator + name);
				options.setLocalPath( file.getAbsolutePath() );

				RetrieveElementJob retrieveJob = new RetrieveElementJob(p.getConnectionObject(), e, options, false);
				EndevorPluginJobManager.getInstance().scheduleRESTBlocking(retrieveJob);

				// Get result stream and status of action
				EndevorStatus tempStatus = (EndevorStatus) retrieveJob.getResult();
				// A null result counts as an error. Cancel in the error prompt cancels the
				// monitor, which stops the loop in run before the next element.
				if( tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR){

					// Prompt the user that there was a problem trying to retrieve the element. 
					this.status = UIPlugin.displayErrorMessageWithContinue(Messages.RevertElements_Retrieve, e.getName(), /*exception*/ null);
					if (this.status == Window.CANCEL) {
						// stop all processing
						monitor.setCanceled(true);
					}
					return;
				}

				// This is checked after the blocking retrieve, so a cancel raised meanwhile leaves
				// the local file untouched.
				if( monitor.isCanceled() ) return;

				if(tempStatus.getSeverity() == IStatus.CANCEL){
					return;
				}

				// This is set before the stream and local-file checks. The project is refreshed
				// even when no file ends up replaced.
				this.atLeastOneProcessed = true;
				InputStream	inputStream = retrieveJob.getStream();
				if (inputStream == null) {
					return;
				}

				// mkdir creates only the last directory level. On failure only a warning is
				// logged, so the save below may then fail with an IOException.
				if( (!path.exists()) || !path.isDirectory() ){
					// create the directory if it does not exist (i.e. if the element is unsourced etc.)
					if ( !path.mkdir() ) {
						LOGGER.warn("RevertElements failed to create directory: " + path.getAbsolutePath()); //$NON-NLS-1$
					}
				}

				Integer revertHashCode = null;
				Integer localHashCode = null;

				// Temporary file resource that the exported file is corresponding to.
				File comparedFile = new File(path.getAbsolutePath() + 
						File.separator + name + ".cmp"); //$NON-NLS-1$

				try {
					// only revert a file that already exists locally.
					if(file.exists()){
						// The retrieved content goes to a sibling ".cmp" file first, so the local
						// file is touched only when the hashes differ.
						FileUtils.saveFile(inputStream, comparedFile);

						// compare the returned file with the existing file
						revertHashCode = FileUtils.getFileHashCode(comparedFile);
						localHashCode = FileUtils.getFileHashCode(file);

						if(!Objects.equals(revertHashCode, localHashCode)){
							// After the replace, the cache is reset to the retrieved hash, so the
							// file counts as unchanged from Endevor.
							FileUtils.replaceFile(file, comparedFile);
							FileUtils.getFileResource(file, currentProject, false);

							// Update element hash cache for tracking external additions.
							entry.resetDetails(e, revertHashCode);
						}
						else{
							// no updates
							FileUtils.deleteFile(comparedFile);
						}
					}

					p.refreshElementsInViews();
					inputStream.close();

				} catch (IOException ex) {
					UIPlugin.logError(ex);
					FileUtils.closeStream(inputStream);
				} finally {
					// Any ".cmp" still present, for example after an IOException, is deleted only
					// when the JVM exits.
					if (comparedFile != null && comparedFile.exists()) {
						comparedFile.deleteOnExit();
					}
				}
	}
}
