package com.ca.endevor.model;

/**
 * Search state of a project. A repository search project lists a location given by the search
 * criteria instead of the project's own map.
 */
public class ProjectSearchInfo {

	private final Project owner;
	private boolean searchRepository = false;

	public ProjectSearchInfo(Project owner) {
		this.owner = owner;
	}

	public Project getOwner() {
		return owner;
	}

	public boolean isSearchRepository() {
		return searchRepository;
	}

	public void setSearchRepository(boolean searchRepository) {
		this.searchRepository = searchRepository;
	}
}
