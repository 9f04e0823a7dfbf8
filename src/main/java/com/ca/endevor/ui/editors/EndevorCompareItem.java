package com.ca.endevor.ui.editors;

import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.ui.UIPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

/**
 * Read-only side of a compare: a temporary file holding a level of an element.
 */
class EndevorCompareItem implements ITypedElement, IStreamContentAccessor {

	private final String name;
	private final File file;
	private final BaseElement element;

	/**
	 * @param name the label of the side
	 * @param filePath the path of the file holding the content; may be null
	 * @param element the element the content belongs to
	 */
	EndevorCompareItem(String name, String filePath, BaseElement element) {
		this.name = name;
		this.file = (filePath == null) ? null : new File(filePath);
		this.element = element;
	}

	File getFile() {
		return file;
	}

	BaseElement getElement() {
		return element;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Image getImage() {
		return null;
	}

	/**
	 * The file extension, so the compare picks the viewer of the content type.
	 */
	@Override
	public String getType() {
		String fileName = (file == null) ? "" : file.getName(); //$NON-NLS-1$
		int dot = fileName.lastIndexOf('.');
		return (dot >= 0 && dot < fileName.length() - 1) ? fileName.substring(dot + 1) : TEXT_TYPE;
	}

	@Override
	public InputStream getContents() throws CoreException {
		if (file == null) {
			throw new CoreException(new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, name));
		}
		try {
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new CoreException(new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
