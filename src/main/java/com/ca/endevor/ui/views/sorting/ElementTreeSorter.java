/*
 * Compares tree elements pair by pair for the element views, picking a rule only when both sides
 * are of the same kind. A pair of mixed kinds falls to ViewerComparator's default, which orders by
 * category and then by label text.
 */
package com.ca.endevor.ui.views.sorting;

import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Orders element trees: environments in map order, stages by stage number, every other node by
 * name, ACM components by the element or member name they show, and other entities by name.
 */
public class ElementTreeSorter extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// The environment and stage rules are tested before the general tree-node rule, so such
		// pairs sort by their sequence numbers and not by name.
		if (e1 instanceof EnvironmentTreeNode && e2 instanceof EnvironmentTreeNode) {
			return Integer.compare(((EnvironmentTreeNode) e1).getEnvironmentSequenceNumber(),
					((EnvironmentTreeNode) e2).getEnvironmentSequenceNumber());
		}
		if (e1 instanceof StageTreeNode && e2 instanceof StageTreeNode) {
			return Integer.compare(((StageTreeNode) e1).getSequenceNum(), ((StageTreeNode) e2).getSequenceNum());
		}
		if (e1 instanceof IEndevorTreeNode && e2 instanceof IEndevorTreeNode) {
			return compareNames(((IEndevorTreeNode) e1).getNodeName(), ((IEndevorTreeNode) e2).getNodeName());
		}
		if (e1 instanceof ACMComponent && e2 instanceof ACMComponent) {
			return compareNames(shownName((ACMComponent) e1), shownName((ACMComponent) e2));
		}
		if (e1 instanceof EndevorModelEntity && e2 instanceof EndevorModelEntity) {
			return compareNames(((EndevorModelEntity) e1).getName(), ((EndevorModelEntity) e2).getName());
		}
		return super.compare(viewer, e1, e2);
	}

	private static String shownName(ACMComponent c) {
		return c.isElementComponent() ? c.getElmName() : c.getMbrName();
	}

	/**
	 * Nulls sort first: (null, "A") gives -1, ("A", null) gives 1 and two nulls give 0; otherwise
	 * case-sensitive String order applies.
	 */
	private static int compareNames(String n1, String n2) {
		if (n1 == null || n2 == null) {
			return n1 == null ? (n2 == null ? 0 : -1) : 1;
		}
		return n1.compareTo(n2);
	}
}
