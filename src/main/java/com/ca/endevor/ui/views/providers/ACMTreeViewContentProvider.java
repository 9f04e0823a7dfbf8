/*
 * Supplies a JFace tree with ACM components. The top level always comes from the shared
 * ACMViewController list, whatever the viewer's input is. Each component's children are its own
 * component list. A parent is found only for elements that implement IEndevorTreeNode; any other
 * element reports none.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.ui.IEndevorTreeNode;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ACMTreeViewContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {

		List<ACMComponent> componentList =	ACMViewController.getInstance().getListedComponents();

		return componentList.toArray();

	}

	public Object[] getChildren(Object parentElement) {

		return ((ACMComponent) parentElement).getComponents().toArray();

	}

	public Object getParent(Object element) {
		if (element instanceof IEndevorTreeNode)
			return ((IEndevorTreeNode) element).getParent();
		else
			return null;
	}

	public boolean hasChildren(Object element) {

		// Casts without checking, so only ACMComponent objects may appear in this tree. A null
		// component list counts as having no children.
		ACMComponent ele = (ACMComponent) element;

		if (ele.getComponents() != null && !ele.getComponents().isEmpty())
			return true;
		return false;

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		ITreeContentProvider.super.inputChanged(viewer, oldInput, newInput);

	}

}
