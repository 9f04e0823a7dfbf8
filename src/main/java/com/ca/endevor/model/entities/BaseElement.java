/*
 * Holds the shared state of an Endevor model element: its connection, project, type, location,
 * version and level string (vvll), dates and fingerprint. setProject also takes the connection
 * from the project, so the two stay matched unless setConnection is called afterwards. The
 * environment, system, subsystem and stage getters all delegate to the location descriptor. The
 * string getters turn null into "", and getVersion and getLevel split vvll into its first two
 * characters and the rest.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.IUsingEndevorType;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;

public abstract class BaseElement extends EndevorModelEntity implements IUsingEndevorType, IProcessIndicationElement {
	protected Connection connection;
	protected Project project;
	protected Type type;
	protected LocationDescriptor location;
	protected String vvll;
	protected String elmLastLLDate;
	protected String baseVvll;
	protected String baseDate;
	protected String fingerprint;

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
		// A null project leaves the current connection unchanged.
		if (project != null) {
			this.connection = project.getConnectionObject();
		}
	}

	@Override
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	public abstract String getTypeName();
	
	public abstract String getCmpntVvll();
	
	public abstract String getSignout();
	
	public String getFullName() {
		// For example, name "PGM1" with type name "COBOL" gives "PGM1.COBOL".
		return this.name + "." + this.getTypeName();
	}
	
	public LocationDescriptor getLocation() {
		return location;
	}
	
	/**
	 * Each location getter needs location to be set, or it throws a NullPointerException.
	 */
	public Environment getEnvironment() {
		return location.getEnvironment();
	}
	
	public System getSystem() {
		return location.getSystem();
	}
	
	public SubSystem getSubsystem() {
		return location.getSubsystem();
	}
	
	public Stage getStage() {
		return location.getStage();
	}

	
	public String getVvll() {
		// Returning "" instead of null lets getVersion and getLevel call string methods on the
		// result directly.
		if(this.vvll==null){
			return "";
		}
		return this.vvll;
	}

	public void setVvll(String vvll) {
		this.vvll = vvll;
	}

	public String getElmLastLLDate() {
		if(elmLastLLDate == null){
			return "";
		}
		return this.elmLastLLDate;
	}

	public void setElmLastLLDate(String date) {
		this.elmLastLLDate = date;
	}

	public String getBaseVVLL() {
		if(this.baseVvll == null){
			return "";
		}
		return this.baseVvll;
	}

	public void setBaseVVLL(String baseVVLL) {
		this.baseVvll = baseVVLL;
	}

	public String getBaseDate() {
		if(this.baseDate == null){
			return "";
		}
		return this.baseDate;
	}

	public void setBaseDate(String baseDate) {
		this.baseDate = baseDate;
	}
	
	/**
	 * With vvll "0102" this returns "01"; a non-empty vvll shorter than two characters throws
	 * StringIndexOutOfBoundsException, and an empty vvll gives null rather than "".
	 */
	public String getVersion() {
		if(this.getVvll() != null && !this.getVvll().isEmpty()) {
			return this.getVvll().substring(0, 2);
		}
		
		return null;
	}
	
	/**
	 * With vvll "0102" this returns "02", the characters from index 2 onward.
	 */
	public String getLevel() {
		if(this.getVvll() != null && !this.getVvll().isEmpty()) {
			return this.getVvll().substring(2);
		}
		return null;
	}
	
	public String getFingerprint() {
		return this.fingerprint;
	}
	
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
}
