package com.ca.endevor.service.beans;

/**
 * Plain data holder for a subsystem JSON record. Every field is a String.
 */
public class SubsystemJsonBean {

	private String envName;
	private String sysName;
	private String sbsName;
	private String nextSbs;
	private String stgName;
	private String stgSeqNum;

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

	/** @return the nextSbs */
	public String getNextSbs() {
		return nextSbs;
	}

	/** @param nextSbs the nextSbs to set */
	public void setNextSbs(String nextSbs) {
		this.nextSbs = nextSbs;
	}

	/** @return the stgName */
	public String getStgName() {
		return stgName;
	}

	/** @param stgName the stgName to set */
	public void setStgName(String stgName) {
		this.stgName = stgName;
	}

	/** @return the stgSeqNum */
	public String getStgSeqNum() {
		return stgSeqNum;
	}

	/** @param stgSeqNum the stgSeqNum to set */
	public void setStgSeqNum(String stgSeqNum) {
		this.stgSeqNum = stgSeqNum;
	}
}
