package com.ca.endevor.element.actionopts;

/**
 * The retrieve action options: signout, map search and the target of the retrieve, a local
 * path, a data set or a USS path.
 */
public class RetrieveActionOptions extends ActionOption {

	private boolean noSignout = false;
	private boolean search = false;
	private boolean replaceMember = false;
	private boolean trackRemoteFile = false;
	private String localPath = null;
	private String dsn = null;
	private String ussPath = null;

	public boolean isNoSignout() {
		return noSignout;
	}

	public void setNoSignout(boolean noSignout) {
		this.noSignout = noSignout;
	}

	/**
	 * Gives the no signout flag as "yes" or "no" for use in a query.
	 */
	public String getNoSignoutAsQuery() {
		return asQuery(noSignout);
	}

	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}

	/**
	 * Gives the map search flag as "yes" or "no" for use in a query.
	 */
	public String getSearchAsQuery() {
		return asQuery(search);
	}

	public boolean isReplaceMember() {
		return replaceMember;
	}

	public void setReplaceMember(boolean replaceMember) {
		this.replaceMember = replaceMember;
	}

	/**
	 * Gives the replace member flag as "yes" or "no" for use in a query.
	 */
	public String getReplaceMemberAsQuery() {
		return asQuery(replaceMember);
	}

	/**
	 * @return true if the retrieved data set member or USS file is tracked in the project
	 */
	public boolean isTrackRemoteFile() {
		return trackRemoteFile;
	}

	public void setTrackRemoteFile(boolean trackRemoteFile) {
		this.trackRemoteFile = trackRemoteFile;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * @return the target data set, or null
	 */
	public String getDsn() {
		return dsn;
	}

	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	/**
	 * @return the target USS directory, or null
	 */
	public String getUssPath() {
		return ussPath;
	}

	public void setUssPath(String ussPath) {
		this.ussPath = ussPath;
	}
}
