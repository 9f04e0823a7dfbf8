package com.ca.endevor.service.beans;

/**
 * Plain data holder for an SCM configuration (data source) record of the service.
 */
public class ConfigurationJsonBean {

	private String name;
	private String description;

	/** @return the name */
	public String getName() {
		return name;
	}

	/** @param name the name to set */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the description */
	public String getDescription() {
		return description;
	}

	/** @param description the description to set */
	public void setDescription(String description) {
		this.description = description;
	}
}
