package com.ca.endevor.model;

import com.ca.endevor.core.utils.CSVParse;
import com.ca.endevor.core.utils.StringMatcher;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ACMJsonBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContributorResourceAdapter;

/**
 * Provides model for a component from the Endevor Asset Collection Manager (ACM)
 *
 */
public class ACMComponent extends EndevorModelEntity implements IAdaptable {

	public static final String OBJECT = "OBJECT"; //$NON-NLS-1$
	public static final String COMMENT = "COMMENT"; //$NON-NLS-1$

	private int rcdType;
	private int cmpntLL;
	private boolean circular;
	private boolean indirect;
	private boolean related;
	private String elmName;
	private String typeName;
	private String stgId;
	private String stgName;
	private String mbrName;
	private String datasetName;
	private String objectText;
	private String commentText;
	private String objComType;

	private List<ACMComponent> components;

	private int compType;

	private Connection connection;
	private LocationDescriptor location;

	private ACMJsonBean bean;

	private Element element;

	/**
	 * Shared by the element-based constructors. objComType stays null there, so the object/comment
	 * text from the CSV is not kept in a field.
	 */
	private ACMComponent(Element ele, Connection repository, int compType) {
		this.element = ele;
		this.connection = repository;
		this.compType = compType;
	}

	/**
	 * Constructor for ACMComponent
	 * 
	 * @param repository
	 *            - base repository for the ACM component
	 * @param data
	 * @param compType
	 * @param objComType
	 */
	public ACMComponent(Connection repository, String data, int compType, String objComType) {
		// The type must be set before parsing, because parseCSV reads it to decide whether field
		// 15 is kept as object text or comment text.
		this.connection = repository;
		this.objComType = objComType;
		this.compType = compType;
		parseCSV(data);

		// The list is created after parsing, so every component built from CSV starts with an
		// empty, non-null child list.
		components = new ArrayList<>();
	}

	/**
	 * Constructor for ACMComponent
	 * 
	 * @param data
	 *            - this is a string to be parsed that is a line of CSV from ACM
	 * @param element
	 *            - com.ca.endevor.model.entities.Element
	 * @param repository
	 *            - base repository for the ACM component
	 * @param compType
	 *            - used to distinguish between base components and the components of the components
	 */
	public ACMComponent(String data, Element element, Connection repository, int compType) {
		// objComType is null on this path, so parseCSV drops the object/comment text field.
		this(element, repository, compType);
		parseCSV(data);

		components = new ArrayList<>();
	}

	/**
	 * @param bean
	 * @param element
	 * @param repository
	 * @param compType
	 */
	public ACMComponent(ACMJsonBean bean, Element element, Connection repository, int compType) {
		this(element, repository, compType);
		// The bean is kept because the getters read values from it again on every call, instead of
		// using the parsed fields.
		this.bean = bean;
		processBean(bean);

		components = new ArrayList<>();
	}

	/**
	 * Parses the data from Endevor ACM into its respective fields, and splits and sets the location info to it's
	 * respective field
	 * 
	 * @param csvLine
	 */
	private void parseCSV(String csvLine) {
		if (csvLine == null || csvLine.isEmpty()) {
			return;
		}

		Vector<String> csvVector = CSVParse.parseLine(csvLine);

		rcdType = Integer.parseInt(csvVector.get(0));
		cmpntLL = Integer.parseInt(csvVector.get(1));
		circular = Boolean.parseBoolean(csvVector.get(2));
		indirect = Boolean.parseBoolean(csvVector.get(3));
		related = Boolean.parseBoolean(csvVector.get(4));
		elmName = csvVector.get(5);
		typeName = csvVector.get(6);
		String envName = csvVector.get(7).trim();
		String sysName = csvVector.get(8).trim();
		String sbsName = csvVector.get(9).trim();
		String stgNum = csvVector.get(10).trim();
		stgId = csvVector.get(11);
		stgName = csvVector.get(12);
		mbrName = csvVector.get(13);
		datasetName = csvVector.get(14);
		String objComText = csvVector.get(15);
		// With objComType "OBJECT" the text goes to objectText. Any other non-null type puts it in
		// commentText.
		if (objComType != null) {
			if (OBJECT.equals(objComType)) {
				objectText = objComText;
			} else {
				commentText = objComText;
			}
		}
		location = new LocationDescriptor(envName, sysName, sbsName, stgNum, connection);
	}

	/**
	 * Converts json data into its respective fields, and splits and sets the location info to it's respective field
	 * 
	 * @param beanToProcess
	 */
	private void processBean(ACMJsonBean beanToProcess) {
		if (beanToProcess == null)
			return;

		rcdType = Integer.parseInt(beanToProcess.getRcdType());

		cmpntLL = Integer.parseInt(beanToProcess.getCmpntLL());
		circular = Boolean.parseBoolean(beanToProcess.isCircular());
		indirect = Boolean.parseBoolean(beanToProcess.isIndirect());
		related = Boolean.parseBoolean(beanToProcess.isRelated());
		elmName = beanToProcess.getElmName();
		typeName = beanToProcess.getTypeName();
		String envName = beanToProcess.getEnvName().trim();
		String sysName = beanToProcess.getSysName().trim();
		String sbsName = beanToProcess.getSbsName().trim();
		String stgNum = beanToProcess.getStgNum().trim();
		stgId = beanToProcess.getStgId();
		stgName = beanToProcess.getStgName();
		mbrName = beanToProcess.getMbrName();
		datasetName = beanToProcess.getDatasetName();
		String objComText = beanToProcess.getObjComText();
		if (objComType != null) {
			if (OBJECT.equals(objComType)) {
				objectText = objComText;
			} else {
				commentText = objComText;
			}
		}
		location = new LocationDescriptor(envName, sysName, sbsName, stgNum, connection);
	}

	/**
	 * Searches the ACMComponent hierarchy for a matching component.
	 * 
	 * @param elmMemberMatcher
	 *            - StringMatcher for element name
	 * @param typeMatcher
	 *            - StringMatcher for type name
	 * @param environmentMatcher
	 *            - StringMatcher for location environment name
	 * @param stageMatcher
	 *            - StringMatcher for location stage name
	 * @param systemMatcher
	 *            - StringMatcher for location system name
	 * @param subsystemMatcher
	 *            - StringMatcher for location subsystem name
	 * @param condition
	 *            Predicate for filtering nested components meeting custom criteria
	 * @return {@link ACMComponent} first matched component or null if none matches
	 */
	public ACMComponent findComponent(StringMatcher elmMemberMatcher, StringMatcher typeMatcher,
			StringMatcher environmentMatcher, StringMatcher stageMatcher, StringMatcher systemMatcher,
			StringMatcher subsystemMatcher, Predicate<ACMComponent> condition) {
		if (components == null || components.isEmpty()) {
			return null;
		}
		for (ACMComponent acmComp : components) {
			if (acmComp.isMatching(elmMemberMatcher, typeMatcher, environmentMatcher, stageMatcher, systemMatcher,
					subsystemMatcher, condition)) {
				return acmComp;
			} else {
				ACMComponent subComponent = acmComp.findComponent(elmMemberMatcher, typeMatcher, environmentMatcher,
						stageMatcher, systemMatcher, subsystemMatcher, condition);
				if (subComponent != null) {
					return subComponent;
				}
			}
		}
		return null;
	}

	/**
	 * Checks if the component is matched with all specified matchers.
	 * 
	 * @param elmMemberMatcher
	 *            - StringMatcher for element name
	 * @param typeMatcher
	 *            - StringMatcher for type name
	 * @param environmentMatcher
	 *            - StringMatcher for location environment name
	 * @param stageMatcher
	 *            - StringMatcher for location stage name
	 * @param systemMatcher
	 *            - StringMatcher for location system name
	 * @param subsystemMatcher
	 *            - StringMatcher for location subsystem name
	 * @param condition
	 *            Predicate for filtering nested components meeting custom criteria
	 * @return boolean true if all matchers match the component
	 */
	public boolean isMatching(StringMatcher elmMemberMatcher, StringMatcher typeMatcher,
			StringMatcher environmentMatcher, StringMatcher stageMatcher, StringMatcher systemMatcher,
			StringMatcher subsystemMatcher, Predicate<ACMComponent> condition) {

		// A component with no member name, no element name and no location never matches, whatever
		// matchers are given.
		if (getMbrName() == null && getElmName() == null && getLocation() == null) {
			return false;
		}
		// A null or empty name skips its own test. When both names are present, both must match,
		// so a matcher must accept the member name and the element name.
		if (elmMemberMatcher != null
				&& ((getMbrName() != null && !getMbrName().isEmpty() && !elmMemberMatcher.match(getMbrName()))
						|| (getElmName() != null && !getElmName().isEmpty()
								&& !elmMemberMatcher.match(getElmName())))) {
			return false;
		}

		if (typeMatcher != null && !typeMatcher.match(getTypeName())) {
			return false;
		}

		// Without a location, all four location matchers are skipped rather than failing the
		// match.
		if (getLocation() != null && environmentMatcher != null
				&& !environmentMatcher.match(getLocation().getEnvironmentName())) {
			return false;
		}

		// The stage matches if either the stage name or the stage sequence number matches.
		if (getLocation() != null && stageMatcher != null && !stageMatcher.match(getStgName())
				&& !stageMatcher.match(getLocation().getStage().getSequenceNumberAsString())) {
			return false;
		}

		if (getLocation() != null && systemMatcher != null && !systemMatcher.match(getLocation().getSystemName())) {
			return false;
		}

		if (getLocation() != null && subsystemMatcher != null
				&& !subsystemMatcher.match(getLocation().getSubsystemName())) {
			return false;
		}

		// The custom predicate runs last, so it only sees components that passed every matcher.
		if (condition != null && !condition.test(this)) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if the component has nested components
	 * 
	 * @return boolean true if nested components exist
	 */
	public boolean hasComponents() {
		if (components == null || components.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Adapt this entity to {@link com.ca.endevor.model.entities.Element}
	 * 
	 * @return created element
	 */
	public Element createElement() {
		Element ele = new Element(elmName, typeName, location, connection);
		// The source element's project is copied only when that project maps the component's
		// location. Otherwise the new element has no project.
		if (element != null && element.getProject() != null && element.getProject().isMappedLocation(location)) {
			ele.setProject(element.getProject());
		}
		return ele;
	}

	/**
	 * Checks if the component refers to an element
	 * 
	 * @return boolean true if the element name is not blank
	 */
	public boolean isElementComponent() {
		if (getElmName() == null || getElmName().trim().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * @return the rcdType
	 */
	public int getRcdType() {
		// While a bean is present, each getter parses or trims the bean value again on every call.
		// For example, a bean record type of "2" returns 2 each time.
		if (bean != null) {
			return Integer.parseInt(bean.getRcdType());
		}
		return rcdType;
	}

	/**
	 * @return the cmpntLL
	 */
	public int getCmpntLL() {
		if (bean != null) {
			return Integer.parseInt(bean.getCmpntLL());
		}
		return cmpntLL;
	}

	/**
	 * @return the circular
	 */
	public boolean isCircular() {
		if (bean != null) {
			return Boolean.parseBoolean(bean.isCircular());
		}
		return circular;
	}

	/**
	 * @return the indirect
	 */
	public boolean isIndirect() {
		if (bean != null) {
			return Boolean.parseBoolean(bean.isIndirect());
		}
		return indirect;
	}

	/**
	 * @return the related
	 */
	public boolean isRelated() {
		if (bean != null) {
			return Boolean.parseBoolean(bean.isRelated());
		}
		return related;
	}

	/**
	 * @return the elmName
	 */
	public String getElmName() {
		if (bean != null) {
			// Only element name, member name and object/comment text are trimmed on the bean path.
			return bean.getElmName().trim();
		}
		return elmName;
	}

	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		if (bean != null) {
			return bean.getTypeName();
		}
		return typeName;
	}

	/**
	 * @return the stgId
	 */
	public String getStgId() {
		if (bean != null) {
			return bean.getStgId();
		}
		return stgId;
	}

	/**
	 * @return the stgName
	 */
	public String getStgName() {
		if (bean != null) {
			return bean.getStgName();
		}
		return stgName;
	}

	/**
	 * @return the mbrName
	 */
	public String getMbrName() {
		if (bean != null) {
			return bean.getMbrName().trim();
		}
		return mbrName;
	}

	/**
	 * @return the datasetName
	 */
	public String getDatasetName() {
		if (bean != null) {
			return bean.getDatasetName();
		}
		return datasetName;
	}

	/**
	 * @return the objComText
	 */
	public String getObjComText() {
		if (bean != null) {
			// On the bean path the text is returned whatever objComType is. On the CSV path,
			// object text is preferred over comment text.
			return bean.getObjComText().trim();
		}
		return objectText != null ? objectText : commentText;
	}

	/**
	 * @return the objComType
	 */
	public String getObjComType() {
		return objComType;
	}

	/**
	 * @return the components
	 */
	public List<ACMComponent> getComponents() {
		return components;
	}

	/**
	 * @param locationToGet
	 *            location the nested components must have
	 * @return the nested components at the given location
	 */
	public List<ACMComponent> getComponents(LocationDescriptor locationToGet) {
		// Requires the child list to be set and every child to have a location. Children are
		// returned in their original order.
		List<ACMComponent> resultList = new ArrayList<ACMComponent>();
		components.forEach((comp) -> {
			if (comp.getLocation().isSameLocation(locationToGet)) {
				resultList.add(comp);
			}
		});

		return resultList;
	}

	/**
	 * @param components
	 *            the components to set
	 */
	public void setComponents(List<ACMComponent> components) {
		this.components = components;
	}

	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @return the location {@link LocationDescriptor}
	 */
	public LocationDescriptor getLocation() {
		return location;
	}

	/**
	 * @return the element
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * @param element
	 *            the element to set
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	/**
	 * @return the compType
	 */
	public int getCompType() {
		return compType;
	}

	@Override
	public void copyEntity(EndevorModelEntity entity) {
		// do nothing
	}

	@Override
	public boolean isGeneric() {
		return false;
	}

	@Override
	public boolean isSameEndevorEntity(Object entity) {
		// Never reports this component as the same entity as any other.
		return false;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Each Element or BaseElement request builds a new Element through createElement, so
		// repeated calls return distinct objects.
		if (adapter == BaseElement.class || adapter == Element.class) {
			return createElement();
		} else if (adapter == IContributorResourceAdapter.class && this instanceof IContributorResourceAdapter){
			return this; 
		}
		return null;
	}
}
