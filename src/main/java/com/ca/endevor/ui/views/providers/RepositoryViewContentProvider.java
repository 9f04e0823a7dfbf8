/*
 * Feeds a JFace tree viewer with the repository tree and refreshes it on RepositoryController
 * events. getInitialInput supplies the root node and attaches the view's listener to each
 * connection. inputChanged stores the viewer that propertyChange, refreshNode and refreshViewer
 * use. Static refresh returns a running InventoryRetrieveJob for a connection or schedules a new
 * one.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.InventoryRetrieveJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ui.IEndevorTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class RepositoryViewContentProvider implements
		ITreeContentProvider, PropertyChangeListener {

	private TreeViewer viewer = null;
	/**
	 * Set only by getInitialInput; refreshNode needs it set first.
	 */
	private IEndevorTreeNode root = null;
	/**
	 * The view's own listener, attached to connections in getInitialInput; this provider listens
	 * only to the controller.
	 */
	private PropertyChangeListener viewPcs = null;
	
	public RepositoryViewContentProvider(PropertyChangeListener view) {
		this.viewPcs=view;
		RepositoryController.getInstance().addPropertyChangeListener(this);
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof IEndevorTreeNode) {
			IEndevorTreeNode parentNode = (IEndevorTreeNode)parentElement;
			return parentNode.getChildren().toArray();
		}
		return null;
	}

	@Override
	public Object getParent(Object child) {
		if(child instanceof IEndevorTreeNode) {
			IEndevorTreeNode childNode = (IEndevorTreeNode)child;
			return childNode.getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof IEndevorTreeNode){
			return ((IEndevorTreeNode)element).hasChildren();
		}
        return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		IEndevorTreeNode  rootNode = (IEndevorTreeNode) inputElement;
		return rootNode.getChildren().toArray();
	}

	@Override
	public void dispose() {
		RepositoryController.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		viewer = (TreeViewer)parViewer;
	}

	
	protected void removeListenerFrom(IEndevorTreeNode node) {
		Iterator<IEndevorTreeNode> iterator = node.getChildren().iterator();
		while(iterator.hasNext()) {
			IEndevorTreeNode aNode = iterator.next();
			removeListenerFrom(aNode);
		}
	}
	
	protected void addListenerTo(IEndevorTreeNode node) {
		Iterator<IEndevorTreeNode> iterator = node.getChildren().iterator();
		while(iterator.hasNext()) {
			IEndevorTreeNode aNode = iterator.next();
			addListenerTo(aNode);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		if (arg0.getPropertyName().equals("processing")) {
			// The new value is cast without a check, so "processing" events must carry an
			// IProcessIndicationElement.
			IProcessIndicationElement pie = (IProcessIndicationElement)arg0.getNewValue();
			RepositoryController.getInstance().startIndicationOnElement(viewer,pie);
		}
		// A separate if, but since the names differ, at most one branch runs per event.
		if (arg0.getPropertyName().equals("refresh")) {
			viewer.refresh();
		}

		
	}
	

	/**
	 * Fetches the root {@link IEndevorTreeNode} and registers the view listener on every {@link Connection}
	 *
	 * @return root {@link IEndevorTreeNode}
	 */
	public IEndevorTreeNode getInitialInput() {
		// Kept in the field so refreshNode can later replace children under it.
		root = RepositoryController.getInstance().fetchRootNode();
		String[] list = RepositoryController.getInstance().getConnectionNames();
		for (int i=0; i < list.length;i++) {
			Connection conn = RepositoryController.getInstance().getConnection(list[i]);
			// Connections get the view's listener, not this provider, so their events go to the
			// view.
			conn.addPropertyChangeListener(viewPcs);
		}
		return root;
	}

	public void refreshNode(IEndevorTreeNode newNode) {
		if(newNode!=null){
			// A null node is ignored; otherwise it replaces a child of the stored root before the
			// refresh is posted.
			root.replaceChild(newNode);
			refreshViewer();
		}
	}
	
	public void refreshViewer() {
		// The refresh is posted to the display thread with asyncExec, so this may be called from a
		// background job and returns before the viewer updates.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.refresh();
			}
		});
	}

	/**
	 * Retrieve the inventory
	 * @param connectionName {@link Connection}
	 * @return the scheduled or already running retrieve job, or null without a connection name
	 */
	public static Job refresh(String connectionName) {
		return refresh(connectionName, null);
	}


	/**
	 * Retrieve the inventory with the given monitor.
	 * @param connectionName {@link Connection}
	 * @param monitor {@link IProgressMonitor}
	 * @return the scheduled or already running retrieve job, or null without a connection name
	 */
	public static Job refresh(String connectionName, IProgressMonitor monitor) {
		if (connectionName != null) {
	       Connection conn = RepositoryController.getInstance().getConnection(connectionName);
	       // Reuses the running inventory job for this connection instead of starting a second
	       // one.
	       Job runningJob = EndevorPluginJobManager.getInstance().findRepositoryJob(conn);
	       if (runningJob == null) {
		       Job retrieveJob = new InventoryRetrieveJob(conn);
		       retrieveJob.setUser(false);
		       if (monitor != null) {
		    	   // Joins the caller's progress group only when a monitor is given.
		    	   retrieveJob.setProgressGroup(monitor, -1);
		       }
		       return EndevorPluginJobManager.getInstance().schedule(retrieveJob);
			} else {
				return runningJob;
			}
		}
		// Reached only for a null connection name.
		return null;
	}

}
