/*
 * Checks, inside the running IDE, that the plug-in's bundle is active and that the active page
 * shows the plug-in's perspective, with each of its ten views created by a class from the
 * plug-in's views package.
 */
package com.ca.endevor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The IDE starts with the plug-in active and its perspective's views created by the plug-in's classes. */
class StartTest {

	@Test
	void pluginIsActiveAndPerspectiveViewsAreCreated() {
		assertEquals(Bundle.ACTIVE, UIPlugin.getDefault().getBundle().getState());
		// Workbench pages and views may only be used on the UI thread, and syncExec waits until
		// the block has run there.
		Display.getDefault().syncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			assertEquals("com.ca.endevor.ui.perspective", page.getPerspective().getId());
			for (String id : new String[] { "com.ca.endevor.repositoryView", "com.ca.endevor.ProjectView",
					"com.ca.endevor.MapView", "com.ca.endevor.ui.views.logView", "com.ca.endevor.ElementView",
					"com.ca.endevor.SumaryView", "com.ca.endevor.ComponetView", "com.ca.endevor.PackageView",
					"com.ca.endevor.ESEView", "com.ca.endevor.ACMView" }) {
				// findView returns only views already created; a view still hidden behind another
				// tab is created through its reference with getView(true).
				IViewPart view = page.findView(id);
				if (view == null)
					view = page.findViewReference(id).getView(true);
				assertTrue(view.getClass().getName().startsWith("com.ca.endevor.ui.views."), id + ": " + view);
			}
		});
	}
}
