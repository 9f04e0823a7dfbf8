package com.ca.endevor.service.beans;

/**
 * Plain data holder for a directory entry JSON record: a data set member or a USS file or folder (mode "D"), with the SCM footprint when it has one. Every field is a String.
 */
public class DirectoryJsonBean {

	private String mbrName;
	private String mode;
	private String envName;
	private String stgNum;
	private String sysName;
	private String sbsName;
	private String typeName;
	private String elmName;
	private String elmVVLL;
	private String fPDate;
	private String fPTime;

	/** @return the mbrName */
	public String getMbrName() {
		return mbrName;
	}

	/** @param mbrName the mbrName to set */
	public void setMbrName(String mbrName) {
		this.mbrName = mbrName;
	}

	/** @return the mode */
	public String getMode() {
		return mode;
	}

	/** @param mode the mode to set */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/** @return the envName */
	public String getEnvName() {
		return envName;
	}

	/** @param envName the envName to set */
	public void setEnvName(String envName) {
		this.envName = envName;
	}

	/** @return the stgNum */
	public String getStgNum() {
		return stgNum;
	}

	/** @param stgNum the stgNum to set */
	public void setStgNum(String stgNum) {
		this.stgNum = stgNum;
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

	/** @return the typeName */
	public String getTypeName() {
		return typeName;
	}

	/** @param typeName the typeName to set */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** @return the elmName */
	public String getElmName() {
		return elmName;
	}

	/** @param elmName the elmName to set */
	public void setElmName(String elmName) {
		this.elmName = elmName;
	}

	/** @return the elmVVLL */
	public String getElmVVLL() {
		return elmVVLL;
	}

	/** @param elmVVLL the elmVVLL to set */
	public void setElmVVLL(String elmVVLL) {
		this.elmVVLL = elmVVLL;
	}

	/** @return the fPDate */
	public String getfPDate() {
		return fPDate;
	}

	/** @param fPDate the fPDate to set */
	public void setfPDate(String fPDate) {
		this.fPDate = fPDate;
	}

	/** @return the fPTime */
	public String getfPTime() {
		return fPTime;
	}

	/** @param fPTime the fPTime to set */
	public void setfPTime(String fPTime) {
		this.fPTime = fPTime;
	}
}
