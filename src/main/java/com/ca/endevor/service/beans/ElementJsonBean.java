package com.ca.endevor.service.beans;

/**
 * Plain data holder for an element JSON record. Every field is a String, including stgNum and endevorRC.
 */
public class ElementJsonBean {

	private String fullElmName;
	private String elmVVLL;
	private String elmLastLLDate;
	private String baseVVLL;
	private String elmBaseDate;
	private String fileExt;
	private String envName;
	private String sysName;
	private String sbsName;
	private String typeName;
	private String stgNum;
	private String stgId;
	private String stgName;
	private String endevorRC;
	private String generateDate;
	private String generateUsrid;
	private String backedOutO;
	private String pkgId;
	private String nosource;
	private String signoutId;
	private String lastActCcid;
	private String cmpntVVLL;
	private String procName;
	private String procGrpName;

	/** @return the fullElmName */
	public String getFullElmName() {
		return fullElmName;
	}

	/** @param fullElmName the fullElmName to set */
	public void setFullElmName(String fullElmName) {
		this.fullElmName = fullElmName;
	}

	/** @return the elmVVLL */
	public String getElmVVLL() {
		return elmVVLL;
	}

	/** @param elmVVLL the elmVVLL to set */
	public void setElmVVLL(String elmVVLL) {
		this.elmVVLL = elmVVLL;
	}

	/** @return the elmLastLLDate */
	public String getElmLastLLDate() {
		return elmLastLLDate;
	}

	/** @param elmLastLLDate the elmLastLLDate to set */
	public void setElmLastLLDate(String elmLastLLDate) {
		this.elmLastLLDate = elmLastLLDate;
	}

	/** @return the baseVVLL */
	public String getBaseVVLL() {
		return baseVVLL;
	}

	/** @param baseVVLL the baseVVLL to set */
	public void setBaseVVLL(String baseVVLL) {
		this.baseVVLL = baseVVLL;
	}

	/** @return the elmBaseDate */
	public String getElmBaseDate() {
		return elmBaseDate;
	}

	/** @param elmBaseDate the elmBaseDate to set */
	public void setElmBaseDate(String elmBaseDate) {
		this.elmBaseDate = elmBaseDate;
	}

	/** @return the fileExt */
	public String getFileExt() {
		return fileExt;
	}

	/** @param fileExt the fileExt to set */
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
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

	/** @return the typeName */
	public String getTypeName() {
		return typeName;
	}

	/** @param typeName the typeName to set */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** @return the stgNum */
	public String getStgNum() {
		return stgNum;
	}

	/** @param stgNum the stgNum to set */
	public void setStgNum(String stgNum) {
		this.stgNum = stgNum;
	}

	/** @return the stgId */
	public String getStgId() {
		return stgId;
	}

	/** @param stgId the stgId to set */
	public void setStgId(String stgId) {
		this.stgId = stgId;
	}

	/** @return the stgName */
	public String getStgName() {
		return stgName;
	}

	/** @param stgName the stgName to set */
	public void setStgName(String stgName) {
		this.stgName = stgName;
	}

	/** @return the endevorRC */
	public String getEndevorRC() {
		return endevorRC;
	}

	/** @param endevorRC the endevorRC to set */
	public void setEndevorRC(String endevorRC) {
		this.endevorRC = endevorRC;
	}

	/** @return the generateDate */
	public String getGenerateDate() {
		return generateDate;
	}

	/** @param generateDate the generateDate to set */
	public void setGenerateDate(String generateDate) {
		this.generateDate = generateDate;
	}

	/** @return the generateUsrid */
	public String getGenerateUsrid() {
		return generateUsrid;
	}

	/** @param generateUsrid the generateUsrid to set */
	public void setGenerateUsrid(String generateUsrid) {
		this.generateUsrid = generateUsrid;
	}

	/** @return the backedOutO */
	public String getBackedOutO() {
		return backedOutO;
	}

	/** @param backedOutO the backedOutO to set */
	public void setBackedOutO(String backedOutO) {
		this.backedOutO = backedOutO;
	}

	/** @return the pkgId */
	public String getPkgId() {
		return pkgId;
	}

	/** @param pkgId the pkgId to set */
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	/** @return the nosource */
	public String getNosource() {
		return nosource;
	}

	/** @param nosource the nosource to set */
	public void setNosource(String nosource) {
		this.nosource = nosource;
	}

	/** @return the signoutId */
	public String getSignoutId() {
		return signoutId;
	}

	/** @param signoutId the signoutId to set */
	public void setSignoutId(String signoutId) {
		this.signoutId = signoutId;
	}

	/** @return the lastActCcid */
	public String getLastActCcid() {
		return lastActCcid;
	}

	/** @param lastActCcid the lastActCcid to set */
	public void setLastActCcid(String lastActCcid) {
		this.lastActCcid = lastActCcid;
	}

	/** @return the cmpntVVLL */
	public String getCmpntVVLL() {
		return cmpntVVLL;
	}

	/** @param cmpntVVLL the cmpntVVLL to set */
	public void setCmpntVVLL(String cmpntVVLL) {
		this.cmpntVVLL = cmpntVVLL;
	}

	/** @return the procName */
	public String getProcName() {
		return procName;
	}

	/** @param procName the procName to set */
	public void setProcName(String procName) {
		this.procName = procName;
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
