package com.ca.endevor.model;

import com.ca.endevor.annotations.SaveToMemento;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.beans.PropertyChangeListener;

/**
 * Definition of a project: its name, location and element filters. The annotated fields are
 * persisted by Project through reflection, so they must not be private.
 */
public abstract class BaseProject extends AbstractProcessingSupport implements IProcessIndicationElement {

	@SaveToMemento
	protected String name;
	/**
	 * Project location; persisted as its environment, system and subsystem names.
	 */
	@SaveToMemento
	protected LocationDescriptor locationDescriptor;
	/**
	 * Element name pattern.
	 */
	@SaveToMemento
	protected String element = "*"; //$NON-NLS-1$
	/**
	 * Type name pattern.
	 */
	@SaveToMemento
	protected String type = "*"; //$NON-NLS-1$
	/**
	 * Stage sequence number of a repository search location.
	 */
	@SaveToMemento
	protected String stageNum;
	/**
	 * "true" limits the map to the project location.
	 */
	@SaveToMemento
	protected String projctLocnFilter = "false"; //$NON-NLS-1$
	/**
	 * "true" refreshes the ACM data after each map fetch.
	 */
	@SaveToMemento
	protected String acmDataFilter = "false"; //$NON-NLS-1$
	/**
	 * True for a temporary project holding search results.
	 */
	protected Boolean searchProject = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LocationDescriptor getLocationDescriptor() {
		return locationDescriptor;
	}

	public void setLocationDescriptor(LocationDescriptor locationDescriptor) {
		this.locationDescriptor = locationDescriptor;
	}

	public Environment getEnvironment() {
		return locationDescriptor == null ? null : locationDescriptor.getEnvironment();
	}

	public com.ca.endevor.model.entities.System getSystem() {
		return locationDescriptor == null ? null : locationDescriptor.getSystem();
	}

	public SubSystem getSubsystem() {
		return locationDescriptor == null ? null : locationDescriptor.getSubsystem();
	}

	/**
	 * Names may hold "*" for a search project.
	 */
	public String getEnvironmentName() {
		return locationDescriptor == null ? "" : locationDescriptor.getEnvironmentName(); //$NON-NLS-1$
	}

	public String getSystemName() {
		return locationDescriptor == null ? "" : locationDescriptor.getSystemName(); //$NON-NLS-1$
	}

	public String getSubsystemName() {
		return locationDescriptor == null ? "" : locationDescriptor.getSubsystemName(); //$NON-NLS-1$
	}

	public String getStageNum() {
		return stageNum;
	}

	public void setStageNum(String stageNum) {
		this.stageNum = stageNum;
	}

	/**
	 * @return the type name pattern
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the element name pattern
	 */
	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public boolean isSearchProject() {
		return Boolean.TRUE.equals(searchProject);
	}

	public void setSearchProject(boolean searchProject) {
		this.searchProject = searchProject;
	}

	public String getProjctLocnFilter() {
		return projctLocnFilter;
	}

	public boolean isProjctLocnFilter() {
		return Boolean.parseBoolean(projctLocnFilter);
	}

	public void setProjctLocnFilter(String projctLocnFilter) {
		this.projctLocnFilter = projctLocnFilter;
	}

	public String getAcmDataFilter() {
		return acmDataFilter;
	}

	public boolean isAcmDataFilter() {
		return Boolean.parseBoolean(acmDataFilter);
	}

	public void setAcmDataFilter(String acmDataFilter) {
		this.acmDataFilter = acmDataFilter;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}
}
