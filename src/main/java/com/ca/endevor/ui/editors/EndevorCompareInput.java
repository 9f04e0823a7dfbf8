package com.ca.endevor.ui.editors;

import com.ca.endevor.element.CompareAndMergeElements;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.actions.MarkAsMergedAction;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.CompareViewerSwitchingPane;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.Splitter;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;

/**
 * A Compare Input for Endevor elements.
 */
public class EndevorCompareInput extends SaveableCompareEditorInput {
	
	/**
	 * The compare type picks the toolbar action in createContents and whether the Temp directory
	 * is cleaned up on close.
	 */
	public static final int LOCAL_COMPARE = 0;
	public static final int OUT_OF_SYNC_COMPARE = 1;
	
	/* -------------- Fields --------------- */
	
	// Determines if this input is for local/remote comparisons, or next on map comparisons (out of sync)
	private int compareType;
	
	// The ancestor element (ElementChangeLvl), the base of the merge process
	private EndevorCompareItem ancestorItem;
	
	// The left selected item - can be either a local resource, the selected upMap component, etc
	private ITypedElement leftItem;
	
	// The right selected item - can be either a retrieved element, the next on map element, etc
	private EndevorCompareItem rightItem;
	
	// The pane holding the actual compare editor
	private CompareViewerSwitchingPane pane;
	
	// Holds the metadata about this element
	private BaseElement localElement;
	
	// Holds the information about the listing mapper entry that this compare input is meant to hold,
	// entry can be null if this input is for next on map comparisons
	private ListingMapperEntry entry;
	
	// Indicates whether or not this local element needs to be added to Endevor
	private boolean addNeeded;

	/* ------------- Constructors ------------ */
	
	/**
	 * Create a new Endevor Compare Input.
	 * @param compareType The type of compare to complete
	 */
	public EndevorCompareInput(int compareType) {
		// Only the left side can be edited. Whitespace differences are ignored in every compare.
		super(new CompareConfiguration(), null);
		this.compareType = compareType;
		ancestorItem = null;
		addNeeded = false;
		
        getCompareConfiguration().setLeftEditable(true);
        getCompareConfiguration().setRightEditable(false);
        getCompareConfiguration().setProperty(CompareConfiguration.IGNORE_WHITESPACE, true);
	}
	
	/**
	 * Create a new Endevor Compare Input, for local/remote comparisons.
	 * @param localResource The local file to compare
	 * @param remoteFilePath The path to the remote file
	 * @param entry The element entry for this compare editor
	 * @param ancestorFilePath The path to the ancestor file
	 * @param ancestorElement The element that the ancestor file belongs to
	 */
	@SuppressWarnings("restriction")
	public EndevorCompareInput(IFile localResource, String remoteFilePath, ListingMapperEntry entry, 
							   String ancestorFilePath, ElementChangeLvl ancestorElement) {
		
		// Type comparison has to be local/remote compare
		this(LOCAL_COMPARE);
		
		// Set up the element, listing mapper entry
		this.entry = entry;
		// entry must be non-null, since it is read here and again on close for the project name.
		localElement = entry.getElement();
		
		// Set up comparison items - left item is local resource, and right item is remote file
		leftItem = SaveableCompareEditorInput.createFileElement(localResource);
		rightItem = new EndevorCompareItem(UIPlugin.bind("EndevorCompareInput.LocalAndRemoteTitle"), remoteFilePath, 
										   entry.getElement());
		
		// Set labels
		getCompareConfiguration().setLeftLabel("Local: " + entry.getElementVer() + 
								" Update Time: " + entry.getLastLevelTime());
        getCompareConfiguration().setRightLabel("Remote: " + entry.getElement().getVvll() + 
    							" Update Time: " + entry.getElement().getElmLastLLDate());
        
        // Set up the ancestor, if it exists
        if(ancestorFilePath != null) {
	        // The ancestor is only added when a path is given. ancestorElement must then be
	        // non-null because its level is read for the label.
	        ancestorItem = new EndevorCompareItem("Ancestor", ancestorFilePath, ancestorElement);
	        getCompareConfiguration().setAncestorLabel("Ancestor: " + ancestorElement.getVvll() + 
	        		                                   " Update Time: " + ancestorElement.getElmLastLLDate());
        }
	}
	
	/**
	 * Create a new Endevor Compare Input, for out of sync comparisons.
	 * @param localResource The local file to compare
	 * @param projectElement The element that this compare input is based on
	 * @param upMapFilePath The path to the next on map file
	 * @param upMapElement The next on map element
	 * @param ancestorFilePath The path to the ancestor file
	 * @param ancestorElement The element associated with the ancestor file
	 */
	@SuppressWarnings("restriction")
	public EndevorCompareInput(IFile localResource, Element projectElement, String upMapFilePath,
							   Element upMapElement, String ancestorFilePath, ElementChangeLvl ancestorElement) {
		
		// Type comparison has to be out of sync compare
		this(OUT_OF_SYNC_COMPARE);
		
		// Set up the element
		localElement = projectElement;
		
		// Set up left and right items
		leftItem = SaveableCompareEditorInput.createFileElement(localResource);
		rightItem = new EndevorCompareItem(UIPlugin.bind("EndevorCompareInput.OutOfSyncTitle"), upMapFilePath, upMapElement);
		                                      
				
		// Set labels
		getCompareConfiguration().setLeftLabel("Project: " + projectElement.getVvll() + 
											   " Update Time: " + projectElement.getElmLastLLDate());
	    getCompareConfiguration().setRightLabel("Next on Map: " + upMapElement.getVvll() + 
	    									    " Update Time: " + upMapElement.getElmLastLLDate());
	    
	    // Set up the ancestor, if it exists
	    if(ancestorElement != null) {
	    	// Here the test is on ancestorElement instead, so ancestorFilePath is used as given.
	    	ancestorItem = new EndevorCompareItem("Ancestor", ancestorFilePath, ancestorElement);
	    	getCompareConfiguration().setAncestorLabel("Ancestor: " + ancestorElement.getVvll() +
	    			                                   " Update Time: " + ancestorElement.getElmLastLLDate());
	    }
	}
	
	/**
	 * Returns the result of the comparison between the two ITypedElements
	 * @param monitor A IProgressMonitor controlling the progress meter for this operation
	 * @return an ICompareInput with the results of the comparison
	 */
	@Override
	protected ICompareInput prepareCompareInput(IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException {

		// With an ancestor, do a three-way compare; otherwise simply compare the two files
		if(ancestorItem != null) {
			// With an ancestor the node is a three-way conflicting change. Without one it is a
			// plain two-way compare.
			return new DiffNode(Differencer.CONFLICTING | Differencer.CHANGE, ancestorItem, leftItem, rightItem);
		}
        return new DiffNode(leftItem, rightItem);
	}

	/**
	 * Overridden to add a Merge action on local/remote comparisons and an Add action on out of sync comparisons
	 */
	@SuppressWarnings("restriction")
	@Override
	public final Control createContents(Composite parent) {
		// Create the control normally
		Control contents = super.createContents(parent);
		
		// Get the toolbar manager from the compare pane
		ToolBarManager toolBarManager = CompareViewerPane.getToolBarManager(pane);
		
		// pane is set by createContentViewerSwitchingPane while super.createContents runs. With no
		// toolbar, no action is added.
		if(toolBarManager != null) {
			
			// Merge is only offered on local/remote compares, and it works on the remote temp
			// file.
			if(compareType == LOCAL_COMPARE) {
				// Generate the merge action with the left file
				final MarkAsMergedAction mergeElementsAction = new MarkAsMergedAction(
						UIPlugin.getResourceString("CompareEditor.Merge"),
						UIPlugin.getDefault().getImageDescriptor("small/conflict_synch.png"), 
						entry, rightItem.getFile());
				// add Merge
				toolBarManager.add(mergeElementsAction);
			}
			// Out of sync compares get an Add action. Running it clears addNeeded, which
			// fireInputChange sets on any content change, so closing does not prompt again.
			if(compareType == OUT_OF_SYNC_COMPARE) {
				// Add the add action on out of sync compares
				toolBarManager.add(new Action(UIPlugin.bind("EndevorCompareInput.AddToEndevor"), 
											  UIPlugin.getDefault().getImageDescriptor("small/add.png")) {
					
											@Override
											public void run() {
												
												// Perform the add
												CompareAndMergeElements.performMergeAdd(localElement, rightItem.getElement());
												
												// This input no longer needs to be added
												addNeeded = false;	
												
											} // END RUN
										});
			
			}

				
			// Forces the toolbar to redraw so the new actions appear.
			toolBarManager.update(true);
		}
		
		return contents;
	}
	
	/**
	 * Insure that the methods below get called before this compare editor is closed
	 */
	@SuppressWarnings("restriction")
	@Override
	protected final void handleDispose() {
		
		// Prompt the user if this input needs to be added
		if(addNeeded) {
			String dialogNotAddedTitle = UIPlugin.bind("EndevorCompareInput.NotAddedToEndevorTitle");
			String dialogNotAddedMessage = UIPlugin.bind("EndevorCompareInput.NotAddedToEndevorMessage");
			BasicMessageDialog dialogNotAdded = new BasicMessageDialog(MessageDialog.QUESTION, dialogNotAddedTitle, 
					dialogNotAddedMessage, false);
			// The add is performed only when the first button (status 0) is chosen.
			int status = dialogNotAdded.open();
			if(status == 0) {
				// Perform the add
				CompareAndMergeElements.performMergeAdd(localElement, rightItem.getElement());
			}
		}
		
		// Clear contents from the temp files when the editor is closed
		try {
			// Temp files are removed on close. Any exception skips the remaining deletions, is
			// logged below, and super.handleDispose still runs.
			if((rightItem.getFile().exists()) && (rightItem.getFile() != null)) {
				FileUtils.forceDelete(rightItem.getFile());
			}
			
			// Local/remote comparisons have a temp file associated with them
			if(compareType == LOCAL_COMPARE) {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot root = workspace.getRoot();
				// The Temp directory is the workspace root location plus the project path plus
				// "Temp". For example, root /ws and project /P give /ws/P/Temp.
				IProject eclipseProject = root.getProject(entry.getProjectName());
				
				if(eclipseProject != null) {
					// Get the path to this eclipse project
			    	final File path = new File(root.getLocation().toPortableString() + eclipseProject.getFullPath());
			    	
			    	// Get the path to its temp directory
			    	final File tempDir = new File(path.toString() + File.separator + "Temp");
			    	
			    	// If the temp directory is empty after deleting the temp file, delete it
			    	if( (tempDir.exists()) && (tempDir != null) && (tempDir.list() != null) && 
			    		(tempDir.list().length == 0) ) {
			    		// Removed only when it lists no entries, so other open compares keep their
			    		// files.
			    		FileUtils.deleteDirectory(tempDir);
			    	}
				}
			}
			
			// Delete the ancestor file, if there is one
			if((ancestorItem != null) && (ancestorItem.getFile().exists()) && (ancestorItem.getFile() != null)) {
				FileUtils.forceDelete(ancestorItem.getFile());
			}
			
		} catch (Exception e) {
			// Every cleanup failure in the block above ends here.
			UIPlugin.logError(UIPlugin.bind("EndevorCompareInput.TempDirNotFoundError"), e);
		}
		
		// Continue to dispose content
		super.handleDispose();
	}

	/**
	 * Save a reference to the content viewer
	 */
	@Override
	protected final CompareViewerSwitchingPane createContentViewerSwitchingPane(Splitter parent,
            int style, CompareEditorInput cei) {
		// Kept so createContents can find the toolbar of this pane.
		pane = super.createContentViewerSwitchingPane(parent, style, cei);
        return pane;
    }

	/**
	 * Called when contents of this editor is changed
	 */
	@Override
	protected void fireInputChange() {
		// Indicates that this input was changed
		addNeeded = true;
	}
}
