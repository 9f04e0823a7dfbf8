/*
 * Feeds a JFace tree viewer with a project's mapped elements, regrouped as System > Subsystem >
 * Environment > Stage > Element under one root node that is reused across rebuilds. It listens to
 * ProjectController from construction until dispose, and to whichever Project is the current
 * viewer input; inputChanged moves that second registration. Both getElements and the "map" event
 * run buildTree. That method merges into the existing root instead of creating a new tree. Events
 * dereference the viewer field, which stays null until inputChanged has run.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.EndevorTreeNode;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.ui.views.ElementTreeView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ElementTreeViewContentProvider implements ITreeContentProvider, PropertyChangeListener {

	/**
	 * Assigned in inputChanged; propertyChange uses it with no null check.
	 */
	private TreeViewer viewer = null;
	/**
	 * Created lazily on the first buildTree and then kept, so later rebuilds update the same node
	 * objects that the viewer already shows.
	 */
	private IEndevorTreeNode root = null;
	/**
	 * One entry per stage group opened during the last buildTree, in list order. The list is
	 * replaced on every rebuild, so a reference taken earlier keeps the old nodes.
	 */
	private ArrayList<StageTreeNode> stgs = new ArrayList<StageTreeNode>();

	// reference to the view that created this one
	private ElementTreeView elementTreeViewToNotify;

	/**
	 * Registers with ProjectController right away; dispose undoes this registration.
	 */
	public ElementTreeViewContentProvider(ElementTreeView elementTreeView) {
		this.elementTreeViewToNotify = elementTreeView;
		ProjectController.getInstance().addPropertyChangeListener(this);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode) parentElement).getChildren().toArray();
		} else {
			// Non-tree objects yield null rather than an empty array.
			return null;
		}
	}

	public Object getParent(Object element) {
		if (element instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode) element).getParent();
		} else {
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		if (element instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode) element).hasChildren();
		} else {
			return false;
		}
	}

	/**
	 * Only IProject inputs produce rows, and they are cast to Project. The root node itself is
	 * never shown: its children, the system nodes, become the top-level items.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IProject) {
			Project prj = (Project) inputElement;
			LinkedList<Element> list = prj.fetchMapElementsList();
			Connection source = RepositoryController.getInstance().getConnection(prj.getConnection());
			EndevorTreeNode node = (EndevorTreeNode) buildTree(list, source);
			return node.getChildren().toArray();
		}
		return null;
	}

	/**
	 * Returns the live list from the most recent build, not a copy.
	 */
	public ArrayList<StageTreeNode> getStgs() {
		return stgs;
	}

	public void dispose() {
		ProjectController.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * The casts mean the input must be a Project or null. Moving the listener keeps events from an
	 * old project from reaching this provider after the input changes.
	 */
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) parViewer;
		if (oldInput != null) {
			Project old = (Project) oldInput;
			old.removePropertyChangeListener(this);
		}
		if (newInput != null) {
			Project newP = (Project) newInput;
			newP.addPropertyChangeListener(this);

			if (elementTreeViewToNotify != null) {
				elementTreeViewToNotify.reDrawRequestedElementsDetails(newP);
			}

		}

	}

	protected void removeListenerFrom(IEndevorTreeNode node) {

		Iterator<?> iterator = node.getChildren().iterator();

		while (iterator.hasNext()) {
			IEndevorTreeNode aNode = (IEndevorTreeNode) iterator.next();
			removeListenerFrom(aNode);
		}
	}

	protected void addListenerTo(IEndevorTreeNode node) {

		Iterator<?> iterator = node.getChildren().iterator();

		while (iterator.hasNext()) {
			IEndevorTreeNode aNode = (IEndevorTreeNode) iterator.next();
			addListenerTo(aNode);
		}

	}

	/**
	 * Any event whose new value is a Project first makes the view redraw details, before the name
	 * checks below. A "map" event that carries a project therefore both redraws and rebuilds.
	 */
	public void propertyChange(PropertyChangeEvent event) {

		if (event.getNewValue() instanceof Project) {
			elementTreeViewToNotify.reDrawRequestedElementsDetails((Project) event.getNewValue());
		}

		if (event.getPropertyName().equals("searchProjectViews")) {

			Project newProject = (Project) event.getNewValue();

			if (newProject != null) {
				// setInput calls inputChanged and getElements again, which rebuilds the tree. The
				// expand call then opens the new hierarchy four levels deep.
				viewer.setInput(newProject);
				viewer.expandToLevel(4);
			}
			// Runs even when the event carries no project, so the current tree is still redrawn.
			viewer.refresh();

		}
		if (event.getPropertyName().equals("processingElement")) {

			if (event.getNewValue() instanceof BaseElement) {
				BaseElement ele = (BaseElement) event.getNewValue();
				// The element's own project drives the processing indicator on this viewer.
				ele.getProject().startIndicationOnElement(viewer, ele);
			}
		}

		if (event.getPropertyName().equals("map")) {

			Project newProject = (Project) event.getNewValue();
			if (newProject != null) {
				LinkedList<Element> list = newProject.fetchMapElementsList();
				Connection source = RepositoryController.getInstance().getConnection(newProject.getConnection());
				// The returned root is ignored because buildTree fills the shared root field,
				// which the refresh below then redraws.
				buildTree(list, source);
			}
			viewer.refresh();
		}
	}

	/**
	 * Grouping compares each element only with the previous one, so elements that share system,
	 * subsystem, environment and stage must be adjacent in the list. Example:
	 * A(SYS1,SUB1,DEV,stage 1) creates system, subsystem, environment, stage and element nodes.
	 * B(SYS1,SUB1,DEV,stage 1) adds only an element node. C(SYS1,SUB2,DEV,stage 1) opens a new
	 * subsystem, which clears the saved environment and stage, so new DEV and stage nodes are
	 * created under SUB2. Each level continues under whatever node setChild returns.
	 */
	private IEndevorTreeNode buildTree(LinkedList<Element> list, Connection source) {
		if (list == null) {
			list = new LinkedList<Element>();
		}
		if (root == null) {
			root = new RootTreeNode();
		}
		// Starts the refresh pass, so the sweep after the loop can tell nodes touched in this
		// build from stale ones.
		root.refresh();
		// reset the collected stage nodes
		stgs = new ArrayList<StageTreeNode>();
		String saveEnv = null;
		String saveSys = null;
		String saveSub = null;
		String saveEle = null;
		String saveStg = null;
		EnvironmentTreeNode envNode = null;
		SystemTreeNode sysNode = null;
		SubSystemTreeNode subNode = null;
		ElementTreeNode elementNode = null;
		StageTreeNode stgNode = null;

		// source is used with no null check. The order of its mapped locations gives each
		// environment its sequence index.
		LinkedList<LocationDescriptor> map = source.getMappedLocations();
		for (int i = 0; i < list.size(); i++) {

			Element ele = (Element) list.get(i);

			// The model objects are looked up by the names carried on the element. They are only
			// used to build the LocationDescriptors attached to the nodes.
			Environment envModel = source.findEnvironment(ele.getEnvironment().getName());
			com.ca.endevor.model.entities.System sysModel = source.findSystem(ele.getEnvironment().getName(), ele.getSystem()
					.getName());
			SubSystem subsysModel = source.findSubSystem(ele.getEnvironment().getName(), ele.getSystem().getName(), ele
					.getSubsystem().getName());
			Stage stageModel = source.findStage(ele.getEnvironment().getName(), ele.getStage().getSequenceNumber());

			// A new system clears every lower saved key, so each lower check below opens a fresh
			// node under this system.
			if ((saveSys == null) || !saveSys.equals(ele.getSystem().getName())) {
				LocationDescriptor l = new LocationDescriptor(envModel, sysModel, null, null);
				saveSys = ele.getSystem().getName();
				sysNode = new SystemTreeNode(l);
				sysNode = (SystemTreeNode) root.setChild(sysNode);
				sysNode.setLocationDesc(l);
				saveSub = null;
				saveEle = null;
				saveEnv = null;
				saveStg = null;
			}

			if ((saveSub == null) || !saveSub.equals(ele.getSubsystem().getName())) {
				LocationDescriptor l = new LocationDescriptor(envModel, sysModel, subsysModel, null);
				saveSub = ele.getSubsystem().getName();
				subNode = new SubSystemTreeNode(l);
				subNode = (SubSystemTreeNode) sysNode.setChild(subNode);
				subNode.setLocationDesc(l);
				saveEle = null;
				saveEnv = null;
				saveStg = null;
			}

			// Environments sit below subsystems in this tree. The sequence number is the index of
			// a matching mapped location. With a map of [DEV, QA, PROD], an element in QA gives 1
			// to both the environment node and its subsystem. If several entries match, the last
			// index wins; if none match, nothing is set. Because the subsystem is overwritten for
			// each environment group, it keeps the index of its most recent one.
			if ((saveEnv == null) || !saveEnv.equals(ele.getEnvironment().getName())) {
				LocationDescriptor l = new LocationDescriptor(envModel, null, null, null);
				saveEnv = ele.getEnvironment().getName();
				envNode = new EnvironmentTreeNode(l);
				// find the environment in the map to ensure it belongs
				for (int j = 0; j < map.size(); j++) {
					LocationDescriptor current = (LocationDescriptor) map.get(j);
					Environment mappedEnv = current.getEnvironment();
					// if equals then this is the location and get the sequence
					// number
					if (mappedEnv.getName().equals(ele.getEnvironment().getName())) {

						// set the environment's sequence number
						envNode.setEnvironmentSequenceNumber(j);

						// now need to set a sequence number in the appropriate
						// subsystem
						subNode.setSequenceNum(j);
					}

				}

				envNode = (EnvironmentTreeNode) subNode.setChild(envNode);
				envNode.setLocationDesc(l);
				saveStg = null;
				saveEle = null;
			}

			// Stages are told apart by sequence number text, not by name.
			if ((saveStg == null) || !saveStg.equals(ele.getStage().getSequenceNumberAsString())) {
				LocationDescriptor l = new LocationDescriptor(envModel, sysModel, subsysModel, stageModel);
				saveStg = ele.getStage().getSequenceNumberAsString();
				stgNode = new StageTreeNode(l);
				stgNode = (StageTreeNode) envNode.setChild(stgNode);
				stgNode.setLocationDesc(l);

				saveEle = null;
				stgs.add(stgNode);
			}
			if ((saveEle == null) || !saveEle.equals(ele.getName())) {
				saveEle = new String(ele.getFullName());
				elementNode = new ElementTreeNode(ele);
				// setElement points a node returned by setChild at the current Element object.
				elementNode = (ElementTreeNode) stgNode.setChild(elementNode);
				elementNode.setElement(ele);
			}
		}
		// Drop nodes not touched by this rebuild
		root.removeUnrefreshedChildren();
		root.refreshFinished();

		return root;
	}
}
