package com.ca.endevor.model;

import com.ca.endevor.model.ui.RootTreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * Singleton which holds all the projects, keyed by name, and the root of the project tree. Its
 * listeners get "Project" (a project added), "projectName" and "refresh" events.
 */
public class ProjectController extends AbstractProcessingSupport {

	private static ProjectController instance = null;

	private final Map<String, IProject> projectMap = new LinkedHashMap<>();
	private final RootTreeNode root = new RootTreeNode();
	private IProject selectedProject = null;

	private ProjectController() {
		super();
	}

	@Override
	protected void loadResourceArrays() {
		loadAnimatedGif("icons/cog.gif"); //$NON-NLS-1$
	}

	/**
	 * Get the single instance of the project controller
	 * 
	 * @return instance
	 */
	public static synchronized ProjectController getInstance() {
		if (instance == null) {
			instance = new ProjectController();
		}
		return instance;
	}

	/**
	 * @return the project with that name, or null
	 */
	public synchronized IProject getProject(String name) {
		return projectMap.get(name);
	}

	/**
	 * @param withSearchProjects
	 *            true to include the temporary search projects
	 * @return the project names in the order they were added
	 */
	public synchronized String[] getProjectList(boolean withSearchProjects) {
		List<String> names = new ArrayList<>();
		for (IProject prj : projectMap.values()) {
			if (withSearchProjects || !((Project) prj).isSearchProject()) {
				names.add(prj.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Adds the project and its tree node, then fires "Project" with the project as new value.
	 */
	public void addProject(IProject prj) {
		synchronized (this) {
			projectMap.put(prj.getName(), prj);
			root.setChild(prj.getProjectNode());
		}
		fireAsync("Project", null, prj); //$NON-NLS-1$
	}

	/**
	 * Removes the project and fires "Project" with the project as old value; the project view then
	 * drops its node.
	 */
	public void removeProject(IProject prj) {
		synchronized (this) {
			projectMap.remove(prj.getName());
			if (selectedProject == prj) {
				selectedProject = null;
			}
		}
		fireAsync("Project", prj, null); //$NON-NLS-1$
	}

	public synchronized IProject getSelectedProject() {
		return selectedProject;
	}

	/**
	 * Makes the project the current one; all other projects are marked not current.
	 */
	public synchronized void setSelectedProject(IProject prj) {
		for (IProject p : projectMap.values()) {
			p.isCurrent(p == prj);
		}
		if (prj != null) {
			prj.isCurrent(true);
		}
		selectedProject = prj;
	}

	/**
	 * @return the projects bound to the named connection
	 */
	public synchronized LinkedList<IProject> getProjectsByHost(String connName) {
		LinkedList<IProject> result = new LinkedList<>();
		for (IProject prj : projectMap.values()) {
			if (prj.getConnection().equals(connName)) {
				result.add(prj);
			}
		}
		return result;
	}

	/**
	 * Binds the projects of the named connection to the connection object now registered under
	 * that name, e.g. after the connection was removed and added again.
	 */
	public void reconnect(String connName) {
		for (IProject prj : getProjectsByHost(connName)) {
			prj.setConnection(connName);
		}
		fireAsync("refresh", null, null); //$NON-NLS-1$
	}

	/**
	 * Called before a connection is renamed. Projects hold the connection object, so they follow
	 * the new name; the views are told to show it.
	 */
	public void updateConnections(String oldName, String newName) {
		if (!getProjectsByHost(oldName).isEmpty()) {
			fireAsync("projectName", oldName, newName); //$NON-NLS-1$
		}
	}

	/**
	 * @return an iterator over a copy of the project list
	 */
	public synchronized Iterator<IProject> getIterator() {
		return new ArrayList<>(projectMap.values()).iterator();
	}

	/**
	 * @return the root of the project tree, the input of the project view
	 */
	public RootTreeNode fetchRootNode() {
		return root;
	}

	private void fireAsync(final String property, final Object oldValue, final Object newValue) {
		Display.getDefault().asyncExec(() -> pcs.firePropertyChange(property, oldValue, newValue));
	}
}
