package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * TempFileManager - keeps the local files made for elements (edited copies, views, listings,
 * browses) with the element each one belongs to and the state of the file. The edited copies
 * (file type 1) of each project are saved in the project folder, in the file map.
 *
 * File types: 1 edited element, 2 listing, 10 view, 11 history browse, 14 master browse,
 * 20 component browse, 21 component history, 30 member browse.
 */
public class TempFileManager {

	/** File type of the edited element copies, the only type saved in the file map. */
	private static final int EDIT_TYPE = 1;

	private static TempFileManager instance = null;

	/** Entries by file type, then by file. */
	private final Map<Integer, Map<IFile, ListingMapperEntry>> fileMaps = new HashMap<>();

	private TempFileManager() {
	}

	/**
	 * Creates the manager and loads the file maps of the known projects.
	 */
	public static synchronized void init() {
		instance = new TempFileManager();
		for (Iterator<IProject> it = ProjectController.getInstance().getIterator(); it.hasNext();) {
			IProject prj = it.next();
			if (prj instanceof Project) {
				instance.loadProjectFileMap((Project) prj);
			}
		}
	}

	public static synchronized TempFileManager getInstance() {
		if (instance == null) {
			UIPlugin.logWarning(Messages.TempFileManager_NotInitiatedMessage);
			init();
		}
		return instance;
	}

	/**
	 * Saves the file maps of all projects and drops the manager.
	 */
	public void dispose() {
		List<String> projectNames = new ArrayList<>();
		synchronized (this) {
			getMap(EDIT_TYPE).values().forEach(entry -> {
				if (entry.getProjectName() != null && !projectNames.contains(entry.getProjectName())) {
					projectNames.add(entry.getProjectName());
				}
			});
		}
		for (String name : projectNames) {
			IProject prj = ProjectController.getInstance().getProject(name);
			if (prj instanceof Project) {
				serializeProjectFileMap(EDIT_TYPE, (Project) prj);
			}
		}
		synchronized (TempFileManager.class) {
			instance = null;
		}
	}

	/**
	 * @param fileType the file type
	 * @return the file extension used for that file type, without the dot
	 */
	public static String getTypeName(int fileType) {
		switch (fileType) {
		case 2:
			return "lst"; //$NON-NLS-1$
		case 10:
			return "view"; //$NON-NLS-1$
		case 11:
			return "hist"; //$NON-NLS-1$
		case 14:
			return "brw"; //$NON-NLS-1$
		case 20:
			return "cbrw"; //$NON-NLS-1$
		case 21:
			return "chist"; //$NON-NLS-1$
		case 30:
			return "mbrw"; //$NON-NLS-1$
		default:
			return "tmp"; //$NON-NLS-1$
		}
	}

	/**
	 * Links the project's local file of the given name to the element.
	 * @return the file, or null if the project has no file of that name
	 */
	public static IFile linkWithResource(String fileName, Element ele, Project prj) {
		IFile file = getWorkspaceProjectFile(prj, fileName);
		if (file == null || !file.exists()) {
			return null;
		}
		TempFileManager tfm = getInstance();
		synchronized (tfm) {
			ListingMapperEntry entry = tfm.getMap(EDIT_TYPE).get(file);
			if (entry == null) {
				entry = new ListingMapperEntry(file, prj);
				tfm.getMap(EDIT_TYPE).put(file, entry);
			}
			entry.setDetails(ele, prj, false);
			entry.setUnsourced(false);
			entry.updateIfSynchronized();
		}
		return file;
	}

	/**
	 * Gives the local element files of the project folder. Files not known yet are added as
	 * unsourced files, and known files that are gone are dropped.
	 * @return the files, never null
	 */
	public static List<IFile> updateLocalFiles(Project prj) {
		List<IFile> files = new ArrayList<>();
		org.eclipse.core.resources.IProject wsProject = ResourcesPlugin.getWorkspace().getRoot().getProject(prj.getName());
		TempFileManager tfm = getInstance();
		synchronized (tfm) {
			Map<IFile, ListingMapperEntry> map = tfm.getMap(EDIT_TYPE);
			map.entrySet().removeIf(e -> prj.getName().equals(e.getValue().getProjectName()) && !e.getKey().exists());
			if (!wsProject.isOpen()) {
				return files;
			}
			try {
				for (IResource member : wsProject.members()) {
					// the file maps and the project description start with a dot
					if (member instanceof IFile && !member.getName().startsWith(".")) { //$NON-NLS-1$
						IFile file = (IFile) member;
						if (!map.containsKey(file)) {
							map.put(file, new ListingMapperEntry(file, prj));
						}
						files.add(file);
					}
				}
			} catch (CoreException e) {
				UIPlugin.logError(e);
			}
		}
		return files;
	}

	/**
	 * @param file an edited element file, may be null
	 * @return the entry of the file, or null
	 */
	public synchronized ListingMapperEntry getListingMapperEntry(IFile file) {
		return file == null ? null : getMap(EDIT_TYPE).get(file);
	}

	public synchronized ListingMapperEntry getListingMapperEntry(int fileType, BaseElement e, Project p) {
		Map.Entry<IFile, ListingMapperEntry> entry = getHashMapEntry(fileType, e, p);
		return entry == null ? null : entry.getValue();
	}

	/**
	 * @return the file and entry of the element's file of that type in the project, or null
	 */
	public synchronized Map.Entry<IFile, ListingMapperEntry> getHashMapEntry(int fileType, BaseElement e, Project p) {
		for (Map.Entry<IFile, ListingMapperEntry> entry : getMap(fileType).entrySet()) {
			ListingMapperEntry value = entry.getValue();
			if (p.getName().equals(value.getProjectName()) && isSameElement(value.getElement(), e)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @return the element of an edited element file, or null if the file is not one
	 */
	public synchronized BaseElement getEditElement(IFile file) {
		return getElement(EDIT_TYPE, file);
	}

	public synchronized BaseElement getElement(int fileType, IFile file) {
		ListingMapperEntry entry = getMap(fileType).get(file);
		return entry == null ? null : entry.getElement();
	}

	/**
	 * @return the type of the file's element as the connection defines it, or null
	 */
	public Type getEndevorType(int fileType, IFile file) {
		BaseElement ele = getElement(fileType, file);
		return ele == null ? null : ele.getConnection().loadAndGetType(ele.getTypeName(),
				ele.getEnvironment().getName(), ele.getStage().getName(), ele.getSystem().getName());
	}

	public synchronized IFile getFile(int fileType, BaseElement e, Project p) {
		Map.Entry<IFile, ListingMapperEntry> entry = getHashMapEntry(fileType, e, p);
		return entry == null ? null : entry.getKey();
	}

	/**
	 * @return the known file of that name and type in the project, or null
	 */
	public synchronized IFile getFile(int fileType, String fileName, Project p) {
		for (Map.Entry<IFile, ListingMapperEntry> entry : getMap(fileType).entrySet()) {
			if (entry.getKey().getName().equals(fileName) && p.getName().equals(entry.getValue().getProjectName())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * @return the state of the file, empty if the file is not known
	 */
	public synchronized EnumSet<StatusFlag> getFileStatus(int fileType, IFile file) {
		ListingMapperEntry entry = file == null ? null : getMap(fileType).get(file);
		return entry == null ? EnumSet.noneOf(StatusFlag.class) : entry.getFileStatus();
	}

	public synchronized List<IFile> getFilesForProject(int fileType, String projectName) {
		List<IFile> files = new ArrayList<>();
		getMap(fileType).forEach((file, entry) -> {
			if (projectName.equals(entry.getProjectName())) {
				files.add(file);
			}
		});
		return files;
	}

	/**
	 * Registers a file made for the element. An element with no level yet gives an unsourced
	 * file. The file is written to the project folder directly, so the workspace is refreshed to
	 * know it.
	 */
	public void addFile(int fileType, IFile file, BaseElement e, Project p) {
		synchronized (this) {
			ListingMapperEntry entry = new ListingMapperEntry(e, p);
			entry.setUnsourced(e.getVvll() == null);
			getMap(fileType).put(file, entry);
		}
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException ex) {
			UIPlugin.logError(ex);
		}
	}

	public void addFile(int fileType, IFile file, BaseElement e, Project p, String ccid, String comment) {
		addFile(fileType, file, e, p);
		synchronized (this) {
			getMap(fileType).get(file).setCcid(ccid, comment);
		}
	}

	/**
	 * Forgets the file and, if asked, deletes it.
	 */
	public void removeFile(IFile file, boolean deleteResource) {
		synchronized (this) {
			fileMaps.values().forEach(map -> map.remove(file));
		}
		if (deleteResource && file.exists()) {
			try {
				file.delete(true, null);
			} catch (CoreException e) {
				UIPlugin.logError(Messages.bind(Messages.TempFileManager_ResourceDeleteError, file.getName()), e);
			}
		}
	}

	public void removeFile(int fileType, BaseElement e, Project p, boolean deleteResource) {
		IFile file = getFile(fileType, e, p);
		if (file != null) {
			removeFile(file, deleteResource);
		}
	}

	/**
	 * Lists the element again and updates it and the state of its local file.
	 * @return the status of the list, an error if the element no longer exists, or null
	 */
	public EndevorStatus updateElement(Element ele, Project prj, IProgressMonitor monitor) {
		if (ele.getProject() == null) {
			ele.setProject(prj);
		}
		ListElementsJob<Element> listJob = new ListElementsJob<>(ele, new ListElementActionOptions(), true, Element.class);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(listJob, monitor);
		if (listJob.getResult() == null) {
			return null;
		}
		EndevorStatus status = listJob.getEndevorResult();
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			return status;
		}
		Element remote = null;
		for (Element found : listJob.getElemList()) {
			if (isSameElement(found, ele)) {
				remote = found;
			}
		}
		synchronized (this) {
			Map.Entry<IFile, ListingMapperEntry> entry = getHashMapEntry(EDIT_TYPE, ele, prj);
			if (remote == null) {
				if (entry != null && !entry.getValue().isUnsourced()) {
					entry.getValue().setFileStatusFlag(StatusFlag.UNKNOWN);
				}
				return new EndevorStatus(IStatus.ERROR, UIPlugin.PLUGIN_ID,
						Messages.bind(Messages.AddElements_ElementNotExists, ele.getName()));
			}
			if (ele.getBaseVVLL().isEmpty()) { // a new element takes the base the add gave it
				ele.setBaseVVLL(remote.getBaseVVLL());
				ele.setBaseDate(remote.getBaseDate());
			}
			ele.updateFromElement(remote);
			if (entry != null) {
				entry.getValue().setDetails(ele, prj, false);
				entry.getValue().updateIfSynchronized();
			}
		}
		return status;
	}

	/**
	 * Updates the element of an edited element file, also of a new element's file once it is added.
	 * @return the status of the update; a warning if the file has no known element
	 */
	public EndevorStatus updateElement(IFile file, Project prj) {
		ListingMapperEntry entry = getListingMapperEntry(file);
		if (entry == null || !(entry.getElement() instanceof Element)) {
			return new EndevorStatus(IStatus.WARNING, UIPlugin.PLUGIN_ID,
					Messages.bind(Messages.AddElements_MapperEntryNotExists, file.getName()));
		}
		return updateElement((Element) entry.getElement(), prj, null);
	}

	/**
	 * Records the content hash and, when given, the level, level time and unsourced state the
	 * local file now has.
	 */
	public synchronized void setFileDetails(IFile file, Integer hashCode, String vvll, String lastLevelTime,
			Boolean unsourced) {
		ListingMapperEntry entry = getListingMapperEntry(file);
		if (entry == null) {
			return;
		}
		entry.setHashCode(hashCode);
		if (vvll != null) {
			entry.setElementVer(vvll);
			entry.unsetFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
		}
		if (lastLevelTime != null) {
			entry.setLastLevelTime(lastLevelTime);
		}
		if (unsourced != null) {
			entry.setUnsourced(unsourced);
		}
	}

	/**
	 * Records that the local file now holds the current level of the element.
	 */
	public synchronized void setFileDetails(IFile file, Integer hashCode, BaseElement ele, Project prj) {
		ListingMapperEntry entry = getListingMapperEntry(file);
		if (entry == null) {
			return;
		}
		entry.setDetails(ele, prj, true);
		entry.resetFileStatusFlag();
		entry.setHashCode(hashCode);
		entry.setUnsourced(false);
	}

	/**
	 * Marks the file changed when its content hash differs from the recorded one.
	 */
	public synchronized void updateFileStatus(IFile file, Integer hashCode) {
		ListingMapperEntry entry = getListingMapperEntry(file);
		if (entry == null) {
			return;
		}
		if (Objects.equals(hashCode, entry.getHashCode())) {
			entry.unsetFileStatusFlag(StatusFlag.FILE_CHANGED);
		} else {
			entry.setFileStatusFlag(StatusFlag.FILE_CHANGED);
		}
	}

	/**
	 * Saves the project's edited element files to its file map: a count, then the project
	 * relative path, element name, type name and entry of each file.
	 */
	public void serializeProjectFileMap(int fileType, Project prj) {
		String mapPath = getMapPath(prj);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mapPath))) {
			synchronized (this) {
				Map<IFile, ListingMapperEntry> projectEntries = new HashMap<>();
				getMap(fileType).forEach((file, entry) -> {
					if (prj.getName().equals(entry.getProjectName())) {
						projectEntries.put(file, entry);
					}
				});
				out.writeInt(projectEntries.size());
				for (Map.Entry<IFile, ListingMapperEntry> entry : projectEntries.entrySet()) {
					BaseElement ele = entry.getValue().getElement();
					out.writeObject(entry.getKey().getProjectRelativePath().toString());
					out.writeObject(ele == null ? null : ele.getName());
					out.writeObject(ele == null ? null : ele.getTypeName());
					out.writeObject(entry.getValue());
				}
			}
		} catch (IOException e) {
			UIPlugin.logError(Messages.bind(Messages.TempFileManager_MapNotOpenError, mapPath, e.getMessage()));
		}
	}

	/**
	 * Adds an element from a local file.
	 */
	public EndevorStatus addToEndevorFromLocal(Project prj, IFile file, Integer hashCode, AddActionOptions options,
			IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.setTaskName(Messages.bind(Messages.TempFileManager_AddingElement, options.getElementName()));
		}
		return prj.addElementFromLocal(file, hashCode, options, monitor);
	}

	/**
	 * Adds an element from a data set or USS file.
	 */
	public EndevorStatus addToEndevorFromMF(Project prj, Element ele, AddActionOptions options, IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.setTaskName(Messages.bind(Messages.TempFileManager_AddingElement, options.getElementName()));
		}
		return prj.addElementFromMF(options, ele, prj);
	}

	/**
	 * Reads the project's file map. The elements are made again from the stored names at the
	 * project location and entry stage.
	 */
	private void loadProjectFileMap(Project prj) {
		String mapPath = getMapPath(prj);
		org.eclipse.core.resources.IProject wsProject = ResourcesPlugin.getWorkspace().getRoot().getProject(prj.getName());
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mapPath))) {
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				IFile file = wsProject.getFile((String) in.readObject());
				String elementName = (String) in.readObject();
				String typeName = (String) in.readObject();
				ListingMapperEntry entry = (ListingMapperEntry) in.readObject();
				if (file.getLocation() == null || !file.getLocation().toFile().exists()) {
					continue;
				}
				if (elementName != null) {
					Element ele = new Element(elementName, typeName, getEntryLocation(prj), prj.getConnectionObject());
					ele.setProject(prj);
					ele.setVvll(entry.getElementVer());
					ele.setElmLastLLDate(entry.getLastLevelTime());
					ele.setBaseVVLL(entry.getBaseVVLL());
					ele.setBaseDate(entry.getBaseDate());
					entry.setDetails(ele, prj, false);
				} else {
					entry.setDetails(file, prj);
				}
				getMap(EDIT_TYPE).put(file, entry);
			}
		} catch (FileNotFoundException e) {
			// no file map yet
		} catch (IOException e) {
			UIPlugin.logError(Messages.bind(Messages.TempFileManager_MapNotOpenError, mapPath, e.getMessage()));
		} catch (ClassNotFoundException | ClassCastException e) {
			UIPlugin.logError(Messages.bind(Messages.TempFileManager_MapBadObjectsError, mapPath, e.getMessage()));
		}
	}

	/**
	 * The project location at its entry stage.
	 */
	private static LocationDescriptor getEntryLocation(Project prj) {
		Stage stage = null;
		Connection conn = prj.getConnectionObject();
		try {
			if (conn != null) {
				stage = conn.findStage(prj.getEnvironmentName(), prj.getEntryStageAsInt());
			}
		} catch (NumberFormatException e) {
			// no entry stage known
		}
		return new LocationDescriptor(prj.getEnvironment(), prj.getSystem(), prj.getSubsystem(), stage);
	}

	private static String getMapPath(Project prj) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return root.getLocation().toPortableString() + File.separator + prj.getName() + File.separator
				+ UIPlugin.ENDEVOR_FILE_MAP;
	}

	private static IFile getWorkspaceProjectFile(Project prj, String fileName) {
		org.eclipse.core.resources.IProject wsProject = ResourcesPlugin.getWorkspace().getRoot().getProject(prj.getName());
		return wsProject.exists() ? wsProject.getFile(fileName) : null;
	}

	private Map<IFile, ListingMapperEntry> getMap(int fileType) {
		return fileMaps.computeIfAbsent(fileType, t -> new HashMap<>());
	}

	/**
	 * Elements are the same when name and type name match.
	 */
	private static boolean isSameElement(BaseElement a, BaseElement b) {
		return a != null && b != null && Objects.equals(a.getName(), b.getName())
				&& Objects.equals(a.getTypeName(), b.getTypeName());
	}
}
