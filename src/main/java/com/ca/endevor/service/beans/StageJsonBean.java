package com.ca.endevor.service.beans;

/**
 * Plain data holder for a stage JSON record. Every field is a String; stgNum and nextStgNum hold 1 or 2.
 */
public class StageJsonBean {

	private String envName;
	private String stgNum;
	private String stgName;
	private String stgId;
	private String title;
	private String siteId;
	private String mcfDsn;
	private String nextEnv;
	private String nextStgNum;
	private String stopAtStg;
	private String entryStg;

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

	/** @return the stgName */
	public String getStgName() {
		return stgName;
	}

	/** @param stgName the stgName to set */
	public void setStgName(String stgName) {
		this.stgName = stgName;
	}

	/** @return the stgId */
	public String getStgId() {
		return stgId;
	}

	/** @param stgId the stgId to set */
	public void setStgId(String stgId) {
		this.stgId = stgId;
	}

	/** @return the title */
	public String getTitle() {
		return title;
	}

	/** @param title the title to set */
	public void setTitle(String title) {
		this.title = title;
	}

	/** @return the siteId */
	public String getSiteId() {
		return siteId;
	}

	/** @param siteId the siteId to set */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/** @return the mcfDsn */
	public String getMcfDsn() {
		return mcfDsn;
	}

	/** @param mcfDsn the mcfDsn to set */
	public void setMcfDsn(String mcfDsn) {
		this.mcfDsn = mcfDsn;
	}

	/** @return the nextEnv */
	public String getNextEnv() {
		return nextEnv;
	}

	/** @param nextEnv the nextEnv to set */
	public void setNextEnv(String nextEnv) {
		this.nextEnv = nextEnv;
	}

	/** @return the nextStgNum */
	public String getNextStgNum() {
		return nextStgNum;
	}

	/** @param nextStgNum the nextStgNum to set */
	public void setNextStgNum(String nextStgNum) {
		this.nextStgNum = nextStgNum;
	}

	/** @return the stopAtStg */
	public String getStopAtStg() {
		return stopAtStg;
	}

	/** @param stopAtStg the stopAtStg to set */
	public void setStopAtStg(String stopAtStg) {
		this.stopAtStg = stopAtStg;
	}

	/** @return the entryStg */
	public String getEntryStg() {
		return entryStg;
	}

	/** @param entryStg the entryStg to set */
	public void setEntryStg(String entryStg) {
		this.entryStg = entryStg;
	}
}
