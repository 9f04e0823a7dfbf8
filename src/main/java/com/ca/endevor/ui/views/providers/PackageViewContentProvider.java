/*
 * Fills a JFace table with a Connection's packages and follows PackageViewController events.
 * "packages" swaps in the connection as input, "processing" starts an indicator, and
 * "updatePackages" relabels the given rows. The registration made at construction is removed in
 * dispose.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.ui.views.PackageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class PackageViewContentProvider implements IStructuredContentProvider, PropertyChangeListener {

	/**
	 * Assigned in inputChanged; events dereference it with no null check.
	 */
	private TableViewer viewer = null;

	// reference to the view that created this one
	private PackageView pkgView;

	public PackageViewContentProvider(PackageView aPackageView) {

		this.pkgView = aPackageView;
		PackageViewController.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public final void dispose() {

		PackageViewController.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		if (event.getPropertyName().equals("packages")) {
			Connection conn = (Connection) event.getNewValue();
			viewer.setInput(conn);
		}
		
		if (event.getPropertyName().equals("processing") && event.getNewValue() instanceof IProcessIndicationElement) {			
			
			PackageViewController.getInstance().startIndicationOnElement(viewer, (IProcessIndicationElement) event.getNewValue());
		}
		
		if (event.getPropertyName().equals("updatePackages")) {
			
			PackageViewElement packages[] = (PackageViewElement[]) event.getNewValue();
			// The new value must be a PackageViewElement array. Passing null properties makes
			// JFace treat every label property as changed.
			viewer.update(packages, null);
		}
		
		// every event refreshes the list
		viewer.refresh();

	}

	@Override
	public Object[] getElements(Object inputElement) {

		// The result is an empty array when the input is not a Connection or its package list is
		// null. The result of getPackageList() itself is not checked for null.
		ArrayList<PackageViewElement> list = null;
		if (inputElement instanceof Connection) {
			Connection conn = (Connection) inputElement;
			list = conn.getPackageList().getPackages();
		}
		if (list == null) {
			list = new ArrayList<PackageViewElement>();
		}
		return list.toArray();
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		// Unlike the element providers, no listener is attached to the input here. Events arrive
		// only through PackageViewController.
		this.viewer = (TableViewer) parViewer;

		if (pkgView != null) {
			pkgView.reDrawRequestedElementsDetails();
		}

	}


}
