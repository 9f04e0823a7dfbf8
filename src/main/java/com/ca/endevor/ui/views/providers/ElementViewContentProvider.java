/*
 * Fills a JFace table with the flat list of a Project's mapped elements and keeps it in step with
 * events from ProjectController and from the input project. "searchProjectViews" and "map" set a
 * new input, "refresh" redraws the table, and "processingElement" starts a processing indicator.
 * Any event whose new value is a Project also makes the owning view redraw its details.
 * getInitialInput schedules background retrieval jobs and gives the table an empty list to start
 * with.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.jobs.ElementTableRetrieveJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.views.ElementView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class ElementViewContentProvider implements IStructuredContentProvider, PropertyChangeListener {

	/**
	 * Assigned in inputChanged; propertyChange uses it with no null check.
	 */
	private TableViewer viewer = null;

	// reference to the view that created this one
	private ElementView elementViewToNotify;

	public ElementViewContentProvider(ElementView elementView) {

		this.elementViewToNotify = elementView;
		ProjectController.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public final void dispose() {

		ProjectController.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		if (event.getNewValue() instanceof Project) {
			elementViewToNotify.reDrawRequestedElementsDetails((Project) event.getNewValue());
		}

		if (event.getPropertyName().equals("searchProjectViews")) {

			// Scrolls back to the first row. For a "searchProjectViews" event this runs before the
			// setInput below.
			viewer.getTable().setTopIndex(0);
		}
		if (event.getPropertyName().equals("processingElement")) {

			if (event.getNewValue() instanceof BaseElement) {
				BaseElement ele = (BaseElement) event.getNewValue();
				ele.getProject().startIndicationOnElement(viewer, ele);
			}
		}
		if (event.getPropertyName().equals("searchProjectViews") || event.getPropertyName().equals("map")) {
			Project newProject = (Project) event.getNewValue();
			// A null or non-Project value is accepted here: getElements turns it into an empty
			// table.
			viewer.setInput(newProject);
		}
		if (event.getPropertyName().equals("refresh")) {

			viewer.refresh();
		}

	}

	@Override
	public Object[] getElements(Object inputElement) {

		LinkedList<Element> list = null;
		// The result is never null. A non-Project input or a null element list gives an empty
		// array.
		if (inputElement instanceof Project) {
			Project p = (Project) inputElement;
			list = p.fetchMapElementsList();
		}
		if (list == null) {
			list = new LinkedList<Element>();
		}
		return list.toArray();
	}

	/**
	 * Schedules element table retrieval for the selected project and for every project that is not current.
	 * 
	 * @return an empty list
	 */
	public LinkedList<Element> getInitialInput() {

		LinkedList<Element> empty = new LinkedList<Element>();

		String[] list = ProjectController.getInstance().getProjectList(false);
		Project selected = (Project) ProjectController.getInstance().getSelectedProject();

		// The selected project gets a short-priority, non-user job. Each listed project that is
		// not current gets a job with default settings, so a selected project that is also listed
		// and not current is scheduled twice.
		Job tableJob = null;
		if (selected != null) {
			tableJob = new ElementTableRetrieveJob(selected);
			tableJob.setPriority(Job.SHORT);
			tableJob.setUser(false);
			EndevorPluginJobManager.getInstance().schedule(tableJob);
		}

		for (int i = 0; i < list.length; i++) {

			IProject p = ProjectController.getInstance().getProject(list[i]);

			if (!p.isCurrent()) {
				tableJob = new ElementTableRetrieveJob((Project) p);
				EndevorPluginJobManager.getInstance().schedule(tableJob);
			}
		}

		return empty;
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		// The casts require a TableViewer and a Project or null input. The listener moves with the
		// input, as in the tree provider.
		this.viewer = (TableViewer) parViewer;

		if (oldInput != null) {
			Project old = (Project) oldInput;
			old.removePropertyChangeListener(this);
		}
		if (newInput != null) {
			Project newP = (Project) newInput;
			newP.addPropertyChangeListener(this);

			if (elementViewToNotify != null) {
				elementViewToNotify.reDrawRequestedElementsDetails(newP);
			}

		}

	}
}
