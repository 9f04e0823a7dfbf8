/*
 * Builds the initial layout of the Endevor perspective by splitting the space around the editor
 * area into three folders and stacking views as tabs in each.
 */
package com.ca.endevor.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EndevorPerspectiveFactory implements IPerspectiveFactory {


	private static final String ENDEVOR_REPOSITORY_VIEW = "com.ca.endevor.repositoryView";
	private static final String ENDEVOR_MAP_VIEW = "com.ca.endevor.MapView";
	private static final String ENDEVOR_PROJECT_VIEW = "com.ca.endevor.ProjectView";
	private static final String ENDEVOR_LOG_VIEW = "com.ca.endevor.ui.views.logView";
	
	private static final String ENDEVOR_ELEMENT_VIEW_NEW = "com.ca.endevor.ElementView";
	private static final String ENDEVOR_SUMARY_VIEW = "com.ca.endevor.SumaryView";
	private static final String ENDEVOR_COMPONENTS_VIEW = "com.ca.endevor.ComponetView";
	private static final String ENDEVOR_PACKAGES_VIEW = "com.ca.endevor.PackageView";
	private static final String ENDEVOR_ESE_VIEW = "com.ca.endevor.ESEView";
	private static final String ENDEVOR_ACM_VIEW = "com.ca.endevor.ACMView";

	/**
	 * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public final void createInitialLayout(final IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// The ratio is the share given to the left part, so this folder takes 25% of the editor
		// area's width.
		IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea);
		// Refers to "topLeft" by id, so it must follow that folder's creation; the 0.50 ratio
		// gives each folder half of the left column.
		IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.50f, "topLeft");
		// Created after the left column is split off, so it sits under the editor area only, and
		// the editor keeps 66% of the height.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.66f, editorArea);

		topLeft.addView(ENDEVOR_REPOSITORY_VIEW);
		topLeft.addView(ENDEVOR_PROJECT_VIEW);
		topLeft.addView(IPageLayout.ID_PROJECT_EXPLORER);// ProjectExplorer
		bottom.addView(ENDEVOR_LOG_VIEW);
		
		bottom.addView(ENDEVOR_ELEMENT_VIEW_NEW);
		bottom.addView(ENDEVOR_PACKAGES_VIEW);
		bottom.addView(ENDEVOR_ACM_VIEW);
		bottom.addView(ENDEVOR_ESE_VIEW);
	    bottomLeft.addView(IPageLayout.ID_PROP_SHEET); // Properties
	    bottomLeft.addView(ENDEVOR_MAP_VIEW);
	    bottomLeft.addView(ENDEVOR_SUMARY_VIEW);			
	    bottomLeft.addView(ENDEVOR_COMPONENTS_VIEW);
	}
}
