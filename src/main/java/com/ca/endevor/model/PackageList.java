package com.ca.endevor.model;

import com.ca.endevor.model.scl.ISCL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * The packages of one connection, and their local SCL files in the connection's package folder.
 * A local SCL file is named after its package.
 */
public class PackageList {

	private final Connection owner;
	private ArrayList<PackageViewElement> packages = new ArrayList<>();

	public PackageList(Connection owner) {
		this.owner = owner;
	}

	/**
	 * @return the live list of packages
	 */
	public ArrayList<PackageViewElement> getPackages() {
		return packages;
	}

	public void setPackages(ArrayList<PackageViewElement> packages) {
		this.packages = packages;
	}

	/**
	 * @return the index of the package, -1 if absent
	 */
	public int findPackage(String pkgId) {
		if (pkgId == null || pkgId.isEmpty()) {
			return -1;
		}
		for (int i = 0; i < packages.size(); i++) {
			if (pkgId.equals(packages.get(i).getPkgId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the package, or null if absent
	 */
	public PackageViewElement getElement(String pkgId) {
		int index = findPackage(pkgId);
		return index == -1 ? null : packages.get(index);
	}

	/**
	 * Removes the package from the list.
	 */
	public void deletePackage(String pkgId) throws CoreException {
		int index = findPackage(pkgId);
		if (index != -1) {
			packages.remove(index);
		}
	}

	/**
	 * Deletes the local SCL file of the package, if there is one.
	 */
	public void deleteLocalSCL(String pkgId) throws CoreException {
		IFile file = getSCLFile(pkgId);
		if (file.exists()) {
			file.delete(true, null);
		}
	}

	/**
	 * @return the local SCL file of that name in the connection's package folder
	 */
	public IFile getSCLFile(String fileName) {
		return owner.getPackagePath().getFile(fileName);
	}

	/**
	 * Marks the listed packages as waiting for the approval of the connection's user. The others
	 * keep their mark.
	 */
	public void updatePackageApproverStatus(ArrayList<PackageViewElement> forApproval) {
		for (PackageViewElement pve : forApproval) {
			PackageViewElement known = getElement(pve.getPkgId());
			if (known != null) {
				known.setApprover(true);
			}
		}
	}

	/**
	 * Writes the SCL statement to the local SCL file of the package, after its content or in
	 * place of it.
	 */
	public void writeToPackage(String pkgId, ISCL scl, boolean append) throws IOException {
		IFile file = getSCLFile(pkgId);
		String text = scl.generateSCLStatement() + System.lineSeparator();
		try (InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))) {
			if (!file.exists()) {
				file.create(in, true, null);
			} else if (append) {
				file.appendContents(in, true, false, null);
			} else {
				file.setContents(in, true, false, null);
			}
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
