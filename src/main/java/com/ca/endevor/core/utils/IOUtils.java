package com.ca.endevor.core.utils;

import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Stream and file helpers.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * Copies the stream, left open, into a new temporary file that is deleted when the VM exits.
	 * The prefix starts the file name. Returns null if the file cannot be written; the error is
	 * logged.
	 */
	public static File writeToTempFile(InputStream in, String prefix) {
		try {
			// File.createTempFile needs a prefix of three characters or more.
			File file = File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())), ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
			file.deleteOnExit();
			org.apache.commons.io.FileUtils.copyToFile(in, file);
			return file;
		} catch (IOException e) {
			UIPlugin.logError(e);
			return null;
		}
	}

	/**
	 * @return the whole content of the file, read in the platform charset
	 */
	public static String readFileToString(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset());
	}
}
