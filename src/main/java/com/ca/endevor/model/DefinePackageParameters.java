/*
 * Holds the options of one package define as plain fields. Setters store values exactly as given,
 * and getters return them unchanged. Nothing here checks a value or fills a default, except
 * templateSCL, which starts false.
 */
package com.ca.endevor.model;

/**
 * Options of a package define, filled by the define dialog and sent as form fields. The flags are
 * strings ("yes"/"no"); a null or empty value is not sent.
 */
public class DefinePackageParameters {

	private String pkgType;
	private String sharablePkg;
	private String enableBackout;
	private String cpyPkgId;
	private String importDsn;
	private String importMember;
	private String validateSCL;
	private String promPkg;
	/**
	 * The four ew fields keep dates and times as separate strings, and their format is not checked
	 * here.
	 */
	private String ewFromDate;
	private String ewFromTime;
	private String ewToDate;
	private String ewToTime;
	private String description;
	/**
	 * Stored as given; nothing in this class checks that the path exists or is readable.
	 */
	private String sclFilePath;
	private String append2Pkg;
	private String notes;
	/**
	 * True when the SCL file is a template whose content becomes the local SCL of the package.
	 */
	private boolean templateSCL = false;

	public String getPkgType() {
		return pkgType;
	}

	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	/**
	 * Despite the is prefix, this returns the stored string, which may be null, so callers must
	 * compare text rather than test a boolean.
	 */
	public String isSharablePkg() {
		return sharablePkg;
	}

	public void setSharablePkg(String sharablePkg) {
		this.sharablePkg = sharablePkg;
	}

	/**
	 * Same as the other string flags: returns null until set, with no yes or no default.
	 */
	public String isEnableBackout() {
		return enableBackout;
	}

	public void setEnableBackout(String enableBackout) {
		this.enableBackout = enableBackout;
	}

	public String getCpyPkgId() {
		return cpyPkgId;
	}

	public void setCpyPkgId(String cpyPkgId) {
		this.cpyPkgId = cpyPkgId;
	}

	public String getImportDsn() {
		return importDsn;
	}

	public void setImportDsn(String importDsn) {
		this.importDsn = importDsn;
	}

	public String getImportMember() {
		return importMember;
	}

	public void setImportMember(String importMember) {
		this.importMember = importMember;
	}

	/**
	 * Returns the raw string flag, which may be null, empty or any other text the setter was
	 * given.
	 */
	public String isValidateSCL() {
		return validateSCL;
	}

	public void setValidateSCL(String validateSCL) {
		this.validateSCL = validateSCL;
	}

	public String isPromPkg() {
		return promPkg;
	}

	public void setPromPkg(String promPkg) {
		this.promPkg = promPkg;
	}

	public String getEwFromDate() {
		return ewFromDate;
	}

	public void setEwFromDate(String ewFromDate) {
		this.ewFromDate = ewFromDate;
	}

	public String getEwFromTime() {
		return ewFromTime;
	}

	public void setEwFromTime(String ewFromTime) {
		this.ewFromTime = ewFromTime;
	}

	public String getEwToDate() {
		return ewToDate;
	}

	public void setEwToDate(String ewToDate) {
		this.ewToDate = ewToDate;
	}

	public String getEwToTime() {
		return ewToTime;
	}

	public void setEwToTime(String ewToTime) {
		this.ewToTime = ewToTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSclFilePath() {
		return sclFilePath;
	}

	public void setSclFilePath(String sclFilePath) {
		this.sclFilePath = sclFilePath;
	}

	/**
	 * The raw string flag, which is null until set; nothing here ties it to cpyPkgId or the import
	 * fields.
	 */
	public String isAppend2Pkg() {
		return append2Pkg;
	}

	public void setAppend2Pkg(String append2Pkg) {
		this.append2Pkg = append2Pkg;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * The only primitive boolean in the class, so it is never null and reads false until set.
	 */
	public boolean isTemplateSCL() {
		return templateSCL;
	}

	public void setTemplateSCL(boolean templateSCL) {
		this.templateSCL = templateSCL;
	}
}
