/*
 * Holds one package as read from the package list JSON, which fills it through its setters, plus
 * two values kept only on the client: execStatus, set by the controller while an action runs, and
 * approver, set when the approval list marks the package. Both are annotated JsonIgnore, so the
 * JSON mapping never reads or writes them. The setters only assign and none fires a property
 * change, so the view learns of changes from the package controller's events instead. Identity and
 * hashing rest on pkgId alone.
 */
package com.ca.endevor.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One package of the package list, read from the package list JSON; the properties are named
 * after the package view columns. Two entries are equal when they have the same package id, so a
 * re-read entry replaces the old one in processing lists.
 */
public class PackageViewElement extends ModelObject implements IProcessIndicationElement {

	/**
	 * The key of the entry: equals, hashCode and the lookup in PackageList all compare it, and
	 * PackageList also uses it as the name of the package's local SCL file.
	 */
	private String pkgId;
	private String status;
	/**
	 * May be missing from the JSON; the getter turns null into "N".
	 */
	private String promPkg;
	/*
	 * The other columns of the package view, which finds each getter by its column header.
	 */
	private String siteId;
	private String description;
	private String pkgType;
	private String shrOpt;
	private String backoutFlg;
	private String windowStartTimestamp;
	private String windowEndTimestamp;
	private String createTimestamp;
	private String createUsrid;
	private String updtTimestamp;
	private String updtUsrid;
	private String sclTimestamp;
	private String sclUsrid;
	private String corrRcdExist;
	private String enterpriseCorr;
	/**
	 * Kept as the text that was read, like every other column value here, so a caller that
	 * compares counts or return codes such as numCorr or execRc must parse them first.
	 */
	private String numCorr;
	private String castRcdExist;
	private String castTimestamp;
	private String castUsrid;
	private String apprGrpExists;
	private String apprTimestamp;
	private String execBeginTimestamp;
	private String execEndTimestamp;
	private String execUsrid;
	private String execRc;
	private String abnormalTerm;
	private String backoutRcdExist;
	private String pkgBackedOut;
	private String pkgBackinBackoutBegun;
	private String pkgBackoutStatus;
	private String backoutTimestamp;
	private String backoutUsrid;
	private String backinTimestamp;
	private String backinUsrid;
	private String commitTimestamp;
	private String commitUsrid;
	private String externalSaf;
	private String notes;
	private String cvalOpt;
	private String promRcdExist;
	private String intPkgId;
	private String pkgVersion;
	private String promPrevPkgid;
	private String promTgtEnv;
	private String promTgtStgid;
	/**
	 * Set while an action runs on the package; not part of the JSON.
	 */
	private String execStatus;
	/**
	 * True when the package waits for the approval of the connection's user.
	 */
	private boolean approver = false;

	/**
	 * The value PackageList.findPackage matches with equals; a null or empty id is never found
	 * there.
	 */
	public String getPkgId() {
		return pkgId;
	}

	/**
	 * Changing the id changes equality and the hash code, so an entry already held in a hashed
	 * collection must not be given a new id, or it can no longer be found there.
	 */
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return "Y" for a promotion package, else "N"
	 */
	public String getPromPkg() {
		// Only null is replaced: any other value, even an empty string, is returned as it was
		// read, so a check for a promotion package should compare with "Y" rather than test for
		// "N".
		return promPkg == null ? "N" : promPkg; //$NON-NLS-1$
	}

	public void setPromPkg(String promPkg) {
		this.promPkg = promPkg;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPkgType() {
		return pkgType;
	}

	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	public String getShrOpt() {
		return shrOpt;
	}

	public void setShrOpt(String shrOpt) {
		this.shrOpt = shrOpt;
	}

	public String getBackoutFlg() {
		return backoutFlg;
	}

	public void setBackoutFlg(String backoutFlg) {
		this.backoutFlg = backoutFlg;
	}

	public String getWindowStartTimestamp() {
		return windowStartTimestamp;
	}

	public void setWindowStartTimestamp(String windowStartTimestamp) {
		this.windowStartTimestamp = windowStartTimestamp;
	}

	public String getWindowEndTimestamp() {
		return windowEndTimestamp;
	}

	public void setWindowEndTimestamp(String windowEndTimestamp) {
		this.windowEndTimestamp = windowEndTimestamp;
	}

	public String getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(String createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public String getCreateUsrid() {
		return createUsrid;
	}

	public void setCreateUsrid(String createUsrid) {
		this.createUsrid = createUsrid;
	}

	public String getUpdtTimestamp() {
		return updtTimestamp;
	}

	public void setUpdtTimestamp(String updtTimestamp) {
		this.updtTimestamp = updtTimestamp;
	}

	public String getUpdtUsrid() {
		return updtUsrid;
	}

	public void setUpdtUsrid(String updtUsrid) {
		this.updtUsrid = updtUsrid;
	}

	public String getSclTimestamp() {
		return sclTimestamp;
	}

	public void setSclTimestamp(String sclTimestamp) {
		this.sclTimestamp = sclTimestamp;
	}

	public String getSclUsrid() {
		return sclUsrid;
	}

	public void setSclUsrid(String sclUsrid) {
		this.sclUsrid = sclUsrid;
	}

	public String getCorrRcdExist() {
		return corrRcdExist;
	}

	public void setCorrRcdExist(String corrRcdExist) {
		this.corrRcdExist = corrRcdExist;
	}

	public String getEnterpriseCorr() {
		return enterpriseCorr;
	}

	public void setEnterpriseCorr(String enterpriseCorr) {
		this.enterpriseCorr = enterpriseCorr;
	}

	public String getNumCorr() {
		return numCorr;
	}

	public void setNumCorr(String numCorr) {
		this.numCorr = numCorr;
	}

	public String getCastRcdExist() {
		return castRcdExist;
	}

	public void setCastRcdExist(String castRcdExist) {
		this.castRcdExist = castRcdExist;
	}

	public String getCastTimestamp() {
		return castTimestamp;
	}

	public void setCastTimestamp(String castTimestamp) {
		this.castTimestamp = castTimestamp;
	}

	public String getCastUsrid() {
		return castUsrid;
	}

	public void setCastUsrid(String castUsrid) {
		this.castUsrid = castUsrid;
	}

	public String getApprGrpExists() {
		return apprGrpExists;
	}

	public void setApprGrpExists(String apprGrpExists) {
		this.apprGrpExists = apprGrpExists;
	}

	public String getApprTimestamp() {
		return apprTimestamp;
	}

	public void setApprTimestamp(String apprTimestamp) {
		this.apprTimestamp = apprTimestamp;
	}

	public String getExecBeginTimestamp() {
		return execBeginTimestamp;
	}

	public void setExecBeginTimestamp(String execBeginTimestamp) {
		this.execBeginTimestamp = execBeginTimestamp;
	}

	public String getExecEndTimestamp() {
		return execEndTimestamp;
	}

	public void setExecEndTimestamp(String execEndTimestamp) {
		this.execEndTimestamp = execEndTimestamp;
	}

	public String getExecUsrid() {
		return execUsrid;
	}

	public void setExecUsrid(String execUsrid) {
		this.execUsrid = execUsrid;
	}

	public String getExecRc() {
		return execRc;
	}

	public void setExecRc(String execRc) {
		this.execRc = execRc;
	}

	public String getAbnormalTerm() {
		return abnormalTerm;
	}

	public void setAbnormalTerm(String abnormalTerm) {
		this.abnormalTerm = abnormalTerm;
	}

	public String getBackoutRcdExist() {
		return backoutRcdExist;
	}

	public void setBackoutRcdExist(String backoutRcdExist) {
		this.backoutRcdExist = backoutRcdExist;
	}

	public String getPkgBackedOut() {
		return pkgBackedOut;
	}

	public void setPkgBackedOut(String pkgBackedOut) {
		this.pkgBackedOut = pkgBackedOut;
	}

	public String getPkgBackinBackoutBegun() {
		return pkgBackinBackoutBegun;
	}

	public void setPkgBackinBackoutBegun(String pkgBackinBackoutBegun) {
		this.pkgBackinBackoutBegun = pkgBackinBackoutBegun;
	}

	public String getPkgBackoutStatus() {
		return pkgBackoutStatus;
	}

	public void setPkgBackoutStatus(String pkgBackoutStatus) {
		this.pkgBackoutStatus = pkgBackoutStatus;
	}

	public String getBackoutTimestamp() {
		return backoutTimestamp;
	}

	public void setBackoutTimestamp(String backoutTimestamp) {
		this.backoutTimestamp = backoutTimestamp;
	}

	public String getBackoutUsrid() {
		return backoutUsrid;
	}

	public void setBackoutUsrid(String backoutUsrid) {
		this.backoutUsrid = backoutUsrid;
	}

	public String getBackinTimestamp() {
		return backinTimestamp;
	}

	public void setBackinTimestamp(String backinTimestamp) {
		this.backinTimestamp = backinTimestamp;
	}

	public String getBackinUsrid() {
		return backinUsrid;
	}

	public void setBackinUsrid(String backinUsrid) {
		this.backinUsrid = backinUsrid;
	}

	public String getCommitTimestamp() {
		return commitTimestamp;
	}

	public void setCommitTimestamp(String commitTimestamp) {
		this.commitTimestamp = commitTimestamp;
	}

	public String getCommitUsrid() {
		return commitUsrid;
	}

	public void setCommitUsrid(String commitUsrid) {
		this.commitUsrid = commitUsrid;
	}

	public String getExternalSaf() {
		return externalSaf;
	}

	public void setExternalSaf(String externalSaf) {
		this.externalSaf = externalSaf;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCvalOpt() {
		return cvalOpt;
	}

	public void setCvalOpt(String cvalOpt) {
		this.cvalOpt = cvalOpt;
	}

	public String getPromRcdExist() {
		return promRcdExist;
	}

	public void setPromRcdExist(String promRcdExist) {
		this.promRcdExist = promRcdExist;
	}

	public String getIntPkgId() {
		return intPkgId;
	}

	public void setIntPkgId(String intPkgId) {
		this.intPkgId = intPkgId;
	}

	public String getPkgVersion() {
		return pkgVersion;
	}

	public void setPkgVersion(String pkgVersion) {
		this.pkgVersion = pkgVersion;
	}

	public String getPromPrevPkgid() {
		return promPrevPkgid;
	}

	public void setPromPrevPkgid(String promPrevPkgid) {
		this.promPrevPkgid = promPrevPkgid;
	}

	public String getPromTgtEnv() {
		return promTgtEnv;
	}

	public void setPromTgtEnv(String promTgtEnv) {
		this.promTgtEnv = promTgtEnv;
	}

	public String getPromTgtStgid() {
		return promTgtStgid;
	}

	public void setPromTgtStgid(String promTgtStgid) {
		this.promTgtStgid = promTgtStgid;
	}

	/**
	 * Kept out of the JSON mapping, so a freshly read entry starts with null here even when the
	 * old copy showed an action as running.
	 */
	@JsonIgnore
	public String getExecStatus() {
		return execStatus;
	}

	/**
	 * The package controller sets its executing message when an action starts and sets null again
	 * when the action ends.
	 */
	@JsonIgnore
	public void setExecStatus(String execStatus) {
		this.execStatus = execStatus;
	}

	/**
	 * PackageList.updatePackageApproverStatus sets it to true for each listed package it finds; a
	 * freshly read entry starts false because the JSON mapping skips this field.
	 */
	@JsonIgnore
	public boolean isApprover() {
		return approver;
	}

	@JsonIgnore
	public void setApprover(boolean approver) {
		this.approver = approver;
	}

	/**
	 * Compares the package id only, so status, timestamps, execStatus and approver are ignored.
	 * For example, an old entry with id "P1" and a re-read entry with id "P1" but a new status are
	 * equal. ProcessingList.remove and contains therefore match either copy. The instanceof test
	 * lets a subclass instance be equal to a plain one with the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PackageViewElement)) {
			return false;
		}
		String otherId = ((PackageViewElement) obj).pkgId;
		// Two entries that both have a null id are equal; an entry with a null id never equals one
		// that has an id.
		return pkgId == null ? otherId == null : pkgId.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Derived from pkgId alone to stay consistent with equals; a null id hashes to 0.
		return pkgId == null ? 0 : pkgId.hashCode();
	}
}
