/*
 * Prints Endevor elements or members for browsing: each entity is fetched through a blocking REST
 * job, written to a temporary file, linked into a workspace project and opened in an editor. The
 * constructor captures the active page and its selection provider, and maps browseType to the
 * fileType used for extensions and file registration. run sends BaseElement entries to the element
 * getPrint and Component entries to the component one, then selects each entity in the view
 * asynchronously. For element prints made with needVVLL false, parseVVLL reads a version-level
 * value back out of the saved text.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.SubmitSCLJob;
import com.ca.endevor.jobs.elements.PrintElementJob;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.editors.EndevorBrowser;
import com.ca.endevor.ui.editors.HistoryBrowseMultiPageEditor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Scanner;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

public class BrowseElement implements IRunnableWithProgress {

	private ISelectionProvider selectionProvider = null;
	private IWorkbenchPage activePage;
	private List<EndevorModelEntity> entityList;
	private int browseType;
	private int fileType;
	
	/**
	 * Three characters long, which meets the minimum prefix length File.createTempFile requires
	 * even when the name part is short or empty.
	 */
	public static final String BROWSE_PREFIX = "PR_";
	
	/**
	 * Constructor for Browse Element.
	 * @param elementList
	 * @param browseType
	 */
	public BrowseElement(List<EndevorModelEntity> elementList, int browseType) {
		// Needs an active workbench window, page and part when the object is built; they are read
		// here, not at run time.
		IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
		activePage = workbench.getActiveWorkbenchWindow().getActivePage();
		selectionProvider = activePage.getActivePart().getSite().getSelectionProvider();

		this.browseType = browseType;
		entityList = elementList;
		
		// map the browse type to the temporary file type
		if (browseType == 1) {
			fileType = 11;
		}
		if (browseType == 4) {
			fileType = 11;
		}
		if (browseType == 3) {
			fileType = 14;
		}
		if (browseType == 7) {
			fileType = 20;
		}
		if (browseType == 8) {
			fileType = 21;
		}
		if (browseType == 11) {
			fileType = 30;
		}
	}
	
	/**
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		String msg = "";
		// look at the browse type and decide what to print
		if (browseType == 1) {
			msg = Messages.BrowseElement_Elements;					
		}					
		if (browseType == 4) {
			msg = Messages.BrowseElement_ElementHistory;
		}
		if (browseType == 3) {
			msg = Messages.BrowseElement_ElementMaster;
		}
		if (browseType == 7) {
			msg = Messages.BrowseElement_Components;
		}
		if (browseType == 8) {
			msg = Messages.BrowseElement_ComponentHistory;
		}
		if (browseType == 11) {
			msg = Messages.BrowseElement_OpeningMember;
		}
		
		monitor.beginTask(msg, entityList.size());
		
		// Cancellation is checked at the top of each pass, so the current entity finishes before
		// the loop stops.
		for (EndevorModelEntity entity : entityList) {
			
	 		if (monitor.isCanceled()) {
	 			return;
	 		}
			if (entity instanceof BaseElement) {
	 			BaseElement e = (BaseElement)entity;
				// File type 14 (browse type 3) or a change-level entity asks the print job for the
				// version and level, so the text is not parsed afterwards.
				if (fileType == 14 || entity instanceof ElementChangeLvl) {
					getPrint(e, monitor, true); 
				}
				else {
					getPrint(e, monitor, false);	
				}
			}
			else if (entity instanceof Component) {
	 			 Component comp = (Component)entity;
	 			 getPrint(comp, monitor);
			}
		
			monitor.worked(1);
	          // asyncExec keeps this worker from waiting on the UI thread; entities of neither
	          // kind are still selected.
	          final IStructuredSelection ss = new StructuredSelection(entity);
	          Display.getDefault().asyncExec(new Runnable() {
	              public void run() {
	            	  selectionProvider.setSelection(ss);
	              }
	          });
			
		}
	}

	/**
	 * Anything Integer.parseInt accepts counts, so "0102" and a signed "-123" pass while "01A2"
	 * fails.
	 */
	private boolean isVVLL(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Looks for a line whose characters 3 to 6 read VVLL, then reads the lines after it: dash rows
	 * are skipped, numeric values replace vvll, and the first other value ends the scan. Lines
	 * shorter than seven characters reuse the previous substring. For example, a header followed
	 * by rows holding ----, 0100, 0101 and CHG returns 0101; with no header the result is null.
	 */
	private String parseVVLL(Scanner scan) {
		String vvll = null;
		String testVVLL = "VVLL";
		String testDash = "----";
		boolean stop = false;
		String nextLine;
		String subString = null;

		while (scan.hasNextLine()) {
			nextLine = scan.nextLine();
			if (nextLine.length() >= 7) {
				subString = nextLine.substring(3, 7);
			}

			if (subString != null && subString.equals(testVVLL)) {
				stop = true;
				while (scan.hasNextLine()) {
					nextLine = scan.nextLine();
					if (nextLine.length() >= 7) {
						subString = nextLine.substring(3, 7);
					}
					if (!subString.equals(testDash)) {
						if (isVVLL(subString)) {
							vvll = subString;
						} else {
							break;
						}
					}
				}
			}

			// Once the header has been seen, the outer loop ends after the inner scan, whether or
			// not a value was found.
			if (stop) {
				break;
			}
		}
		return vvll;
	}

	/**
	 * print the element into a temporary file and open it
	 * @param monitor 
	 * @param e 
	 */
	private void getPrint(BaseElement e, IProgressMonitor monitor, boolean needVVLL) {
		String vvll ="";
		Project p = e.getProject();
		PrintElementJob printJob = new PrintElementJob(
				p.getConnectionObject(), e,
				browseType, needVVLL);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(printJob);
		BufferedInputStream bufferedInputStream = printJob.getStream();
		// The job has already finished because it was scheduled blocking; a nonzero return code
		// leaves without creating a file or opening anything.
		if (printJob.getReturnCode() != 0) {
			return;
		}
		File file = null;
		try {
			// shortening long names for the temporary file prefix
			String name = e.getName();
			// Names longer than ten characters are cut to their first nine, e.g. PAYROLLMAIN
			// becomes PAYROLLMA, giving PR_PAYROLLMA plus generated digits and the type extension.
			if (name.length() > 10)
				name = name.substring(0, 9);
			file = File.createTempFile(BrowseElement.BROWSE_PREFIX+name, '.'+TempFileManager.getTypeName(fileType));
			FileUtils.saveFile(bufferedInputStream, file);
			// Marked for removal when the JVM exits; the workspace link created below points at
			// this file until then.
			file.deleteOnExit();
			bufferedInputStream.close();
			// Only prints made without a version request are parsed, and the element's own vvll is
			// the fallback when the text has none.
			if(!needVVLL) {
				BufferedInputStream tempInputStream = new BufferedInputStream(
						new FileInputStream(file));
				Scanner scan = new Scanner(tempInputStream);
				vvll = parseVVLL(scan);
				if (vvll == null) {
					vvll = e.getVvll();
				}
				tempInputStream.close();
			}
		} catch (IOException ex) {
			UIPlugin.logError(ex);
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IFile fileResource = null;
		 
		// Search projects use one folder per system, subsystem, stage and name, and put the
		// version in the file name, e.g. a parsed vvll of 0101 gives the full name, then .v0101,
		// then the type extension.
		if (p.isSearchProject()) {
			String dir = e.getSystem().getName() + "_"+ 
	   			e.getSubsystem().getName() + "_"+ 
	   			e.getStage().getName() + "_"+
			    e.getName();
			String name;
			if(needVVLL) {
				name = e.getFullName() + ".v" + e.getVersion() + e.getLevel()
						+ "." + TempFileManager.getTypeName(fileType);
			} else {
				name = e.getFullName() + ".v" + vvll +"."
						+ TempFileManager.getTypeName(fileType);
			}
			IProject searchProject = root.getProject(p.getName()); 
			fileResource = FileUtils.getFileResourceLink(file, name, dir, searchProject, true);
		}
		else {
			// Other projects use a folder named after the full name plus .data and register the
			// link with TempFileManager; search-project links are not registered.
			String dir = e.getFullName() + ".data";
			String name = e.getFullName() + "." + TempFileManager.getTypeName(fileType);
			IProject currentProject = root.getProject(p.getName());
			fileResource = FileUtils.getFileResourceLink(file, name, dir, currentProject, true);
			//adding the file resource to the temporary file manager
			TempFileManager.getInstance().addFile(fileType, fileResource, e, p);
		}
		
		// Browse type 3 opens in the plain browser; every other type opens in the history
		// multi-page editor, which also receives the element.
		if (browseType == 3) {
			EndevorBrowser.openResource(activePage, fileResource);
		}
		else 
		{
			HistoryBrowseMultiPageEditor.openResource(activePage, fileResource, browseType, e);
		 }
	}

	
	/**
	 * print the component into a temporary file and show it in the browser
	 */
	private void getPrint(Component comp, IProgressMonitor monitor)
	{
		Project p = comp.getElement().getProject();
		IFile fileResource = null;
		
		// The SCL quotes the member and data set names and sends the printed output back as the
		// job's stream.
		String requestSCL = "PRINT MEMBER '" + comp.getMember() + "' FROM DSNAME '" + comp.getDsn() + "' TO LOCALFILE .";
		SubmitSCLJob<InputStream> submitJob = new SubmitSCLJob<InputStream>(p.getConnectionObject(), requestSCL, "element", null, InputStream.class);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(submitJob);
		InputStream inputStream = submitJob.getOutput();
		// A missing stream or an ERROR result ends without opening anything; a stream that exists
		// is closed first.
		if (inputStream == null || submitJob.getResult().getSeverity() == IStatus.ERROR)
		{
			if (inputStream != null)
				FileUtils.closeStream(inputStream);
			return;
		}
		File file = null;
		try {
			// shortening long names for the temporary file prefix
			String name = comp.getMember();
			if (name.length() > 10)
				name = name.substring(0, 9);
			file = File.createTempFile(BrowseElement.BROWSE_PREFIX+ name, '.'+TempFileManager.getTypeName(fileType));
			FileUtils.saveFile(inputStream, file);
			file.deleteOnExit();
		} catch (IOException e) {
			UIPlugin.logError(e);
			return;
		} finally {
			// The stream is closed whether saving succeeded or threw.
			FileUtils.closeStream(inputStream);
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		// The data set name becomes the folder, and the member plus extension becomes the file
		// name; component links are not registered with TempFileManager.
		String dir = comp.getDsn();
		String name = comp.getMember() + "." + TempFileManager.getTypeName(fileType);
		IProject currentProject = root.getProject(p.getName());
		fileResource = FileUtils.getFileResourceLink(file, name, dir, currentProject, true);

		 
		EndevorBrowser.openResource(activePage, fileResource);
	}

	
}
