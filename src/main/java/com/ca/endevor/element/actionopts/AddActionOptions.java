package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IUsingEndevorType;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

/**
 * The add action options: the element and its target location, the source of the new level
 * (local file, data set member or USS file) and the add flags.
 */
public class AddActionOptions extends ActionOption implements IUsingEndevorType {

	private String elementName;
	private Type type;
	private String environment;
	/** Stage number, "1" or "2". */
	private String stage;
	private String system;
	private String subsystem;

	private boolean doUpdate = false;
	private boolean synchronize = false;
	private boolean generateAfterAdd = false;
	private boolean overrideCCID = false;
	private boolean addToEndevor = true;
	private boolean retrieveToLocal = false;

	private String fromFilePath;
	private String fromFileName;
	private String fromDSN;
	private String fromMember;
	private String fromUSSPath;
	private String fromUSSFile;

	private String fingerprint;
	private String processGroupName;
	/**
	 * What to do with lines longer than the type allows: 0 truncate trailing spaces only,
	 * 1 always truncate, 2 never truncate.
	 */
	private int truncateLines;

	public AddActionOptions() {
		super();
		truncateLines = UIPlugin.getDefault().getPreferenceStore().getInt("pref_ao_add_truncate_lines"); //$NON-NLS-1$
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @return the name of the type, or null if no type is set
	 */
	public String getTypeName() {
		return type != null ? type.getName() : null;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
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

	/**
	 * @return true to add a new level of an existing element, false to add a new element
	 */
	public boolean isDoUpdate() {
		return doUpdate;
	}

	public void setDoUpdate(boolean doUpdate) {
		this.doUpdate = doUpdate;
	}

	public boolean isSynchronize() {
		return synchronize;
	}

	public void setSynchronize(boolean synchronize) {
		this.synchronize = synchronize;
	}

	/**
	 * Gives the synchronize flag as "yes" or "no" for use in a query.
	 */
	public String getSynchronizeAsQuery() {
		return asQuery(synchronize);
	}

	public void setGenerateAfterAdd(boolean generateAfterAdd) {
		this.generateAfterAdd = generateAfterAdd;
	}

	/**
	 * Gives the generate after add flag as "yes" or "no" for use in a query.
	 */
	public String getGenerateAfterAddAsQuery() {
		return asQuery(generateAfterAdd);
	}

	/**
	 * @return true if the CCID and comment of these options replace those of the project
	 */
	public boolean isOverrideCCID() {
		return overrideCCID;
	}

	public void setOverrideCCID(boolean overrideCCID) {
		this.overrideCCID = overrideCCID;
	}

	/**
	 * @return true if the new element is added, false if only a local file is made
	 */
	public boolean isAddToEndevor() {
		return addToEndevor;
	}

	public void setAddToEndevor(boolean addToEndevor) {
		this.addToEndevor = addToEndevor;
	}

	/**
	 * @return true if an element added from a data set or USS file is then retrieved locally
	 */
	public boolean isRetrieveToLocal() {
		return retrieveToLocal;
	}

	public void setRetrieveToLocal(boolean retrieveToLocal) {
		this.retrieveToLocal = retrieveToLocal;
	}

	/**
	 * Sets a local file as the source of the add.
	 * @param dirPath directory of the file
	 * @param fileName name of the file
	 */
	public void setFromLocalInfo(String dirPath, String fileName) {
		this.fromFilePath = dirPath;
		this.fromFileName = fileName;
	}

	public String getFromFilePath() {
		return fromFilePath;
	}

	public String getFromFileName() {
		return fromFileName;
	}

	/**
	 * Sets a data set member as the source of the add.
	 * @param dsn data set name
	 * @param member member name, null for a sequential data set
	 */
	public void setFromDSNInfo(String dsn, String member) {
		this.fromDSN = dsn;
		this.fromMember = member;
	}

	public String getFromDSN() {
		return fromDSN;
	}

	public String getFromMember() {
		return fromMember;
	}

	public boolean isFromDSN() {
		return fromDSN != null && !fromDSN.isEmpty();
	}

	/**
	 * Sets a USS file as the source of the add.
	 * @param path USS directory
	 * @param file file name
	 */
	public void setFromUSSInfo(String path, String file) {
		this.fromUSSPath = path;
		this.fromUSSFile = file;
	}

	public String getFromUSSPath() {
		return fromUSSPath;
	}

	public String getFromUSSFile() {
		return fromUSSFile;
	}

	public boolean isFromUSS() {
		return fromUSSPath != null && !fromUSSPath.isEmpty();
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getProcessGroupName() {
		return processGroupName;
	}

	/**
	 * Sets the processor group of the element; null keeps the element's group.
	 */
	public void setProcessGroupId(String processGroupName) {
		this.processGroupName = processGroupName;
	}

	public int getTruncateLines() {
		return truncateLines;
	}

	public void setTruncateLines(int truncateLines) {
		this.truncateLines = truncateLines;
	}

	/**
	 * Builds the element these options add, at their environment, system and subsystem and the
	 * given stage.
	 * @param typeName type of the element
	 * @param prj project of the element
	 * @param stg stage of the element
	 * @return the element
	 */
	public Element getNewElement(String typeName, Project prj, Stage stg) {
		Connection conn = prj.getConnectionObject();
		Environment env = conn.findEnvironment(environment);
		System sys = conn.findSystem(environment, system);
		SubSystem sub = (sys == null) ? null : sys.findSubSystem(subsystem);
		LocationDescriptor location = new LocationDescriptor(env, sys, sub, stg);
		Type eleType = (type != null && type.getName().equals(typeName)) ? type : new Type(typeName, location);
		return new Element(elementName, location, eleType, prj);
	}
}
