package com.ca.endevor.model;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;

import java.util.Objects;

/**
 * One input or output component of an element, from the element's component list: a data set
 * member, with the location, type, version and level of the SCM element it comes from when
 * it has one.
 */
public class Component extends EndevorModelEntity {

	private Element element;
	private String elementName;
	private String env;
	private String stg;
	private String system;
	private String subsystem;
	private String type;
	private String version;
	private String level;
	private String member;
	private String dsn;

	/**
	 * True for an input component, false for an output one.
	 */
	private boolean input;

	/**
	 * @return the element name, or the member name of a member component
	 */
	@Override
	public String getName() {
		return elementName != null ? elementName : member;
	}

	/**
	 * @return the element whose component this is
	 */
	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	/**
	 * @return the stage number
	 */
	public String getStg() {
		return stg;
	}

	public void setStg(String stg) {
		this.stg = stg;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getDsn() {
		return dsn;
	}

	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	public boolean isInput() {
		return input;
	}

	public void setInput(boolean input) {
		this.input = input;
	}

	@Override
	public void copyEntity(EndevorModelEntity entity) {
		if (!(entity instanceof Component)) {
			return;
		}
		Component c = (Component) entity;
		element = c.element;
		elementName = c.elementName;
		env = c.env;
		stg = c.stg;
		system = c.system;
		subsystem = c.subsystem;
		type = c.type;
		version = c.version;
		level = c.level;
		member = c.member;
		dsn = c.dsn;
		input = c.input;
	}

	@Override
	public boolean isGeneric() {
		return false;
	}

	@Override
	public boolean isSameEndevorEntity(Object entity) {
		if (!(entity instanceof Component)) {
			return false;
		}
		Component c = (Component) entity;
		return Objects.equals(elementName, c.elementName) && Objects.equals(env, c.env)
				&& Objects.equals(stg, c.stg) && Objects.equals(system, c.system)
				&& Objects.equals(subsystem, c.subsystem) && Objects.equals(type, c.type)
				&& Objects.equals(member, c.member) && Objects.equals(dsn, c.dsn);
	}
}
