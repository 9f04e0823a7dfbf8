package com.ca.endevor.service.beans;

/**
 * Plain data holder for a type JSON record. Every field is a String; dataFm "B" marks binary data and srcLgt is the source length.
 */
public class TypeJsonBean {

	private String envName;
	private String sysName;
	private String stgNum;
	private String typeName;
	private String dataFm;
	private String fileExt;
	private String srcLgt;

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

	/** @return the dataFm */
	public String getDataFm() {
		return dataFm;
	}

	/** @param dataFm the dataFm to set */
	public void setDataFm(String dataFm) {
		this.dataFm = dataFm;
	}

	/** @return the fileExt */
	public String getFileExt() {
		return fileExt;
	}

	/** @param fileExt the fileExt to set */
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/** @return the srcLgt */
	public String getSrcLgt() {
		return srcLgt;
	}

	/** @param srcLgt the srcLgt to set */
	public void setSrcLgt(String srcLgt) {
		this.srcLgt = srcLgt;
	}
}
