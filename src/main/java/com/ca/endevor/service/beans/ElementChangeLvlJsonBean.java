package com.ca.endevor.service.beans;

/**
 * Plain data holder for the JSON record of one change level of an element or of its components. Every field is a String.
 */
public class ElementChangeLvlJsonBean {

	private String fullElmName;
	private String chgVVLL;
	private String chgDate;
	private String chgUsrid;
	private String chgCcid;
	private String chgComment;
	private String envName;
	private String sysName;
	private String sbsName;
	private String stgNum;
	private String typeName;
	private String cmpntVVLL;
	private String signoutId;

	/** @return the fullElmName */
	public String getFullElmName() {
		return fullElmName;
	}

	/** @param fullElmName the fullElmName to set */
	public void setFullElmName(String fullElmName) {
		this.fullElmName = fullElmName;
	}

	/** @return the chgVVLL */
	public String getChgVVLL() {
		return chgVVLL;
	}

	/** @param chgVVLL the chgVVLL to set */
	public void setChgVVLL(String chgVVLL) {
		this.chgVVLL = chgVVLL;
	}

	/** @return the chgDate */
	public String getChgDate() {
		return chgDate;
	}

	/** @param chgDate the chgDate to set */
	public void setChgDate(String chgDate) {
		this.chgDate = chgDate;
	}

	/** @return the chgUsrid */
	public String getChgUsrid() {
		return chgUsrid;
	}

	/** @param chgUsrid the chgUsrid to set */
	public void setChgUsrid(String chgUsrid) {
		this.chgUsrid = chgUsrid;
	}

	/** @return the chgCcid */
	public String getChgCcid() {
		return chgCcid;
	}

	/** @param chgCcid the chgCcid to set */
	public void setChgCcid(String chgCcid) {
		this.chgCcid = chgCcid;
	}

	/** @return the chgComment */
	public String getChgComment() {
		return chgComment;
	}

	/** @param chgComment the chgComment to set */
	public void setChgComment(String chgComment) {
		this.chgComment = chgComment;
	}

	/** @return the envName */
	public String getEnvName() {
		return envName;
	}

	/** @param envName the envName to set */
	public void setEnvName(String envName) {
		this.envName = envName;
	}

	/** @return the sysName */
	public String getSysName() {
		return sysName;
	}

	/** @param sysName the sysName to set */
	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	/** @return the sbsName */
	public String getSbsName() {
		return sbsName;
	}

	/** @param sbsName the sbsName to set */
	public void setSbsName(String sbsName) {
		this.sbsName = sbsName;
	}

	/** @return the stgNum */
	public String getStgNum() {
		return stgNum;
	}

	/** @param stgNum the stgNum to set */
	public void setStgNum(String stgNum) {
		this.stgNum = stgNum;
	}

	/** @return the typeName */
	public String getTypeName() {
		return typeName;
	}

	/** @param typeName the typeName to set */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** @return the cmpntVVLL */
	public String getCmpntVVLL() {
		return cmpntVVLL;
	}

	/** @param cmpntVVLL the cmpntVVLL to set */
	public void setCmpntVVLL(String cmpntVVLL) {
		this.cmpntVVLL = cmpntVVLL;
	}

	/** @return the signoutId */
	public String getSignoutId() {
		return signoutId;
	}

	/** @param signoutId the signoutId to set */
	public void setSignoutId(String signoutId) {
		this.signoutId = signoutId;
	}
}
