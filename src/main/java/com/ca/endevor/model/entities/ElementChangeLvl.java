/*
 * Models one change level of an element, read from an ElementChangeLvlJsonBean, with the flag from
 * the constructor saying whether it is a component level. Location and type are resolved through
 * the connection in the same way as for Element. setOriginalElement then links the level to the
 * element it belongs to, replacing the location with that element's location or clearing it.
 * Equality checks never match a change level, and copyEntity does nothing.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementChangeLvlJsonBean;

public class ElementChangeLvl extends BaseElement {
	private boolean component;
	private ElementChangeLvlJsonBean elementBean;
	private Element originalElement;

	/**
	 * Calling setOriginalElement(null) here leaves location null until a caller sets it.
	 */
	public ElementChangeLvl() {
		super();
		vvll = "";
		setOriginalElement(null);
	}

	public ElementChangeLvl(ElementChangeLvlJsonBean bean, boolean component, Project prj) {
		// this() clears location first; the location built below overwrites it.
		this();
		this.project = prj;
		this.elementBean = bean;
		name = bean.getFullElmName();
		vvll = bean.getChgVVLL();
		this.component = component;
		Connection conn = project.getConnectionObject();
		connection = conn;
		Environment env = conn.findEnvironment(bean.getEnvName());
		System system = conn.findSystem(bean.getEnvName(), bean.getSysName());
		SubSystem subsys = conn.findSubSystem(bean.getEnvName(), bean.getSysName(), bean.getSbsName());
		// A non-numeric stage number in the bean throws NumberFormatException.
		Stage stage = conn.findStage(bean.getEnvName(), Integer.parseInt(bean.getStgNum()));
		location = new LocationDescriptor(env, system, subsys, stage);
		type = conn.getOrCreateType(bean.getTypeName(), env.getName(), stage.getSequenceNumberAsString(), system.getName());
	}

	public ElementChangeLvlJsonBean getBean() {
		return elementBean;
	}

	public boolean isComponent() {
		return this.component;
	}

	public Element getOriginalElement() {
		return originalElement;
	}

	/**
	 * The location follows the original element and becomes null when it is cleared.
	 */
	public void setOriginalElement(Element originalElement) {
		this.originalElement = originalElement;
		if (originalElement != null)
			location = originalElement.getLocation();
		else
			location = null;
	}

	public String getChangeVvll() {
		if (isGeneric())
			return "";
		else
			return elementBean.getChgVVLL();
	}

	/**
	 * The date is the change date from the bean, not a stored last-level date; this requires a
	 * bean.
	 */
	@Override
	public String getElmLastLLDate() {
		if (elementBean.getChgDate() == null)
			return "";
		else
			return elementBean.getChgDate();
	}

	@Override
	public String getCmpntVvll() {
		if (elementBean.getCmpntVVLL() == null)
			return "";
		else
			return elementBean.getCmpntVVLL();
	}

	/*
	 * If element parameter is not empty then the wrapped element has all information. Otherwise is a generic element object, created from data in eclipse page (name, system, stage,
	 * subsystem, type - see constructor with parameters).
	 */
	@Override
	public boolean isGeneric() {
		if (elementBean == null)
			return true;
		else
			return false;
	}

	@Override
	public void copyEntity(EndevorModelEntity entity) {
		return;
	}

	@Override
	public boolean isSameEndevorEntity(Object entity) {
		return false;
	}

	/**
	 * The type name of a linked original element takes precedence over this level's own type.
	 */
	@Override
	public String getTypeName() {
		if (originalElement == null)
			return type.getName();
		else
			return originalElement.getTypeName();
	}

	@Override
	public String getSignout() {
		if (elementBean.getSignoutId() != null)
			return elementBean.getSignoutId();
		else
			return "";
	}

}
