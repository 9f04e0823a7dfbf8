package com.ca.endevor.core.utils;

import com.ca.endevor.ui.UIPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * File helpers for local copies of elements, in the file system and in the workspace.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Checks every line of the file against the source length of its type and marks the lines
	 * that are too long with problem markers. Truncate mode 0 cuts overflow made of blanks only,
	 * mode 1 cuts every overflow, mode 2 cuts nothing. An overflow that is not cut is an error,
	 * or a warning when it holds only blanks.
	 *
	 * @return the hash of the file's content, as rewritten if it was; null if it could not be read
	 */
	public static Integer checkFile(IFile file, int sourceLength, int truncateMode) {
		try {
			file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
			String charset = file.getCharset();
			byte[] raw;
			try (InputStream in = file.getContents(true)) {
				raw = in.readAllBytes();
			}
			String text = new String(raw, charset);
			StringBuilder result = new StringBuilder(text.length());
			boolean changed = false;
			int lineNumber = 0;
			// Each piece is one line with its line end, if any.
			for (String piece : text.split("(?<=\n)")) { //$NON-NLS-1$
				lineNumber++;
				int end = piece.endsWith("\r\n") ? piece.length() - 2 : piece.endsWith("\n") ? piece.length() - 1 : piece.length(); //$NON-NLS-1$ //$NON-NLS-2$
				String line = piece.substring(0, end);
				if (line.length() > sourceLength) {
					boolean blankOverflow = line.substring(sourceLength).isBlank();
					if (truncateMode == 1 || (truncateMode == 0 && blankOverflow)) {
						piece = line.substring(0, sourceLength) + piece.substring(end);
						changed = true;
					} else {
						IMarker marker = file.createMarker(IMarker.PROBLEM);
						marker.setAttribute(IMarker.SEVERITY, blankOverflow ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
						marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
						marker.setAttribute(IMarker.MESSAGE, "Line is longer than the source length of " + sourceLength //$NON-NLS-1$
								+ (blankOverflow ? "; the overflow is blank." : ".")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				result.append(piece);
			}
			if (changed) {
				byte[] bytes = result.toString().getBytes(charset);
				file.setContents(new ByteArrayInputStream(bytes), IResource.FORCE | IResource.KEEP_HISTORY, null);
				return Arrays.hashCode(bytes);
			}
			return Arrays.hashCode(raw);
		} catch (CoreException | IOException e) {
			UIPlugin.logError(e);
		}
		return null;
	}

	/**
	 * Empties the workspace file.
	 */
	public static void clearResource(IFile file, IProgressMonitor monitor) throws CoreException {
		file.setContents(new ByteArrayInputStream(new byte[0]), IResource.FORCE, monitor);
	}

	/**
	 * Copies the file, replacing the target.
	 */
	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes the file.
	 */
	public static void deleteFile(File file) throws IOException {
		Files.delete(file.toPath());
	}

	/**
	 * @return the hash of the file's content; equal contents give equal hashes
	 */
	public static Integer getFileHashCode(File file) throws IOException {
		return Arrays.hashCode(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Returns the workspace file for a file lying in the project folder, and refreshes it so that
	 * the workspace knows its state. The file need not exist.
	 *
	 * @param deep true to refresh the whole project instead of the file alone
	 */
	public static IFile getFileResource(File file, IProject project, boolean deep) throws IOException {
		IFile resource = project.getFile(file.getName());
		try {
			if (deep) {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} else {
				resource.refreshLocal(IResource.DEPTH_ZERO, null);
			}
		} catch (CoreException e) {
			throw new IOException(e);
		}
		return resource;
	}

	/**
	 * Links a file of the file system into the project, as folder/name. The folder is created if
	 * needed. Returns null if the link cannot be made; the error is logged.
	 *
	 * @param replace true to replace a link that already exists
	 */
	public static IFile getFileResourceLink(File target, String name, String folder, IProject project,
			boolean replace) {
		try {
			IFolder linkFolder = project.getFolder(folder);
			if (!linkFolder.exists()) {
				linkFolder.create(IResource.FORCE, true, null);
			}
			IFile link = linkFolder.getFile(name);
			link.createLink(new Path(target.getAbsolutePath()), replace ? IResource.REPLACE : IResource.NONE, null);
			return link;
		} catch (CoreException e) {
			UIPlugin.logError(e);
			return null;
		}
	}

	/**
	 * Deletes the directory and everything in it.
	 */
	public static void recursiveDelete(File dir) {
		org.apache.commons.io.FileUtils.deleteQuietly(dir);
	}

	/**
	 * Moves the source file over the target file.
	 */
	public static void replaceFile(File target, File source) throws IOException {
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes the whole stream to the file, replacing its content. The stream is left open.
	 */
	public static void saveFile(InputStream in, File file) throws IOException {
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Closes the stream; a failure to close is logged.
	 */
	public static void closeStream(InputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			UIPlugin.logError(e);
		}
	}
}
