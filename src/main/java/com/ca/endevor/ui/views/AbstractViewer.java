package com.ca.endevor.ui.views;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the plug-in's views: holds the view's viewer. A view that is also an
 * {@link ISelectionListener} is registered with the page's selection service while it is open.
 *
 * @param <V> the viewer type
 */
public abstract class AbstractViewer<V extends StructuredViewer> extends ViewPart {

	/**
	 * Tells a tree's rows apart by the node they show: nodes of different projects or connections
	 * can be equal by name, and a row found by equality would be bound to the other's node.
	 */
	protected static final IElementComparer SAME_NODE = new IElementComparer() {
		@Override
		public boolean equals(Object a, Object b) {
			return a == b;
		}

		@Override
		public int hashCode(Object element) {
			return System.identityHashCode(element);
		}
	};

	protected V viewer;

	/**
	 * @return the view's viewer, null before the part control is created
	 */
	public V getViewer() {
		return viewer;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		if (this instanceof ISelectionListener) {
			site.getPage().addSelectionListener((ISelectionListener) this);
		}
	}

	@Override
	public void dispose() {
		if (this instanceof ISelectionListener) {
			getSite().getPage().removeSelectionListener((ISelectionListener) this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}

	/**
	 * Makes the viewer the site's selection provider and gives it a context menu registered with
	 * the site under the view id, so "popup:&lt;view id&gt;" contributions reach it.
	 *
	 * @return the menu manager, for views that add their own actions
	 */
	protected MenuManager hookViewer() {
		getSite().setSelectionProvider(viewer);
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
		return menuMgr;
	}
}
