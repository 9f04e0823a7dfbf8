package com.ca.endevor.service.beans;

/**
 * Plain data holder for a system JSON record. Every field is a String.
 */
public class SystemJsonBean {

	private String envName;
	private String sysName;
	private String nextSys;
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

	/** @return the nextSys */
	public String getNextSys() {
		return nextSys;
	}

	/** @param nextSys the nextSys to set */
	public void setNextSys(String nextSys) {
		this.nextSys = nextSys;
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
