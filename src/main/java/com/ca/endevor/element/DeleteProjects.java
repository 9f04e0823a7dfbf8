package com.ca.endevor.element;

import com.ca.endevor.model.IProject;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Removes project definitions. A project with files open in editors is kept and the user is
 * told to close them first. The files of the projects stay in the workspace.
 */
public class DeleteProjects implements IRunnableWithProgress {

	/** File types the temporary file manager may hold for a project. */
	private static final int[] FILE_TYPES = { 1, 2, 10, 11, 14, 20, 21, 30 };

	private final List<IProject> projectList;

	public DeleteProjects(List<IProject> projectList) {
		this.projectList = projectList;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(Messages.DeleteProjects_RemovingProjectDef, projectList.size());
		for (IProject prj : projectList) {
			if (monitor.isCanceled()) {
				break;
			}
			if (hasOpenEditors(prj.getName())) {
				Display.getDefault().syncExec(() -> MessageDialog.openWarning(Display.getDefault().getActiveShell(),
						Messages.DeleteProjects_OpenElementsTitle,
						Messages.DeleteProjects_OpenElementsMessage1 + prj.getName() + Messages.DeleteProjects_OpenElementsMessage2));
				monitor.worked(1);
				continue;
			}
			TempFileManager tfm = TempFileManager.getInstance();
			for (int fileType : FILE_TYPES) {
				for (IFile file : tfm.getFilesForProject(fileType, prj.getName())) {
					tfm.removeFile(file, false);
				}
			}
			ProjectController.getInstance().removeProject(prj);
			monitor.worked(1);
		}
		UIPlugin.getDefault().saveEndevor();
		monitor.done();
	}

	/**
	 * @return true if an editor shows a file of the workspace project of that name
	 */
	private static boolean hasOpenEditors(String projectName) {
		final boolean[] open = { false };
		Display.getDefault().syncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					for (IEditorReference ref : page.getEditorReferences()) {
						try {
							IEditorInput input = ref.getEditorInput();
							if (input instanceof IFileEditorInput
									&& ((IFileEditorInput) input).getFile().getProject().getName().equals(projectName)) {
								open[0] = true;
							}
						} catch (PartInitException e) {
							UIPlugin.logError(e);
						}
					}
				}
			}
		});
		return open[0];
	}
}
