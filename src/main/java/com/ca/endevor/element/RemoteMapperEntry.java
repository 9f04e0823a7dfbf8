package com.ca.endevor.element;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;

import java.io.Serializable;
import java.util.Objects;

/**
 * RemoteMapperEntry - links a tracked remote file (data set member, sequential data set or USS
 * file) with the element it was retrieved from.
 */
public class RemoteMapperEntry implements Serializable {

	private static final long serialVersionUID = 4216083302614537183L;

	private String elementName;
	private String typeName;
	private String procGroupName;
	/**
	 * Directory and project are not serialized; the project sets them again on load.
	 */
	private transient ESEDirectory eseDirectory;
	private transient Project project;

	public RemoteMapperEntry(String elementName, String typeName, String procGroupName, ESEDirectory dir,
			Project project) {
		this.elementName = elementName;
		this.typeName = typeName;
		this.procGroupName = procGroupName;
		this.eseDirectory = dir;
		this.project = project;
	}

	/**
	 * @return true if the remote file is a USS file
	 */
	public boolean isTargetUSS() {
		return eseDirectory instanceof ESEUSSPath;
	}

	/**
	 * @return true if the remote file is a data set or a member
	 */
	public boolean isTargetDsn() {
		return eseDirectory instanceof ESEDsname;
	}

	public String getElementName() {
		return elementName;
	}

	public String getTypeName() {
		return typeName;
	}

	public ESEDirectory getEseDirectory() {
		return eseDirectory;
	}

	public void setEseDirectory(ESEDirectory eseDirectory) {
		this.eseDirectory = eseDirectory;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * Data set or USS path, and member or file name, of the remote file.
	 */
	private String getLocationKey() {
		if (eseDirectory instanceof ESEDsname) {
			return ((ESEDsname) eseDirectory).getDsname() + "(" + eseDirectory.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (eseDirectory instanceof ESEUSSPath) {
			return ((ESEUSSPath) eseDirectory).getPath() + "/" + eseDirectory.getName(); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Entries are equal when they map the same element and type to the same remote file.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RemoteMapperEntry)) {
			return false;
		}
		RemoteMapperEntry other = (RemoteMapperEntry) obj;
		return Objects.equals(elementName, other.elementName) && Objects.equals(typeName, other.typeName)
				&& Objects.equals(getLocationKey(), other.getLocationKey());
	}

	@Override
	public int hashCode() {
		return Objects.hash(elementName, typeName, getLocationKey());
	}
}
