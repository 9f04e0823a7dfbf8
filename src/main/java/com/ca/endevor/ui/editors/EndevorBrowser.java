/*
 * Read-only text editor plus two static helpers that open Endevor content in it. Each helper
 * queues the open on the display thread with asyncExec and returns at once, and does nothing if
 * the given page is null. If opening with this editor throws PartInitException, the helper retries
 * with the default text editor and logs the first exception when that retry also fails.
 */
package com.ca.endevor.ui.editors;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.UIPlugin;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * A class to open endevor resources in Endevor Browse
 */
public final class EndevorBrowser extends TextEditor {
	
	/** The ID of the editor. */
	public static final String ID = "com.ca.endevor.ui.editors.EndevorBrowser"; //$NON-NLS-1$
	
	/** ID of the default text editor */
	public static final String DEFAULT_EDITOR = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
	
	/**
	 * Alias of ID used by the URI helper.
	 */
	public static final String ENDEVOR_BROWSER = ID;
	
	@Override public void dispose(){ super.dispose(); }
	
	/**
	 * This and the next three overrides keep the editor from accepting edits or ever reporting
	 * unsaved changes.
	 */
	@Override public boolean isEditable(){ return false; }
	
	@Override public boolean isDirty(){ return false; }
	
	@Override public boolean isEditorInputReadOnly(){ return true; }
	
	@Override public boolean isEditorInputModifiable(){ return false; }
	
	/**
	 * Widens the inherited method to public without changing its behaviour.
	 */
	@Override
	 public void setPartName(String s){ 
		super.setPartName(s); 
	}
	
	/**
	 * The page used for the open is looked up from the workbench when the runnable runs, so
	 * activePage only serves as the null check here; fileType is passed to
	 * TempFileManager.getTypeName to build the tab title.
	 */
	public static void openResource(final IWorkbenchPage activePage, final URI external, final Element e, final int fileType) {
		
		final IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
		
		if(activePage != null) {			
			
			Display display = Display.getDefault();            
		    display.asyncExec(new Runnable() {
		    	
		        @Override public void run() {
		        
		        	try {
		        		
		        		/* Attempt to open endevor resource in Endevor Browse */
		        		IEditorPart editorPart = IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), external, 
		        												ENDEVOR_BROWSER, true);
		        		// Only an EndevorBrowser is renamed; for an element PAYROLL of type COBOL
		        		// the title becomes "PAYROLL.COBOL" followed by the suffix for the file
		        		// type.
		        		if(editorPart instanceof EndevorBrowser) {
		        			
		        			/* Set the part name from the element name, type and file type */
		        			String name = e.getName() + "."+ e.getTypeName() + TempFileManager.getTypeName(fileType);		        			
		        			((EndevorBrowser)editorPart).setPartName(name);
		        		}
		        		
		        	} catch(PartInitException peie) {
					  
		                // The two IDs differ, so the fallback to the default editor runs unless
		                // one of the constants is changed.
		                if(ENDEVOR_BROWSER.equals(DEFAULT_EDITOR))
		                  	UIPlugin.logError(peie);
		                else {
		               
		                  try {
		                	  IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(),
		                			  		 external, DEFAULT_EDITOR, true);
		                  }
		                  catch(PartInitException peieInside) {
		                	  // Logs the original failure from this editor rather than the one
		                	  // from the fallback.
		                	  UIPlugin.logError(peie);
		                  }
		             }			       
		           }	
		        } // END RUN
	      });	
		}
	}
	
	/**
	 * Opens a workspace file on the page passed in through an EndevorFileEditorInput; the plain
	 * FileEditorInput is built up front for the fallback to the default text editor.
	 */
	public static void openResource(final IWorkbenchPage activePage, final IFile resource) {
		if(activePage != null) {			
			
			Display display = Display.getDefault();
			final IFileEditorInput ei = new FileEditorInput(resource);
		    display.asyncExec(new Runnable() {
		        public void run() {
		            try {
		            	EndevorFileEditorInput eei = new EndevorFileEditorInput(resource);
		                IDE.openEditor(activePage, eei, ID);
		            }  
		            catch(PartInitException peie) {
		                if(ID.equals(DEFAULT_EDITOR))
		                  	UIPlugin.logError(peie);
		                else {
		               
		                  try {
		                   activePage.openEditor(ei, DEFAULT_EDITOR);
		                  }
		                  catch(PartInitException peieInside) {
		                	  UIPlugin.logError(peie);
		                  }
		             }			       
		           }	
		        } // END RUN
	      });	
		}
	}
}
