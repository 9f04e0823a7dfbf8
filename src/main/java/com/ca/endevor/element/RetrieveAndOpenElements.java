package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.core.utils.IOUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorElementJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;
import com.ca.endevor.ui.dialogs.DialogStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class will retrieve endevor elements and open them for editing
 * into the editor associated with the file type
 */
public class RetrieveAndOpenElements extends ElementAction {

	private static final Logger LOGGER = LogManager.getLogger(RetrieveAndOpenElements.class);

	public static final String COBOL_EDITOR_ID = 	 "com.ibm.systemz.cobol.editor.jface.editor.CobolEditorID"; //$NON-NLS-1$
	public static final String COBOL_CONTENT_TYPE =  "COBOL Source File"; //$NON-NLS-1$
	
	/**
	 * The flags are bit values that can be combined with OR and are tested with AND. NONE is the
	 * result when a tested bit is not set.
	 */
	public static final int NONE = 0;
	/** Flag to replace the element if it exists */
	public static final int REPLACE = 2;
	/** Flag to compare the element. */
	public static final int COMPARE_FLAG = 4;
	/** Flag to only retrieve the element. */
	public static final int RETRIEVE_FLAG = 8;
	
	/** a set of projects where we perform retrieval action */
	private Set<Project> projectsToSerialize;
	
	/** Flag for the retrieve action. */
	private int retrieveFlag;
	
	/** result of user input regarding the question about retrieving dependencies */
	private boolean messageResult;
	
	private ActionOption.OveSignType oveSignToAll;
	
	private IFile singleRetrievedFile;
	private File tempCompFile;
	
	private List<IFile> fileList;
	
	
	//------------------------------------------------------------------------------
	
	public RetrieveAndOpenElements(List<?> list, int flag) {
		super(list, false);
		retrieveFlag = flag;
		projectsToSerialize = new HashSet<>();
		// The override-signout choice starts at NONE and changes only when the override dialog
		// returns OK, so one answer carries over to the later elements handled by this instance.
		oveSignToAll = ActionOption.OveSignType.NONE;
	}

	public RetrieveAndOpenElements(int flag) {
		this(new ArrayList(), flag);
	}
	
	@Override 
	protected List<BaseElement> processList(List<?> list, boolean useTypeSequence) {
		// The list is rebuilt on every processList call. Only IFile entities are collected here,
		// and these are the files that getRunnableForFiles opens.
		fileList = new ArrayList<>();
		return super.processList(list, useTypeSequence, entity -> { 
					if (entity instanceof IFile) fileList.add((IFile) entity); 
		});
	}

	
	public IRunnableWithProgress getRunnableForFiles() {
		return new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) 
					throws InvocationTargetException, InterruptedException {
				// The task has one unit of work per file, and each file adds one through
				// worked(1).
				monitor.beginTask(Messages.RetrieveAndOpenElements_OpeningLocalFiles, fileList.size());

				fileList.forEach(localFile -> {
					monitor.setTaskName(
							Messages.bind(Messages.RetrieveAndOpenElements_TaskName, localFile.getName()));
					openResource(localFile, monitor);
					monitor.worked(1);
				});
				// there is no need to close opened editors here... 
			}
		};
	}
	
	
	@Override //runnable for entities
	public Job runAsJob() {
		List<Job> jobList = new ArrayList<>(this.elementList.size());
		final Set<Project> projectsToRefresh = new HashSet<>();

		elementList.forEach(element -> {
			jobList.add(getRetrieveJob(element));

			if (element.getProject() != null) {
				projectsToRefresh.add(element.getProject()); 	// where we retrieve
				element.getProject().setProcessingForElement(element, "processingElement"); //$NON-NLS-1$
			}
		});

		/** 
		 * serialize map BEFORE you start refreshing the views  
		 * */		
		mainJob = scheduleActionJobs(jobList, true, job -> {
			// Each retrieve job fills projectsToSerialize as it runs, so this callback only sees
			// projects whose jobs have finished. A search project is swapped for its original
			// project, so the file map is stored under the original.
			for (Project prj : projectsToSerialize) {
				Project projectToSerialize = prj;
				if (prj.isSearchProject()) {
					projectToSerialize = (Project) ProjectController.getInstance()
							.getProject(prj.getOriginalSearchProjectName());
				}
				TempFileManager.getInstance().serializeProjectFileMap(1, projectToSerialize);
			}
		});
		
		return mainJob;
	}
	
	private Job getRetrieveJob(final BaseElement element) {
		return new EndevorElementJob(
				Messages.bind(Messages.RetrieveAndOpenElements_JobTitle, element.getFullName()), element) { 
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus retrieveStatus = retrieveElement(element, null, monitor, false);
				
				// Projects of type 1 are not collected, so their file map is not serialized by the
				// completion callback.
				if (element.getProject() != null && element.getProject().getProjectType() != 1) {
					projectsToSerialize.add(element.getProject());
				}
				
				return retrieveStatus;
			}
		};
	}
	
	
	/**
	 * Retrieves an element into the workspace and opens it in an editor where applicable.
	 * @param e
	 * @param fileResource - IFile resource that would be re-retrieved. It should not be null
	 * 							if user tries to open already retrieved element. 
	 * @param monitor - {@link IProgressMonitor}
	 * @param isAddToProject - boolean if the element needs to be added to workspace
	 * @return - status of retrieve action
	 */
	public IStatus retrieveElement(BaseElement e, IFile fileResource, IProgressMonitor monitor, boolean isAddToProject) {
		// This is cleared first so that a cancelled or failed retrieve never exposes the previous
		// element's file through getSingleRetrievedFile.
		singleRetrievedFile = null;
		if (e == null) {
			return Status.CANCEL_STATUS;
		}

		Project project = e.getProject();
		if(project==null) return Status.CANCEL_STATUS;
		
		//work with  original Project for search project, otherwise - retrieve with no stages...
		if (project.getProjectType() == 2) {
			String originalProjectName = ((Project)project).getOriginalSearchProjectName();
			project = (Project) ProjectController.getInstance().getProject(originalProjectName);
		}
		
		// in case we retrieving already retrieved element
		final boolean isStatusUpdate = (fileResource != null) ? true : false;
		
		String name = null;
		
		EnumSet<StatusFlag> fileStatus = EnumSet.noneOf(StatusFlag.class);
		
		Connection conn = RepositoryController.getInstance().getConnection(project.getConnection());
		
		RetrieveActionOptions options = new RetrieveActionOptions();
		final TempFileManager tfm = TempFileManager.getInstance();
		
		options.updateDefaultCcidComment(project);
		options.setOverrideSignoutForAll(oveSignToAll);
		
		// A null fileResource means a first retrieve, which needs the type lookup and the override
		// dialog. A re-retrieve skips both.
		if (!isStatusUpdate) {
			// Use extension from project type or from retrieved type extension info?
			Type type = null;
			if(project.getProjectType()==1) {
				type = conn.loadAndGetType(e.getTypeName(), e.getEnvironment().getName(), e.getStage().getSequenceNumberAsString(), e.getSystem().getName());
			} else {
				type = project.getType(e.getTypeName(), e.getStage().getSequenceNumberAsString(), 0);
			}
			
			String extension = null;
			if(type != null) {
				extension = type.getExtension();
			}
			
			// For example, element PROG1 with a type extension of cbl gives PROG1.cbl.
			name = e.getName() + "." + extension;  //$NON-NLS-1$

			fileResource = tfm.getFile(1, name, project);
			fileStatus = tfm.getFileStatus(1, fileResource);
			
			// No compare is requested, not need to replace and it is a valid IFile which status is known
			if ((retrieveFlag & COMPARE_FLAG) == NONE 
					&& (retrieveFlag & REPLACE) == NONE
					&& fileResource != null
					&& !fileStatus.contains(StatusFlag.UNKNOWN)) {
				if (type == null) {
					
					UIPlugin.logWarning(Messages.bind(Messages.RetrieveElements_UnknownType
															, conn.getConnectionName()
															, e.getTypeName()));
				}
				openResource(fileResource, monitor);
				singleRetrievedFile = fileResource;
				return Status.OK_STATUS;
			}
			// Any path that needs the server requires the type, so an unknown type stops the
			// retrieve.
			if (type == null) {
				UIPlugin.logError(Messages.bind(Messages.RetrieveElements_UnknownType, 
											conn.getConnectionName(), 
											e.getTypeName()));
				return Status.CANCEL_STATUS;
			}
			// This file was roleled back on server or was renamed in workspace
			if (fileStatus.contains(StatusFlag.UNKNOWN)) {
				// This element was already in workspace
				options.setNoSignout(true);
				options.setOverrideSignout(false);
			} else {
				options.setNoSignout(false);
				options.setOverrideSignoutForAll(oveSignToAll);
			}
			
			final BaseElement finalElem = e;
			final DialogStatus status = new DialogStatus();
			
			// determineOverride shows UI, so it runs on the UI thread. syncExec blocks this job
			// until the user answers.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					status.setStatus(UIPlugin.getDefault().determineOverride(finalElem,
							multipleElements,
							options,
							true));

					if (status.getStatus() == Dialog.OK) {
						oveSignToAll = options.getOverrideSignoutForAll();
					}
				}
			});
			
			if (status.getStatus() == Dialog.CANCEL) {
				return Status.CANCEL_STATUS;
			}
			
		} else { //if fileResource exists
			// No dialog if status is known
			options.setNoSignout(true);
			options.setOverrideSignout(false);
			name = fileResource.getName(); 
			fileStatus = tfm.getFileStatus(1, fileResource);
		}
		
		File path = null;
		File file = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		IWorkspaceRoot root = workspace.getRoot();
		
		IProject currentProject = root.getProject(project.getName());

		// The folder is the workspace root location plus the project path. For example, root /ws
		// and project P give /ws/P, and the file becomes /ws/P/PROG1.cbl.
		path = new File(root.getLocation().toPortableString() + currentProject.getFullPath());
		file = new File(path.getAbsolutePath() + File.separator + name);

		options.setLocalPath(file.getAbsolutePath());

		RetrieveElementJob retrieveJob = new RetrieveElementJob(conn, e, options, false);

		// This call blocks, so the stream and return code are read right after it.
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(retrieveJob);

		InputStream resultStream = retrieveJob.getStream();

		// Only return code 0 with a stream counts as success. Every other outcome ends in
		// CANCEL_STATUS at the end of the method.
		if (resultStream != null && retrieveJob.getReturnCode() == 0) {
			
			if(UIPlugin.needOverrideSignout(e, true) 
					&& options.isOverrideSignout() 
					&& e instanceof Element) {
				TempFileManager.getInstance().updateElement((Element) e, project, null);
			}

			File comparedFile = null;
			
			// In compare mode the server copy goes only to a temporary file, exposed through
			// getRemoteCompareFile. The workspace file and the file map are left untouched; the
			// element takes the fingerprint of the level compared, so an add after a merge claims it.
			if ((retrieveFlag & COMPARE_FLAG) != 0) {
				tempCompFile = IOUtils.writeToTempFile(resultStream, project.getName());
				e.setFingerprint(retrieveJob.getFingerprint());
				singleRetrievedFile = fileResource;
				return Status.OK_STATUS;
			}
			try {
				// mkdir creates only the last folder level. If it fails, the retrieve is
				// cancelled.
				if ((path.exists() && path.isDirectory()) || path.mkdir()) {
					Integer hashCode = null;
					
					//if file is exist and we need to replace one that user like to retrieve
					if (file.exists() && (retrieveFlag & REPLACE) != 0) {
						final String title = Messages.RetrieveAndOpenElements_ElementExistsDialogTitle;
						final String text = Messages.bind(Messages.RetrieveAndOpenElements_ElementExistsDialogMessage, 
															file.getName());
						final DialogStatus status = new DialogStatus();
						Display.getDefault().syncExec(new Runnable() {
							
							@Override
							public void run() {

								final BasicMessageDialog dialog = new BasicMessageDialog(
										MessageDialog.QUESTION, title, text, 
										false);

								status.setStatus(dialog.open());
							}
						});

						if (status.getStatus() == Dialog.CANCEL) {
							return Status.CANCEL_STATUS;
						}
						//deletion not necessary... but in this case we may produce confusing behavior 
						// if old Resource within the workspace will not be shown... Even if it is another one...
						if(!file.delete()) {
							LOGGER.warn("RetrieveAndOpenElements failed to delete file: " + file.getAbsolutePath() ); //$NON-NLS-1$ 
						}
					}
					
					/*	when file is exists within the workspace and was once retrieved (has state), 
					 * 		for example - known lost through the roleback or API
					 * 	or it is a status update, so we will use it for further operations with the resource
					 */
					if (file.exists() && fileResource != null  && fileStatus.contains(StatusFlag.UNKNOWN) 
							|| isStatusUpdate) {
						// To make it easier lets store what we got in a temporary file for now
						comparedFile = File.createTempFile(name, ".cmp"); //$NON-NLS-1$

						FileUtils.saveFile(resultStream, comparedFile);

						hashCode = FileUtils.getFileHashCode(comparedFile);
						if (hashCode != null) {
							tfm.setFileDetails(fileResource, hashCode, e.getVvll(), e.getElmLastLLDate(), null);
							tfm.updateFileStatus(fileResource, FileUtils.getFileHashCode(file));
						}
					}
					else {
						
						// An untracked file that already exists at the target path is reported as
						// an error and is not overwritten.
						fileResource = FileUtils.getFileResource(file, currentProject, false);
						
						if(file.exists()) {//resource exists, but not known to the Endevor File Manager
							//this is the case when user defined existing resource intentionally
							// so we genereta the message for user to be displayed... 
							final String message = Messages.bind(Messages.RetrieveElements_ProblemWithLocalResources,
								project.getName()); 
							
							UIPlugin.logError(Messages.bind(Messages.RetrieveElements_ResourcesExist, e.getName()));
							
							return handleError(e, Messages.RetrieveElements_Retrieve, message);
						}
						// Otherwise just write it to active repo location, and let the workspace know it
						FileUtils.saveFile(resultStream, file);
						fileResource = FileUtils.getFileResource(file, currentProject, false);

						// For type 1 hashCode stays null, so the hash details and status updates
						// below are skipped.
						if (project.getProjectType() != 1) {
							//calculate hashes only for non-endevor projects;
							hashCode = FileUtils.getFileHashCode(file);
						}

						// Add element to a map
						if(isAddToProject) {
							Project originalProject = e.getProject();
							if(e.getProject().isSearchProject()) {
								originalProject = (Project) ProjectController.getInstance().getProject(e.getProject().getOriginalSearchProjectName());
							}
							Element newE = new Element(e.getName(), e.getTypeName(), originalProject);
							newE.setVvll(e.getVvll());
							newE.setElmLastLLDate(e.getElmLastLLDate());
							newE.setBaseVVLL(e.getVvll());
							newE.setBaseDate(e.getElmLastLLDate());
							newE.setFingerprint(retrieveJob.getFingerprint());
							
							tfm.addFile(1, fileResource, newE, project);
							if(hashCode != null) {
								tfm.setFileDetails(fileResource, hashCode, e.getVvll(), e.getElmLastLLDate(), null);
								tfm.updateFileStatus(fileResource, hashCode);
							}
							
						} else {
							// Without isAddToProject, the element itself is registered and no
							// version details are stored.
							e.setFingerprint(retrieveJob.getFingerprint());
							tfm.addFile(1, fileResource, e, project);
							if(hashCode != null) {
								tfm.setFileDetails(fileResource, hashCode, null, null, null);
								tfm.updateFileStatus(fileResource, hashCode);
							}
						}
					}
					
					// Type 1 projects refresh the Eclipse folder one level deep so that the new
					// file exists as a resource before it is opened. Other project types only
					// refresh their views.
					if (project.getProjectType() != 1) {
						project.refreshElementsInViews();
					} else {
                        IProject eclipseProject = root.getProject(project.getName());
                        try {
                                eclipseProject.refreshLocal(IWorkspaceRoot.DEPTH_ONE, monitor);
                        } catch (CoreException e1) {
                                e1.printStackTrace();
                        }
						openResource(fileResource, monitor);
					}
				} else {
					return Status.CANCEL_STATUS;
				}
			} catch (IOException ex) {
				UIPlugin.logError(ex);
				return Status.CANCEL_STATUS;
			} finally {
				if (comparedFile != null && comparedFile.exists()) {
					// The temporary copy is removed at JVM exit, not immediately.
					comparedFile.deleteOnExit();
				}
			}
	
			singleRetrievedFile = fileResource;
			
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	private void setComponentListForElement(final Element ele, final IProgressMonitor monitor, final boolean isGetDependencies) {
		// Declining the dependency question clears any component list on the element.
		if(!isGetDependencies) {
			ele.setComponents(null);
			return;
		}
		monitor.setTaskName(Messages.bind(Messages.GetDependencies_ProgressMessage, ele.getName()));
		ListComponents listCommponents = new ListComponents();
		listCommponents.getComponents(ele, null);
	}

	
	/**
	 * Opens the file resource with its associated editor.
	 * @param resource
	 */
	public final void openResource(final IFile resource, IProgressMonitor monitor) {
		final Display display = Display.getDefault();
		final IFileEditorInput ei = new FileEditorInput(resource); //with ordinary editor
				
		try {
			IEditorDescriptor tempDesc = null;
			// determine the type of editor this file is associated with
			tempDesc = IDE.getEditorDescriptor(resource, true, false);
			final IEditorDescriptor editorDesc = tempDesc;
			
			// check for components in the COBOL editor. If found,
			// pop up a dialog and determine if the user wants retrieval of dependencies
			BaseElement baseEle = TempFileManager.getInstance().getElement(1, resource);
			IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(resource.getName());
			
			// The dependency question is asked only for files that open in the COBOL editor with a
			// COBOL content type and are tracked as an Element.
			if (editorDesc.getId().equals(COBOL_EDITOR_ID) && contentType != null 
					&& contentType.getName().equals(COBOL_CONTENT_TYPE)
					&& baseEle instanceof Element) {
				final Element ele = (Element) baseEle;
				if(ele.isUsingComponents()) {
					
					Display.getDefault().syncExec(new Runnable() {
						
						@Override
						public void run() {
							// The answer is stored in a field because the runnable cannot assign a
							// local, and syncExec guarantees it is set before the next line.
							RetrieveAndOpenElements.this.messageResult = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.GetDependencies_DialogTitle,
									 Messages.GetDependencies_DialogMessage);
						}
					});

					setComponentListForElement(ele, monitor, RetrieveAndOpenElements.this.messageResult);
				} else {
					String message = Messages.bind(Messages.RetrieveAndOpenElements_NoCompListMessage, ele.getName());
					// A non-empty generate user id selects the contact-admin text. Otherwise the
					// message says the element was not generated.
					if (ele.getBean().getGenerateUsrid() != null && !ele.getBean().getGenerateUsrid().equals("")) { //$NON-NLS-1$
						message += Messages.RetrieveAndOpenElements_ContactAdmin;
					} else {
						message += Messages.bind(Messages.RetrieveAndOpenElements_ElementNotGenerated, ele.getName());
					}
					UIPlugin.logInfo(message);
				}
			}
			
			// asyncExec queues the editor opening without waiting, so callers continue before the
			// editor appears.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {

					IWorkbenchPage activePage = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
					
					try {
						EndevorFileEditorInput editorInput = new EndevorFileEditorInput(resource);

						// The EndevorBrowser descriptor is redirected to EndevorEditor. If opening
						// fails, EndevorEditor is tried with a plain FileEditorInput.
						if (editorDesc.getId().equals("com.ca.endevor.ui.editors.EndevorBrowser")) { //$NON-NLS-1$
							activePage.openEditor(editorInput, "com.ca.endevor.ui.editors.EndevorEditor"); //$NON-NLS-1$
						} else {
							activePage.openEditor(editorInput, editorDesc.getId());
						}
					} catch (PartInitException e) {
						try {
							activePage.openEditor(ei, "com.ca.endevor.ui.editors.EndevorEditor"); //$NON-NLS-1$
						} catch (PartInitException e1) {
							UIPlugin.logError(e);
						}
					}
				}
			});
		} catch (PartInitException e) {
			UIPlugin.logError(e);
		}
	}	
	
	//----------------------------------------------------------------------------------
	
	public final File getRemoteCompareFile() {
		return tempCompFile;
	}
	
	/**
	 * This returns null until a retrieve in compare mode has succeeded.
	 */
	public final String getRemoteCompareFilePath() {
		String tempFile = null;
		if(tempCompFile != null) {
			tempFile = tempCompFile.toString();
		}
		return tempFile;
	}

	public void setRetrieveFlag(int retrieveFlag) {
		this.retrieveFlag = retrieveFlag;
	}
	
	public IFile getSingleRetrievedFile() {
		return singleRetrievedFile;
	}
	

}
