/*
 * Models a processor group read from a ProcessorGroupJsonBean, with its system, stage and type
 * resolved through the connection. A null bean leaves the name, system, stage and type all null.
 * Groups match when the name, system, stage and type all match, and they sort by name.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.ProcessorGroupJsonBean;

import java.util.Objects;

public class ProcessorGroup extends EndevorModelEntity implements Comparable<ProcessorGroup> {
	private Type type;
	private System system;
	private Stage stage;
	private ProcessorGroupJsonBean procGrpBean;

	public ProcessorGroup(ProcessorGroupJsonBean bean, Connection repo) {
		this.procGrpBean = bean;
		if (bean != null) {
			this.name = bean.getProcGrpName();
			system = repo.findSystem(bean.getEnvName(), bean.getSysName());
			// A non-numeric stage number throws NumberFormatException.
			stage = repo.findStage(bean.getEnvName(), Integer.parseInt(bean.getStgNum()));
			// Uses the bean's raw stage number string for the type lookup.
			type = repo.getOrCreateType(bean.getTypeName(), bean.getEnvName(), bean.getStgNum(), bean.getSysName());
		}

	}

	public Type getType() {
		return type;
	}

	public System getSystem() {
		return system;
	}

	public Stage getStage() {
		return stage;
	}

	public ProcessorGroupJsonBean getBean() {
		return procGrpBean;
	}

	@Override
	public boolean isGeneric() {
		return false;
	}

	@Override
	public boolean isSameEndevorEntity(Object entity) {
		if (entity == null || !(entity instanceof ProcessorGroup))
			return false;

		ProcessorGroup compareProcGrp = (ProcessorGroup) entity;
		// Objects.equals lets two null names match, but the system, stage and type checks below
		// call methods on this group's fields.
		if (!Objects.equals(this.name, compareProcGrp.getName()))
			return false;
		if (!this.system.isSameEndevorEntity(compareProcGrp.getSystem()))
			return false;
		if (!this.stage.isSameEndevorEntity(compareProcGrp.getStage()))
			return false;
		if (!this.type.isSameEndevorEntity(compareProcGrp.getType()))
			return false;
		return true;
	}

	@Override
	final public void copyEntity(EndevorModelEntity entity) {
		return;
	}

	@Override
	public int compareTo(ProcessorGroup o) {
		return getName().compareTo(o.getName());
	}

}
