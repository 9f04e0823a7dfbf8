package com.ca.endevor.service.beans;

/**
 * Plain data holder for a processor group JSON record. Every field is a String.
 */
public class ProcessorGroupJsonBean {

	private String envName;
	private String sysName;
	private String stgId;
	private String stgNum;
	private String typeName;
	private String procGrpName;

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

	/** @return the stgId */
	public String getStgId() {
		return stgId;
	}

	/** @param stgId the stgId to set */
	public void setStgId(String stgId) {
		this.stgId = stgId;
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

	/** @return the procGrpName */
	public String getProcGrpName() {
		return procGrpName;
	}

	/** @param procGrpName the procGrpName to set */
	public void setProcGrpName(String procGrpName) {
		this.procGrpName = procGrpName;
	}
}
