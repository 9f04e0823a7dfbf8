package com.ca.endevor.service.beans;

import com.ca.endevor.model.ModelObject;

/**
 * Plain data holder for an ACM JSON record. Every field is a String, including the circular,
 * indirect and related flags and the stage number, so no value is checked or converted here. Under
 * JavaBeans naming an is-prefixed getter only counts for a boolean property, so
 * introspection-based tools may treat circular, indirect and related as having no getter.
 */
public class ACMJsonBean extends ModelObject {

	private String rcdType;
	private String cmpntLL;
	private String circular;
	private String indirect;
	private String related;
	private String elmName;
	private String typeName;
	private String envName;
	private String sysName;
	private String sbsName;
	private String stgNum;
	private String stgId;
	private String stgName;
	private String mbrName;
	private String datasetName;
	private String objComText;
	/**
	 * Nests the same type, so a record can carry a tree of component records. Nothing here limits
	 * depth or detects a record that contains itself, and the field stays null until set.
	 */
	private ACMJsonBean[] components;

	/***
	 * @return the rcdType
	 */
	public String getRcdType() {
		return rcdType;
	}

	/***
	 * @param rcdType
	 *            the rcdType to set
	 */
	public void setRcdType(String rcdType) {
		this.rcdType = rcdType;
	}

	/***
	 * @return the cmpntLL
	 */
	public String getCmpntLL() {
		return cmpntLL;
	}

	/***
	 * @param cmpntLL
	 *            the cmpntLL to set
	 */
	public void setCmpntLL(String cmpntLL) {
		this.cmpntLL = cmpntLL;
	}

	/***
	 * @return the circular
	 */
	public String isCircular() {
		return circular;
	}

	/***
	 * @param circular
	 *            the circular to set
	 */
	public void setCircular(String circular) {
		this.circular = circular;
	}

	/***
	 * @return the indirect
	 */
	public String isIndirect() {
		return indirect;
	}

	/***
	 * @param indirect
	 *            the indirect to set
	 */
	public void setIndirect(String indirect) {
		this.indirect = indirect;
	}

	/***
	 * @return the related
	 */
	public String isRelated() {
		return related;
	}

	/***
	 * @param related
	 *            the related to set
	 */
	public void setRelated(String related) {
		this.related = related;
	}

	/***
	 * @return the elmName
	 */
	public String getElmName() {
		return elmName;
	}

	/***
	 * @param elmName
	 *            the elmName to set
	 */
	public void setElmName(String elmName) {
		this.elmName = elmName;
	}

	/***
	 * @return the typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/***
	 * @param typeName
	 *            the typeName to set
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/***
	 * @return the envName
	 */
	public String getEnvName() {
		return envName;
	}

	/***
	 * @param envName
	 *            the envName to set
	 */
	public void setEnvName(String envName) {
		this.envName = envName;
	}

	/***
	 * @return the sysName
	 */
	public String getSysName() {
		return sysName;
	}

	/***
	 * @param sysName
	 *            the sysName to set
	 */
	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	/***
	 * @return the sbsName
	 */
	public String getSbsName() {
		return sbsName;
	}

	/***
	 * @param sbsName
	 *            the sbsName to set
	 */
	public void setSbsName(String sbsName) {
		this.sbsName = sbsName;
	}

	/***
	 * @return the stgNum
	 */
	public String getStgNum() {
		return stgNum;
	}

	/***
	 * @param stgNum
	 *            the stgNum to set
	 */
	public void setStgNum(String stgNum) {
		this.stgNum = stgNum;
	}

	/***
	 * @return the stgId
	 */
	public String getStgId() {
		return stgId;
	}

	/***
	 * @param stgId
	 *            the stgId to set
	 */
	public void setStgId(String stgId) {
		this.stgId = stgId;
	}

	/***
	 * @return the stgName
	 */
	public String getStgName() {
		return stgName;
	}

	/***
	 * @param stgName
	 *            the stgName to set
	 */
	public void setStgName(String stgName) {
		this.stgName = stgName;
	}

	/***
	 * @return the mbrName
	 */
	public String getMbrName() {
		return mbrName;
	}

	/***
	 * @param mbrName
	 *            the mbrName to set
	 */
	public void setMbrName(String mbrName) {
		this.mbrName = mbrName;
	}

	/***
	 * @return the datasetName
	 */
	public String getDatasetName() {
		return datasetName;
	}

	/***
	 * @param datasetName
	 *            the datasetName to set
	 */
	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	/***
	 * @return the objComText
	 */
	public String getObjComText() {
		return objComText;
	}

	/***
	 * @param objComText
	 *            the objComText to set
	 */
	public void setObjComText(String objComText) {
		this.objComText = objComText;
	}

	/***
	 * @return the components
	 */
	public ACMJsonBean[] getComponents() {
		// Returns the stored array itself, so changes to its slots are visible through this bean.
		return components;
	}

	/***
	 * @param components
	 *            the components to set
	 */
	public void setComponents(ACMJsonBean[] components) {
		// Keeps the caller's array reference rather than a copy; a null argument clears the
		// components.
		this.components = components;
	}

}
