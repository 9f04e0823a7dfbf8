/*
 * Lists elements or element change levels at one location through the REST client and collects
 * them, cast to the caller's type T, in a list read through getElemList after the job ends. The
 * main constructor turns the location descriptor into environment, stage, system and subsystem
 * path values, using "*" for any missing part, and builds the client for that path and the type
 * pattern. run queries one element pattern or the whole location, then picks the bean class from
 * the options' data value. isSameJob and belongsTo let callers compare list jobs and group them by
 * connection.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.IListJob;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ElementChangeLvlJsonBean;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Defines class ListElementsJob
 * Logic for listing Endevor elements
 */
public class ListElementsJob<T> extends RESTServiceJob implements IListJob {

	public final static String JOB_FAMILY = "ListElementsJob" ; //$NON-NLS-1$
	public final static String ACTION_NAME = "List elements" ; //$NON-NLS-1$
	private Project project;
	private LocationDescriptor location;
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	/**
	 * Severity of every failure result: INFO for quiet jobs, ERROR otherwise, fixed at the end of
	 * the main constructor.
	 */
	private int status = IStatus.INFO ;
	private String elementPattern, typePattern;
	/**
	 * Filled only by run and left empty when the call fails. Items are cast with elemType, so T
	 * must match the class built for the data option, or the cast throws and run reports failure.
	 */
	private LinkedList<T> elemList ;
	private Class<T> elemType;
	private ListElementActionOptions options;

	/**
	 * Constructor
	 * @param ele
	 * @param options
	 * @param isQuiet = true when the list is necessary for a sub-action such as sign-out and list
	 * 				    for order
	 */
	public ListElementsJob(final Element ele, final ListElementActionOptions options, final boolean isQuiet, final Class<T> elemType) {
		// Narrows the listing to this element's own name and type at its location, then renames
		// the job after the element's full name.
		this(ele.getProject(), ele.getLocation(), ele.getTypeName(), ele.getName(), options, isQuiet, elemType);
		setName(Messages.ListElementsJob_listingElement+ele.getFullName());

	}

	/**
	 * Constructor
	 * @param prj
	 * @param options
	 * @param isQuiet = true when the list is necessary for a sub-action such as sign-out and list
	 * 				    for order
	 */

	public ListElementsJob(final Project prj, final ListElementActionOptions options, final boolean isQuiet, final Class<T> elemType) {
		// Uses the project's type and element as patterns; a null or empty project element makes
		// run list the whole location.
		this(prj, prj.getLocationDescriptor(), prj.getType(), prj.getElement(), options, isQuiet, elemType);
		setName(Messages.ListElementsJob_listingElementsForProject + prj.getName());
	}

	/**
	 * Constructor
	 * @param project, location, typePattern, elementPattern
	 */
	public ListElementsJob(final Project project, final LocationDescriptor location, final String typePattern, final String elementPattern,
			final ListElementActionOptions options, final boolean isQuiet, final Class<T> elemType) {
		super(Messages.ListElementsJob_listingElement+" "+elementPattern+"."+typePattern, project.getConnectionObject()); //$NON-NLS-2$
		this.project = project ;
		this.elemType = elemType;

		this.options = options;
		// A null options argument is replaced by defaults; a non-null one is kept as the same
		// object, so the changes below also reach the caller's options.
		if (options == null) {
			this.options = new ListElementActionOptions();
		}
		this.elementPattern = elementPattern ;
		this.typePattern = typePattern ;
		this.location = location ;
		// Example: a location with environment DEV and stage 1 but no system or subsystem gives
		// env DEV, stgnum 1, and sys and subsys "*".
		String env = "*", sys = "*", subsys = "*", stgnum = "*"; //$NON-NLS-1$

		// Update datasource based on locationDescriptor Options
		if (location.getEnvironment() != null) env = location.getEnvironment().getName();
		if (location.getSystem() != null) sys = location.getSystem().getName();
		if (location.getSubsystem() != null) subsys = location.getSubsystem().getName();
		if (location.getStage() != null) stgnum = location.getStage().getSequenceNumberAsString();

		// if no environment is set, then the environment filter is turned off
		if (env.equals("*")) { //$NON-NLS-1$
			// These three settings are forced regardless of what the caller set: no logical path,
			// no search, return all.
			this.options.setPathLogical(false);
			this.options.setSearch(false);
			this.options.setReturnall(true);
        }



		this.client = EndevorRestManager.getInstance().eleAPIResource(
							 this.connection,
							 env,
							 stgnum,
							 sys,
							 subsys,
							 typePattern);

		this.elemList = new LinkedList<T>() ;
		// isQuiet lowers only the failure severity; a successful run reports OK either way.
		this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		this.setPriority(Job.INTERACTIVE);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean belongsTo(final Object family) {
        // Calls equals on family, so family must not be null; the key is the listElementJob
        // message followed by the connection name, grouping all list jobs on one connection.
        if (family.equals(Messages.ListElementsJob_listElementJob + connection.getConnectionName())) {
            return true;
        }
		return super.belongsTo(family);
	}

	/** {@inheritDoc} */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {

		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + this.connection.getConnectionName() + "] - "+Messages.ListElementsJob_listElements);//$NON-NLS-1$
			String resultJSON = null;
			try {
				// Call REST Endevor services with the adequate options
				if (this.elementPattern != null && !this.elementPattern.isEmpty()) {
					// A non-empty pattern addresses the element resource; a null or empty one
					// lists every element at the location with the same query values.
					resultJSON = this.client.element(this.elementPattern).
																getAsJson(this.options.getData(),
																		  this.options.getPathAsQuery(),
																		  this.options.getSearchAsQuery(),
																		  this.options.getReturnAsQuery(),
																		  this.options.getWhereCcidChange(),
																		  String.class,
																		  monitor);
				} else {
					resultJSON = this.client.getAsJson(this.options.getData(),
												 		this.options.getPathAsQuery(),
												 		this.options.getSearchAsQuery(),
												 		this.options.getReturnAsQuery(),
												 		this.options.getWhereCcidChange(),
												 		String.class,
												 		monitor);
				}
			} catch (WebApplicationException e) {
				// Check if we have an error message
				Response errorResponse = e.getResponse();
				// An HTTP error is reported here even without a body, leaving resultJSON null when
				// the response object is built.
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON, errorResponse, this.connection);
				EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.ListElementsJob_listElements, e);
				return new EndevorStatus(this.status, Messages.ListElementsJob_listElements, 
					Messages.ListElementsJob_listElements + Messages.Failed, response );
			}
			// A null body is reported as no server answer, at the quiet-dependent severity.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.ListElementsJob_listElements, null);
				return new EndevorStatus(this.status, Messages.ListElementsJob_listElements, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			} else response = new ProcessedActionResponse(resultJSON);
			// transform result into class objects
			// data = "ELE" or data = "COMP" returns element change levels,
			// any other data returns elements
			boolean component = false;
			// A null data value is switched as "" and takes the default branch. "COMP" sets
			// component and falls through into "ELE", so both build ElementChangeLvl objects
			// differing only in that flag; any other value builds Element objects.
			switch (this.options.getData() == null ? "" : this.options.getData()) {
			case "COMP": component = true; //$NON-NLS-1$
			case "ELE": //$NON-NLS-1$
				ArrayList<ElementChangeLvlJsonBean> responseElmLvlList = response.getProcessedData(ElementChangeLvlJsonBean.class);
				for (final ElementChangeLvlJsonBean bean : responseElmLvlList)
					this.elemList.add(this.elemType.cast(new ElementChangeLvl(bean, component, this.project)));
				break;
			default:
				ArrayList<ElementJsonBean> responseElmList = response.getProcessedData(ElementJsonBean.class);
				for (final ElementJsonBean bean : responseElmList)
					this.elemList.add(this.elemType.cast(new Element(bean, this.project)));
			}

			EndevorRestManager.logResult(response, this.connection.getConnectionName(), Messages.ListElementsJob_listElements, null);

		} catch (Exception e) {
			// Catches parse and cast failures as well; elemList may already hold the items added
			// before the failure.
			EndevorRestManager.logResult(this.connection.getConnectionName(), Messages.ListElementsJob_listElements, e);
			return new EndevorStatus(this.status, Messages.ListElementsJob_listElements,
					Messages.ListElementsJob_listElements + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, Messages.ListElementsJob_listElements, 
				Messages.ListElementsJob_listElements + Messages.Ended, response );
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isSameJob(final Job job) {

		// Jobs are the same when connection name, element pattern, location, options and type
		// pattern all match. The element and type patterns are compared null-safely.
		if (job instanceof ListElementsJob) {

			ListElementsJob<?> elementsJob = (ListElementsJob<?>) job;
			// Checks connection name, element pattern, location, options and type pattern in turn,
			// returning false on the first mismatch; two null patterns count as equal.
			if (!this.connection.getConnectionName().equals(elementsJob.getConnection().getConnectionName())) { return false; }
			if (this.elementPattern == null ? elementsJob.getElementPattern() != null : !this.elementPattern.equals(elementsJob.getElementPattern())) { return false; }
			if (!this.location.isSameLocation(elementsJob.getLocation())) { return false; }
			if (!this.options.areSameOptions(elementsJob.getOptions())) { return false; }

			if (this.typePattern == null) {
				if (elementsJob.getTypePattern() != null) { return false; }
			} else if (!this.typePattern.equals(elementsJob.getTypePattern())) { return false; }

			return true;
		}

		// Any job that is not a ListElementsJob never matches.
		return false;

	}

	/**
	 * @return the elemList
	 */
	public final LinkedList<T> getElemList() {
		// Returns the live list, not a copy; read it only after the job has finished.
		return this.elemList;
	}

	/**
	 * @return the location
	 */
	public final LocationDescriptor getLocation() {
		return this.location;
	}

	public ListElementActionOptions getOptions() {
		return this.options;
	}
	/**
	 * @return the elementPattern
	 */
	public final String getElementPattern() {
		return this.elementPattern;
	}

	/**
	 * @return the typePattern
	 */
	public final String getTypePattern() {
		return this.typePattern;
	}

	/**
	 * @return the connection
	 */
	@Override
	public final Connection getConnection() {
		return this.connection;
	}

	/** {@inheritDoc} */
	@Override
	public void closeClient() {
		this.client.closeClient();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isClientOpened() {
		if (this.client != null) return true;
		return false;
	}

}
