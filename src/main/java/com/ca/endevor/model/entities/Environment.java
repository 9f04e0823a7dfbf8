/*
 * Models one environment of a connection: systems are kept in a map keyed by name, and stages in a
 * list where a stage's sequence number minus one is its index. Lookup by number, id or title
 * relies on that list holding the two stages in order. Environments compare equal only by name and
 * repository, and copying transfers just those two fields.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Environment extends EndevorModelEntity {
	protected Connection repository;
	private Map<String, System> systemMap = new HashMap<String, System>();
	/**
	 * Expected to hold exactly two stages, at index 0 for stage 1 and index 1 for stage 2.
	 */
	private List<Stage> stages = new ArrayList<Stage>();
	private Environment nextEnv = null;

	public Environment(String name, Connection repo) {
		this(name);
		repository = repo;
	}

	public Environment(String name) {
		this.name = name;
	}

	public System findSystem(String sysName) {
		return systemMap.get(sysName);
	}

	public Stage findStage(int stageNum) {
		// The assert only runs with assertions enabled; otherwise a number outside 1 to 2 surfaces
		// as IndexOutOfBoundsException.
		assert (stageNum == 1 || stageNum == 2);
		return stages.get(stageNum - 1);
	}

	/**
	 * Returns stage 2 whenever stage 1 is not marked as the entry stage.
	 */
	public Stage findEntryStage() {
		assert (stages.size() == 2);
		if (stages.get(0).isEntryStage())
			return stages.get(0);
		return stages.get(1);
	}

	/**
	 * Both list slots are read up front, so with fewer than two stages this throws before
	 * comparing. Stages match on the stage id in their beans.
	 */
	public Stage findStageById(String stageId) {
		Stage firstStage = stages.get(0);
		Stage secondStage = stages.get(1);

		if (firstStage != null && firstStage.getBean().getStgId().equals(stageId))
			return firstStage;
		if (secondStage != null && secondStage.getBean().getStgId().equals(stageId))
			return secondStage;
		return null;
	}

	public Stage findStageByTitle(String stageTitle) {
		Stage firstStage = stages.get(0);
		Stage secondStage = stages.get(1);

		if (firstStage != null && firstStage.getBean().getStgName().equals(stageTitle))
			return firstStage;
		if (secondStage != null && secondStage.getBean().getStgName().equals(stageTitle))
			return secondStage;
		return null;
	}

	public LocationDescriptor locationDescriptor() {
		return new LocationDescriptor(this, null, null, null);
	}

	public Connection getRepository() {
		return repository;
	}

	public int getSeqNumber() {
		return repository.getEnvSeqNumber(getName());
	}

	public Collection<System> getSystemList() {
		return systemMap.values();
	}

	public List<Stage> getStageList() {
		return stages;
	}

	public Environment getNextEnv() {
		return nextEnv;
	}

	public void setNextEnv(Environment nextEnv) {
		this.nextEnv = nextEnv;
	}

	/**
	 * An occupied slot for the stage's number is replaced. Otherwise the stage is appended at the
	 * end, whatever its number: adding stage 2 to an empty list puts it at index 0. So stage 1
	 * must be added first for findStage to work.
	 */
	public void addStage(Stage stage) {
		Stage existingStage;
		try {
			existingStage = stages.get(stage.getSequenceNumber() - 1);
		} catch (IndexOutOfBoundsException e) {
			existingStage = null;
		}
		if (existingStage != null)
			stages.set(stage.getSequenceNumber() - 1, stage);
		else
			stages.add(stage);
	}

	public void addSystem(System system) {
		// A system with the same name replaces the earlier one.
		systemMap.put(system.getName(), system);
	}

	@Override
	public boolean isGeneric() {
		return true;
	}

	@Override
	public boolean isSameEndevorEntity(Object entity) {
		if (entity == null || !(entity instanceof Environment))
			return false;

		Environment compareEnv = (Environment) entity;
		if (!this.name.equals(compareEnv.getName()))
			return false;
		// An environment without a repository never matches anything, not even itself.
		if (this.repository == null)
			return false;
		else if (!this.repository.isSameEndevorEntity(compareEnv.getRepository()))
			return false;

		return true;
	}

	/**
	 * Systems, stages and nextEnv are not copied.
	 */
	@Override
	public void copyEntity(EndevorModelEntity entity) {
		if (entity == null || !(entity instanceof Environment))
			return;
		Environment envToCopy = (Environment) entity;
		this.name = envToCopy.getName();
		this.repository = envToCopy.getRepository();
	}
}
