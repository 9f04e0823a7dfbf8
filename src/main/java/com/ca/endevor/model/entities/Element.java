/*
 * Wraps one element record, either filled from an ElementJsonBean or built from a workspace file
 * or a name, and resolves its environment, system, subsystem, stage and type through the project's
 * connection. An element with no bean counts as generic, and most bean-backed getters fall back to
 * empty strings for missing fields. Four decoration methods turn bean fields into small integer
 * codes, and each matching *Image method maps its code to a plugin icon. refreshOutOfSyncElement
 * uses the level comparisons to find a later entry with the same name and type whose level differs
 * from this element's base level.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

/**
 * Generic when elementBean is null; the decoration getters and getCCID, getProcName and
 * getProcGroupName read elementBean without a null check, so they need a bean-backed element.
 */
public class Element extends BaseElement {

	/**
	 * Left null by every constructor; only setComponents fills it.
	 */
	private List<Component> components;
	/**
	 * Impact-analysis result; the hasSomeElementsUsing checks treat null as having no users.
	 */
	private ACMComponent elementsUsing;
	/**
	 * File extension, used by getTypeName as the type name when no Type is set.
	 */
	private String extension;
	/**
	 * Result of the last refreshOutOfSyncElement scan that found a differing entry.
	 */
	private Element outOfSyncElement;
	private ElementJsonBean elementBean;

	public Element() {
		super();
		components = null;
		elementsUsing = null;
		type = null;
		extension = "";
	}

	/**
	 * The stage number is parsed with Integer.parseInt, so a non-numeric stage in the bean throws
	 * NumberFormatException here. The type is looked up or created with the environment name, the
	 * stage's sequence number as a string and the system name.
	 */
	public Element(ElementJsonBean bean, Project project) {
		super();
		this.elementBean = bean;
		name = bean.getFullElmName();
		vvll = bean.getElmVVLL();
		elmLastLLDate = bean.getElmLastLLDate();
		baseVvll = bean.getBaseVVLL();
		baseDate = bean.getElmBaseDate();
		extension = bean.getFileExt();
		this.project = project;
		connection = project.getConnectionObject();
		Environment env = connection.findEnvironment(bean.getEnvName());
		System system = connection.findSystem(bean.getEnvName(), bean.getSysName());
		SubSystem subsys = connection.findSubSystem(bean.getEnvName(), bean.getSysName(), bean.getSbsName());
		Stage stage = connection.findStage(bean.getEnvName(), Integer.parseInt(bean.getStgNum()));
		location = new LocationDescriptor(env, system, subsys, stage);
		type = connection.getOrCreateType(bean.getTypeName(), env.getName(), stage.getSequenceNumberAsString(), system.getName());
	}

	/**
	 * The name is the file name without extension, so "PROG1.cbl" gives name "PROG1" and extension
	 * "cbl".
	 */
	public Element(IFile file, Project prj) {
		super();
		project = prj;
		connection = prj.getConnectionObject();
		extension = file.getFileExtension();
		name = FilenameUtils.removeExtension(file.getName());
		location = prj.getLocationDescriptor();
		Stage prjEntryStage = null;
		try {
			// A NumberFormatException from the entry stage leaves prjEntryStage null, and the
			// location then gets a null stage.
			prjEntryStage = prj.getConnectionObject().findStage(prj.getEnvironmentName(), prj.getEntryStageAsInt());
		} catch (NumberFormatException e) {
		}
		location.setStage(prjEntryStage);
	}

	public Element(String elementName, LocationDescriptor location, Type type, Project project) {
		super();
		this.project = project;
		this.connection = project.getConnectionObject();
		this.name = elementName;
		this.components = null;
		this.type = type;
		this.location = location;
	}

	public Element(String elementName, String typeName, LocationDescriptor location, Connection connection) {
		this();
		this.connection = connection;
		this.location = location;
		// Builds a fresh Type from the name rather than looking it up on the connection.
		type = new Type(typeName, location);
		this.name = elementName;
	}

	public Element(String elementName, String typeName, Project prj) {
		this();
		project = prj;
		connection = prj.getConnectionObject();
		location = prj.getLocationDescriptor();
		Stage prjEntryStage = null;
		try {
			prjEntryStage = connection.findStage(prj.getEnvironmentName(), prj.getEntryStageAsInt());
		} catch (NumberFormatException e) {
		}
		location.setStage(prjEntryStage);
		// The type comes from the project by name, and the stage is the project's entry stage as
		// in the file constructor.
		type = prj.getType(typeName);
		this.name = elementName;
	}

	/**
	 * The generate date is checked first: an empty or missing one gives 1 whatever the return
	 * code. Otherwise the code is 0 for RC 0, 2 for 1 to 8, 3 for 9 to 12, and 4 above 12. A
	 * non-numeric RC becomes 20 and so gives 4. For example, RC "8" with a generate date gives 2,
	 * which shows warning.png.
	 */
	public int getStatusDecor() {
		int status_decor = 4;
		int ndvrRc;

		try {
			ndvrRc = Integer.parseInt(elementBean.getEndevorRC());
		} catch (NumberFormatException e) {
			ndvrRc = 20;
		}

		if (elementBean.getGenerateDate() == null || elementBean.getGenerateDate().isEmpty())
			status_decor = 1;
		else {
			if (ndvrRc == 0)
				status_decor = 0;
			else if (ndvrRc <= 8)
				status_decor = 2;
			else if (ndvrRc <= 12)
				status_decor = 3;
			else
				status_decor = 4;
		}

		return status_decor;
	}

	/**
	 * Code 0 falls to default and returns null, so a clean element gets no status icon.
	 */
	public Image getStatusDecorImage() {
		switch (getStatusDecor()) {
		case 1: {
			return UIPlugin.getDefault().getImage("not_generated.png");
		}
		case 2: {
			return UIPlugin.getDefault().getImage("warning.png");
		}
		case 3: {
			return UIPlugin.getDefault().getImage("error2.png");
		}
		case 4: {
			return UIPlugin.getDefault().getImage("error_fatal.png");
		}
		default:
			return null;
		}
	}

	/**
	 * Compares trimmed, upper-cased user ids: a signout of " abc" for user "ABC " gives 2 (green),
	 * another user gives 1 (red), and no signout gives 0.
	 */
	public int getSignoutDecor() {
		int signout_decor = 0;
		Connection c = project.getConnectionObject();
		String currentuser = c.getUserName();
		if (!getSignout().trim().isEmpty()) {
			if (getSignout().trim().toUpperCase().equals(currentuser.trim().toUpperCase()))
				signout_decor = 2;
			else
				signout_decor = 1;
		} else {
			signout_decor = 0;
		}
		return signout_decor;
	}

	public Image getSignoutDecorImage() {
		switch (getSignoutDecor()) {
		case 1: {
			return UIPlugin.getDefault().getImage("signout_red2.png");
		}
		case 2: {
			return UIPlugin.getDefault().getImage("log_out_green.png");
		}
		}
		return null;
	}

	/**
	 * A backed-out marker takes precedence over a package id; only presence matters, not the
	 * field's value.
	 */
	public int getPkgLckDecor() {
		int pkg_lck_decor = 0;
		if (elementBean.getBackedOutO() != null)
			pkg_lck_decor = 1;
		else if (elementBean.getPkgId() != null)
			pkg_lck_decor = 2;
		else
			pkg_lck_decor = 0;
		return pkg_lck_decor;
	}

	public Image getPkgLckDecorImage() {
		switch (getPkgLckDecor()) {
		case 1: {
			return UIPlugin.getDefault().getImage("backout.png");
		}
		case 2: {
			return UIPlugin.getDefault().getImage("lock.png");
		}
		}
		return null;
	}

	/**
	 * A no-source flag of exactly "Y" wins over component use; otherwise 3 selects the plain
	 * element icon.
	 */
	public int getElementNameDecor() {
		int element_name_decor = 3;
		if ((elementBean.getNosource() != null) && (elementBean.getNosource().equals("Y")))
			element_name_decor = 1;
		else if (isUsingComponents())
			element_name_decor = 2;
		return element_name_decor;
	}

	public Image getElementNameDecorImage() {
		switch (getElementNameDecor()) {
		case 3: {
			return UIPlugin.getDefault().getImage("small/element.png");
		}
		case 1: {
			return UIPlugin.getDefault().getImage("ghost.png");
		}
		case 2: {
			return UIPlugin.getDefault().getImage("element_component.png");
		}
		}

		return null;
	}

	/**
	 * Match is exact and case-sensitive on both name and type name; a missing name or type never
	 * matches.
	 */
	public boolean hasSameFullName(String searchName, String searchType) {
		if (name == null || type == null || type.getName() == null)
			return false;
		if (name.equals(searchName) && type.getName().equals(searchType))
			return true;
		else
			return false;
	}
	
	/**
	 * Unlike the string overload, this one has no null guard on name or type.
	 */
	public boolean hasSameFullName(BaseElement searchEle) {
		if (name.equals(searchEle.getName()) && type.getName().equals(searchEle.getType().getName()))
			return true;
		else
			return false;
	}

	@Override
	public Project getProject() {
		return project;
	}

	@Override
	public void setProject(Project project) {
		this.project = project;
	}

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	public ACMComponent getElementsUsing() {
		return elementsUsing;
	}

	public void setElementsUsing(ACMComponent elementsUsing) {
		this.elementsUsing = elementsUsing;
	}
	
	/**
	 * Filters the users by the project's impact-analysis location.
	 */
	public List<ACMComponent> getElementsUsingInProject() {
		return elementsUsing.getComponents(project.getImpactAnalysisLocation());
	}
	
	public boolean hasSomeElementsUsing() {
		if (elementsUsing == null || elementsUsing.getComponents().size() <= 0)
			return false;
		return true;
	}
	
	public boolean hasSomeElementsUsingInProject() {
		if (project == null)
			return false;
		
		return hasSomeElementsUsing(project.getImpactAnalysisLocation());
	}
	
	public boolean hasSomeElementsUsing(LocationDescriptor location) {
		if (elementsUsing == null || elementsUsing.getComponents(location).size() <= 0)
			return false;
		return true;
	}

	public Element getOutOfSyncElement() {
		return outOfSyncElement;
	}

	/**
	 * The starting index comes from EndevorUtils. If this element is not found, or is last, the
	 * method returns before clearing outOfSyncElement, so the previous result stays. If the entry
	 * at that index is this very element (same levels), the scan starts one past it. The first
	 * later entry with the same name and type decides: it is recorded when its VVLL differs from
	 * this element's base VVLL, or when its last-level date differs from the base date. The scan
	 * stops at that entry either way.
	 */
	public void refreshOutOfSyncElement(List<Element> listOfElementsInMap) {
		if (listOfElementsInMap == null)
			return;
		
		int startingIndex = EndevorUtils.getIndexOfElementInList(this, listOfElementsInMap, false);
		if (startingIndex == -1 || startingIndex == listOfElementsInMap.size() - 1)
			return;

		outOfSyncElement = null;
		Element nextElement;
		if (listOfElementsInMap.get(startingIndex).isSameElement(this)) 
			startingIndex++;
		
		Iterator<Element> iterator = listOfElementsInMap.listIterator(startingIndex);
		while (iterator.hasNext()) {
			nextElement = iterator.next();
			if (nextElement.hasSameFullName(this)) {
				if (!getBaseVVLL().equals(nextElement.getVvll()))
					outOfSyncElement = nextElement;
				else if (!getBaseDate().equals(nextElement.getElmLastLLDate()))
					outOfSyncElement = nextElement;
				return;
			}
		}
	}

	public ElementJsonBean getBean() {
		return this.elementBean;
	}

	/**
	 * When no Type is set, the file extension stands in as the type name.
	 */
	@Override
	public String getTypeName() {
		if (type == null)
			return extension;
		else
			return type.getName();
	}

	@Override
	public String getSignout() {
		if (elementBean == null || elementBean.getSignoutId() == null)
			return "";
		else
			return elementBean.getSignoutId();
	}

	final public String getCCID() {
		if (elementBean.getLastActCcid() == null)
			return "";
		else
			return elementBean.getLastActCcid();
	}

	final public boolean isUsingComponents() {
		if (isGeneric())
			return false;
		if (elementBean.getCmpntVVLL() == null)
			return false;
		return true;
	}

	final public boolean isNosource() {
		if (isGeneric())
			return false;
		if (elementBean.getNosource() == null)
			return false;
		if (elementBean.getNosource().equals("Y"))
			return true;
		else
			return false;
	}

	final public String getProcName() {
		if (elementBean.getProcName() == null)
			return "";
		else
			return elementBean.getProcName();
	}

	final public String getProcGroupName() {
		if (elementBean.getProcGrpName() == null)
			return "";
		else
			return elementBean.getProcGrpName();
	}
	@Override
	public String getCmpntVvll() {
		if (elementBean == null || elementBean.getCmpntVVLL() == null)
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

	/**
	 * Equal when the full names match and the locations are the same; levels are ignored here.
	 */
	@Override
	public synchronized boolean isSameEndevorEntity(Object entity) {
		if (entity == null || !(entity instanceof Element))
			return false;

		Element compareElement = (Element) entity;
		if (!this.getFullName().equals(compareElement.getFullName()))
			return false;
		if (!(this.location.isSameLocation(compareElement.getLocation())))
			return false;
		return true;
	}

	/**
	 * Adds exact equality of the current VVLL, last-level date, base VVLL and base date on top of
	 * name and location.
	 */
	public synchronized boolean isSameElement(Element element) {
		if (!isSameEndevorEntity(element))
			return false;
		if (element.getVvll().equals(this.getVvll()) && element.getElmLastLLDate().equals(this.getElmLastLLDate())
				&& element.getBaseVVLL().equals(this.getBaseVVLL()) && element.getBaseDate().equals(this.getBaseDate()))
			return true;
		else
			return false;
	}

	@Override
	public final void copyEntity(EndevorModelEntity entity) {
		return;
	}
	
	/**
	 * Takes the bean, type, location, VVLL and last-level date from the remote element; the name,
	 * base VVLL and base date stay as they are.
	 */
	public void updateFromElement(Element remoteEle) {
		this.elementBean = remoteEle.elementBean;
		this.type = remoteEle.type;
		this.location = remoteEle.getLocation();
		this.vvll = remoteEle.vvll;
		this.elmLastLLDate = remoteEle.elmLastLLDate;
	}
	
	/**
	 * The last type in the list whose name matches wins; with no match, the type is unchanged.
	 */
	public void updateTypeFromList(List<Type> typesList) {
		for (Type typeFromList : typesList) {
			if (typeFromList.getName().equals(getTypeName()))
				type = typeFromList;
		}
	}
	
	/**
	 * Changes the stage on the shared location object in place.
	 */
	public void setStage(Stage stg) {
		this.location.setStage(stg);
	}
}
