/*
 * Models one project bound to a repository connection, a location (environment, system, subsystem)
 * and an entry stage, and caches what has been fetched for it. fetchMapElements loads the map list
 * through RepositoryController and derives projectElements from it. The derived list is either
 * filtered to the project location or is the very same list when the location filter flag is set.
 * fetchEntryStageNodes then rebuilds the children of pNode from projectElements, the linked local
 * files and the remoteFiles map, so the lists must be fetched first. The add methods run a
 * blocking AddElementJob, then update TempFileManager and the cached lists. Settings marked
 * @SaveToMemento go through an IMemento by reflection, and remoteFiles is serialized to a
 * .remotefilemap file in the workspace project folder.
 */
package com.ca.endevor.model;

import com.ca.endevor.annotations.SaveToMemento;
import com.ca.endevor.core.IStorableInMemento;
import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.element.GetACMComponentInfo;
import com.ca.endevor.element.ListingMapperEntry;
import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.AddElementJob;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.model.ui.AbstractRemoteProjectTreeNode;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.EndevorTreeNode;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.RemoteFileTreeNode;
import com.ca.endevor.model.ui.RemoteProjectDsnTreeNode;
import com.ca.endevor.model.ui.RemoteProjectTreeNode;
import com.ca.endevor.model.ui.RemoteProjectUssTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import jakarta.ws.rs.core.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

public class Project extends BaseProject implements IProject, IStorableInMemento {
	/**
	 * Values returned by getProjectType; DEFAULT covers every project that is neither kind of
	 * search.
	 */
	public static final int DEFAULT = 0;
	public static final int REPOSITORY_SEARCH = 1;
	public static final int PROJECT_SEARCH = 2;

	/**
	 * Full map list from the repository; null means not fetched yet (see clearCache), while an
	 * empty list means fetched with nothing found.
	 */
	private LinkedList<Element> mapElements = new LinkedList<>();
	/**
	 * Elements at the project location, or the same list object as mapElements when
	 * isProjctLocnFilter is true, so edits to one then show in the other.
	 */
	private LinkedList<Element> projectElements = new LinkedList<>();
	/**
	 * Remote data sets and USS files attached to the project, keyed by directory; add, remove and
	 * serialize all lock on this map.
	 */
	private Map<ESEDirectory, RemoteMapperEntry> remoteFiles = new HashMap<>();
	private ProjectTreeNode pNode = null;
	/**
	 * Stage 1 and stage 2 nodes from createLocationNodes, indexed by sequence number minus one;
	 * null until fetchEntryStageNodes runs.
	 */
	private List<StageTreeNode> stgs = null;
	private ProjectSearchInfo searchInfo;
	@SaveToMemento
	private Boolean current = false;
	private String originalSearchProjectName = ""; //$NON-NLS-1$

	@SaveToMemento
	protected String description = null;
	@SaveToMemento
	protected Connection connection = null;
	@SaveToMemento
	protected String contextPackage = ""; //$NON-NLS-1$
	@SaveToMemento
	protected String entryStage;
	@SaveToMemento
	protected String acmMediumThreshold;
	@SaveToMemento
	protected String acmHighThreshold;

	@SaveToMemento
	protected LocationDescriptor impactAnalysisLocation;

	// for FULL MAP
	private LinkedList<LocationDescriptor> mappedLocations = new LinkedList<>();

	/**
	 * Defaults used by the constructor, stored in the string threshold fields as "5" and "20".
	 */
	public static final int ACM_MEDIUM_THRESHOLD = 5;
	public static final int ACM_HIGH_THRESHOLD = 20;

	/**
	 * Leaves entryStage null, so getEntryStageAsInt throws NumberFormatException until a stage is
	 * set, and creates the tree node and search info that later calls rely on.
	 */
	public Project() {
		super();
		entryStage = null;
		acmMediumThreshold = Integer.toString(ACM_MEDIUM_THRESHOLD);
		acmHighThreshold = Integer.toString(ACM_HIGH_THRESHOLD);
		if (pNode == null) {
			pNode = new ProjectTreeNode(this);
		}
		searchInfo = new ProjectSearchInfo(this);
	}

	/**
	 * The repository search check comes first, so a project that also counts as a search project
	 * still reports REPOSITORY_SEARCH.
	 */
	public int getProjectType() {
		if (searchInfo.isSearchRepository()) {
			return REPOSITORY_SEARCH;
		}
		if (isSearchProject()) {
			return PROJECT_SEARCH;
		}
		return DEFAULT;

	}

	/**
	 * Builds the map path from the connection's mapped locations in their given order. The first
	 * accepted entry must be at the project location and at the entry stage; after that an entry
	 * is taken only if isNextLocationAfter holds for the last one taken. With entry stage "1" and
	 * locations [other, own@1, own@2], and own@2 next after own@1, the result is [own@1, own@2].
	 * If nothing matches, the list stays empty and getEndOfMap returns null.
	 */
	public void constructMap() {
		mappedLocations = new LinkedList<LocationDescriptor>();
		LocationDescriptor currentLoc = null;
		for (LocationDescriptor mappedLoc : connection.getMappedLocations()) {
			if (currentLoc == null) {
				// Strict check on the first value
				if (mappedLoc.isSameLocation(this.locationDescriptor,
						true, true, true, false)
						&& mappedLoc.getStage().getSequenceNumberAsString()
								.equals(entryStage)) {
					currentLoc = mappedLoc;
					mappedLocations.add(currentLoc);
				}
			} else {
				if (mappedLoc.isNextLocationAfter(currentLoc)) {
					currentLoc = mappedLoc;
					mappedLocations.add(currentLoc);
				}
			}
		}
		// Only a missing value is defaulted, so an impact analysis location already set is kept
		// across rebuilds.
		if (impactAnalysisLocation == null) {
			impactAnalysisLocation = getEndOfMap();
		}
	}

	/**
	 * Processor groups are cached on the System entity, so the repository is queried once until
	 * that flag is reset.
	 */
	public void prefetchProcessorGroups() {
		if (getLocationDescriptor().getSystem().areProcGroupsLoaded()) {
			return;
		}
		List<ProcessorGroup> groups = RepositoryController.getInstance()
				.getProcGroups(this);
		getLocationDescriptor().getSystem().setProcessorGroups(groups);
	}

	/**
	 * @return the description
	 */
	@Override
	public String getDescription() {
		// Replaces null with an empty string once, so callers of this getter never see null.
		if (description == null) {
			description = new String(""); //$NON-NLS-1$
		}
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getConnection() {
		// An unbound project reports an empty connection name, which isSameProject also compares.
		if (connection == null) {
			return ""; //$NON-NLS-1$
		}
		return connection.getConnectionName();
	}

	@Override
	public void setConnection(String connection) {
		// A null name leaves the current connection unchanged; otherwise the name is resolved
		// through RepositoryController.
		if (connection == null) {
			return;
		}
		this.connection = RepositoryController.getInstance().getConnection(
				connection);
	}

	@Override
	public Connection getConnectionObject() {
		return connection;
	}

	public void setConnectionObject(Connection conn) {
		connection = conn;
	}

	public String getCurrentFlag() {
		String result = "false";
		if (current) {
			result = "true";
		}
		return result;
	}

	/**
	 * Any value other than "true" (case ignored) clears the flag; the argument must not be null,
	 * since equalsIgnoreCase is called on it.
	 */
	public void setCurrentFlag(String currentFlag) {
		if (currentFlag.equalsIgnoreCase("true")) {
			this.current = true;
		} else {
			this.current = false;
		}

	}

	@Override
	public String getContextPackage() {
		return contextPackage;
	}

	@Override
	public void setContextPackage(String pContextPackage) {
		// The field changes at once, while listeners are told later on the display thread through
		// asyncExec; the final copy is what the runnable captures.
		contextPackage = pContextPackage;
		final String tempContextPackage = pContextPackage;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				pcs.firePropertyChange("contextPackage", null, tempContextPackage); //$NON-NLS-1$
			}
		});
	}

	public String getEntryStage() {
		return entryStage;
	}

	/**
	 * Parses entryStage, for example "2" gives 2; null or non-numeric text throws
	 * NumberFormatException.
	 */
	public int getEntryStageAsInt() throws NumberFormatException {
		return Integer.parseInt(entryStage);
	}

	public void setEntryStage(String entryStage) {
		this.entryStage = entryStage;
	}

	public String getAcmMediumThreshold() {
		return acmMediumThreshold;
	}

	public void setAcmMediumThreshold(String acmMediumThreshold) {
		this.acmMediumThreshold = acmMediumThreshold;
	}

	public String getAcmHighThreshold() {
		return acmHighThreshold;
	}

	public void setAcmHighThreshold(String acmHighThreshold) {
		this.acmHighThreshold = acmHighThreshold;
	}

	public LocationDescriptor getImpactAnalysisLocation() {
		return impactAnalysisLocation;
	}

	public void setImpactAnalysisLocation(
			LocationDescriptor impactAnalysisLocation) {
		this.impactAnalysisLocation = impactAnalysisLocation;
	}

	@Override
	public boolean isCurrent() {
		return current;
	}

	@Override
	public void isCurrent(boolean parCurrent) {
		current = parCurrent;

	}

	/**
	 * Projects match on name plus connection name, so two projects without a connection match on
	 * name alone.
	 */
	public boolean isSameProject(Project project) {
		if (project == null || !name.equals(project.getName())) {
			return false;
		}
		if (!this.getConnection().equals(project.getConnection())) {
			return false;
		}
		return true;
	}

	/**
	 * Function used to get IProject object from.
	 * 
	 * @return IProject
	 */
	public org.eclipse.core.resources.IProject getIProject() {
		// Returns the workspace project handle with the same name; the handle may refer to a
		// project that does not exist.
		return UIPlugin.getWorkspace().getRoot().getProject(getName());
	}

	/**
	 * This function be called to find the IFile in the project based on
	 * file name.
	 * 
	 * @param name:String
	 *            : Name of the file that needs to be searched.
	 * @return IFile: The file resource is returned if file is found else null
	 *         is returned.
	 */
	public IFile findFileResource(final String name) {
		// Looks only at direct members of the project, not subfolders; a CoreException, such as
		// from a closed or missing project, ends in null.
		try {
			for (final IResource resource : getIProject()
					.members()) {
				if (resource instanceof IFile) {
					final IFile file = (IFile) resource;
					if (file.getName().equals(name)) {
						return file;
					}
				}
			}
		} catch (final CoreException e) {
		}
		return null;
	}

	/**
	 * Rebuilds the project location with the entry stage looked up in the connection; a
	 * non-numeric or null entryStage leaves the stage null.
	 */
	public LocationDescriptor getLocationWithEntryStage() {
		Environment env = locationDescriptor.getEnvironment();
		com.ca.endevor.model.entities.System sys = locationDescriptor.getSystem();
		SubSystem subSys = locationDescriptor.getSubsystem();
		Stage stage = null;
		try {
			stage = connection.findStage(env.getName(), getEntryStageAsInt());
		} catch (NumberFormatException nfe) {
			// do nothing, keep null
		}
		return new LocationDescriptor(env, sys, subSys, stage);
	}

	public ProjectSearchInfo getSearchInfo() {
		return searchInfo;
	}

	/**
	 * used to get the boolean value of project tree node and map list.
	 */
	public final boolean isActive() {
		// An unfetched map counts as inactive; otherwise the project is active if its tree has
		// children or its map has any element.
		if (pNode == null || fetchMapElementsList() == null) {
			return false;
		}
		if (pNode.hasChildren() || fetchMapElementsList().size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function used to clear Path and Map caches.
	 */
	public void clearCache() {
		// Nulling both lists marks them as not fetched, so the next fetchMapElements reloads;
		// until then projectElements is null.
		mapElements = null;
		projectElements = null;
	}

	@Override
	public LinkedList<Element> fetchMapElements(boolean forceRefresh) {
		// The repository is hit only when the map was cleared or a refresh is forced; otherwise
		// the cached list is returned.
		boolean nosearch = isProjctLocnFilter();
		if (mapElements == null || forceRefresh) {
			mapElements = RepositoryController.getInstance().getMapElements(
					this);
			// A null result, or a list whose first entry is null, is treated as a failed fetch and
			// replaced with empty lists.
			if (mapElements == null
					|| (mapElements.size() > 0 && mapElements.getFirst() == null)) {
				mapElements = new LinkedList<>();
				if (nosearch) {
					projectElements = mapElements;
				} else {
					projectElements = new LinkedList<>();
				}
			}
			// cleanup of tasks list
			synchronized (processingElements) {
				LinkedList<IProcessIndicationElement> newProcessingElements = new LinkedList<>();
				processingElements.forEach(pe -> {
					for (Element mapEle : mapElements) {
						if (mapEle.isSameEndevorEntity(pe)) {
							newProcessingElements.add(mapEle);
						}
					}
				});
				processingElements.clear();
				processingElements.addAll(newProcessingElements);
			}
			// Without the location filter, projectElements keeps only map elements at the project
			// location; with it, both fields share one list.
			if (!nosearch) {
				projectElements = new LinkedList<>();
				for (Element element : mapElements) {
					if (locationDescriptor.isSameLocation(
							element.getLocation(),
							true, true, true, false)) {
						projectElements.add(element);

					}
				}
			} else {
				projectElements = mapElements;
			}
		}
		final Project p = this;
		// The "map" event is fired even when nothing was reloaded, so views redraw from the cached
		// list.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				pcs.firePropertyChange("map", null, p); //$NON-NLS-1$
			}
		});
		return mapElements;
	}

	/**
	 * Function used to get the type definition.
	 * 
	 * @param String
	 *            : typeName
	 * @return Type : the type, or null if it is unknown
	 */
	public final Type getType(String typeName, String stageNum,
			int messageSeverity) {
		// A null or empty stage falls back to the entry stage. Severities 1 to 3 log the unknown
		// type, and any other value, such as 0, returns null silently.
		Connection conn = connection;
		if (stageNum == null || stageNum.isEmpty()) {
			stageNum = entryStage;
		}
		Type type = conn.loadAndGetType(typeName, getEnvironmentName(),
				stageNum, getSystemName());
		if (type == null) {
			String message = Messages.bind(
					Messages.Project_UnknownType, conn.getConnectionName(),
					typeName);
			if (messageSeverity == 1) {
				UIPlugin.logError(new IllegalArgumentException(message));
			}
			if (messageSeverity == 2) {
				UIPlugin.logError(new IllegalArgumentException(message));
			}
			if (messageSeverity == 3) {
				UIPlugin.logError(new IllegalArgumentException(message));
			}
			return null;
		}
		return type;
	}

	/**
	 * Uses the entry stage and logs when the type is unknown.
	 */
	public final Type getType(String typeName) {
		return getType(typeName, null, 3);
	}

	/**
	 * Looks up quietly with severity 0, so the type must be known: a null result has getExtension
	 * called on it.
	 */
	public final String getTypeExtension(String typeName, String stageNum) {
		Type type = getType(typeName, stageNum, 0);
		return type.getExtension();
	}

	/**
	 * function used to find Element in project.
	 * 
	 * @param String
	 *            : name
	 * @param String
	 *            : type
	 * @return Element : return found element in project
	 **/
	public final Element findElementInProject(String searchName, String searchType) {
		// Searches projectElements by name and type at the entry stage, so copies at other stages
		// are not returned.
		int index = EndevorUtils.getIndexOfElementInList(searchName, searchType, entryStage, 
				projectElements, false);
		if (index == -1) {
			return null;
		}
		return projectElements.get(index);
	}

	/**
	 * function used to find Element in map.
	 * 
	 * @param Element
	 *            : searchEle
	 * @param boolean : searchMap
	 *            
	 * @return Element : return found element in Map
	 */
	public final Element findElementInMap(final BaseElement searchEle, final boolean searchMap) {
		// Returns the cached instance, not the argument, which lets callers change or remove the
		// stored object.
		int index = EndevorUtils.getIndexOfElementInList(searchEle, mapElements, searchMap);
		if (index == -1) {
			return null;
		}
		return mapElements.get(index);
	}
	
	/**
	 * Matches name and type at an explicit location rather than at the entry stage.
	 */
	public final Element findElementInMap(final String searchName, final String searchType, 
				final LocationDescriptor location) {
		int index = EndevorUtils.getIndexOfElementInList(searchName, searchType, location, mapElements);
		if (index == -1) {
			return null;
		}
		return mapElements.get(index);
	}

	/**
	 * The project list changes only for elements at the project location. An existing entry is
	 * replaced when update is false, and merged with updateFromElement when update is true, so
	 * references to the old object stay valid.
	 */
	public void addElementToList(Element ele, boolean update) {
		if (getLocationDescriptor().isSameProjectLocation(ele.getLocation())) {
			int i = EndevorUtils.getIndexOfElementInList(ele, projectElements, false);
			if (i == -1) {
				projectElements.add(ele);
			} else {
				if (!update) {
					projectElements.set(i, ele);
				} else {
					projectElements.get(i).updateFromElement(ele);
				}
			}
		}
		boolean nosearch = isProjctLocnFilter();
		// With the location filter both lists are one object, so the map step is skipped to avoid
		// adding the element twice.
		if (!nosearch) {
			int imap = EndevorUtils.getIndexOfElementInList(ele, mapElements, false);
			if (imap == -1) {
				// an add puts it at the entry stage, down the map from its other copies
				int first = EndevorUtils.getIndexOfElementInList(ele, mapElements, true);
				mapElements.add(first == -1 ? mapElements.size() : first, ele);
			} else {
				if (!update) {
					mapElements.set(imap, ele);
				} else {
					mapElements.get(imap).updateFromElement(ele);
				}
			}
		}
	}

	/**
	 * Removes the stored instance found by findElementInMap rather than the argument, so an equal
	 * but distinct object still clears the cached one from both lists.
	 */
	public void removeElementFromList(Element ele, boolean doRefresh) {
		Element foundEle = findElementInMap(ele, false);
		projectElements.remove(foundEle);
		mapElements.remove(foundEle);
		if (doRefresh) {
			refreshElementsInViews();
		}
	}

	public void addRemoteFile(ESEDirectory remoteFile,
			RemoteMapperEntry remoteEntry) {
		synchronized (remoteFiles) {
			remoteFiles.put(remoteFile, remoteEntry);
		}
	}

	public void removeRemoteFile(ESEDirectory remoteFile) {
		synchronized (remoteFiles) {
			remoteFiles.remove(remoteFile);
		}
	}

	/**
	 * Builds the chain system, subsystem, environment, then stage 1 and stage 2 under pNode. The
	 * node returned by setChild is kept and used as the parent for the next level, so further
	 * nodes attach to the node held in the tree. Index 0 of the result is stage 1 and index 1 is
	 * stage 2.
	 */
	private List<StageTreeNode> createLocationNodes() {
		List<StageTreeNode> stgsList = new ArrayList<StageTreeNode>(2);
		SystemTreeNode sys = new SystemTreeNode(new LocationDescriptor(
				getEnvironment(), getSystem(), null, null));
		sys = (SystemTreeNode) pNode.setChild(sys);
		SubSystemTreeNode sub = new SubSystemTreeNode(new LocationDescriptor(
				getEnvironment(), getSystem(), getSubsystem(), null));
		sub = (SubSystemTreeNode) sys.setChild(sub);
		EnvironmentTreeNode env = new EnvironmentTreeNode(
				new LocationDescriptor(getEnvironment(), null, null, null));
		env = (EnvironmentTreeNode) sub.setChild(env);
		Stage stage1Model = connection.findStage(getEnvironment().getName(), 1);
		Stage stage2Model = connection.findStage(getEnvironment().getName(), 2);
		StageTreeNode stg1 = new StageTreeNode(new LocationDescriptor(
				getEnvironment(), getSystem(), getSubsystem(), stage1Model));
		stg1.resetChildren();
		stg1 = (StageTreeNode) env.setChild(stg1);
		stgsList.add(stg1);
		StageTreeNode stg2 = new StageTreeNode(new LocationDescriptor(
				getEnvironment(), getSystem(), getSubsystem(), stage2Model));
		stg2.resetChildren();
		stg2 = (StageTreeNode) env.setChild(stg2);
		stgsList.add(stg2);
		return stgsList;
	}

	@Override
	public void fetchEntryStageNodes() {
		// Without the connection's inventory the stages are unknown, and stage nodes without a
		// stage would stay in the tree and break every later build of it.
		if (connection.isEmpty()) {
			return;
		}
		// refresh and refreshFinished bracket the rebuild of the tree below pNode.
		pNode.refresh();
		ElementTreeNode element = null;
		StageTreeNode element_stg = null;
		// element nodes by their linked local file, used to connect the
		// LocalElementTreeNodes with the element nodes
		final Map<IFile, ElementTreeNode> fileNodeMap = new HashMap<>();
		// Reads projectElements, so fetchMapElements must have filled it before this call.
		LinkedList<Element> list = projectElements;
		stgs = createLocationNodes();
		for (int i = 0; i < list.size(); i++) {
			Element ele = list.get(i);
			// The stage node is chosen by sequence number minus one: stage 1 maps to index 0,
			// stage 2 to index 1, and only those two stages have nodes.
			element_stg = stgs.get(ele.getStage().getSequenceNumber() - 1);
			ele.setProject(this);
			// The out-of-sync check needs a map separate from projectElements, so it is skipped
			// under the location filter.
			if (!isProjctLocnFilter()) {
				ele.refreshOutOfSyncElement(mapElements);
			}
			Type type = connection.loadAndGetType(ele.getType().getName(), 
					ele.getEnvironment().getName(), 
					ele.getStage().getName(), 
					ele.getSystem().getName());
			String suffix;
			// The local file name uses the type's file extension, else the type name: PROG1 of a
			// type with extension "cbl" becomes "PROG1.cbl", and without an extension
			// "PROG1.COBOL" for type COBOL.
			if (type != null && type.getBean().getFileExt() != null && !type.getBean().getFileExt().isEmpty()) {
				suffix = type.getBean().getFileExt();
			} else {
				suffix  = ele.getType().getName();
			}
			final String elementName = new String(ele.getName() + "." + suffix); //$NON-NLS-1$
			element = new ElementTreeNode(ele);
			element = (ElementTreeNode) element_stg.setChild(element);
			element.setElement(ele);
			// Only entry-stage elements get a linked local file; fileNodeMap records it so the
			// local nodes below can point back to this element node.
			if (ele.getStage().getSequenceNumberAsString().equals(entryStage)) {
				IFile localFile = TempFileManager.linkWithResource(elementName,
						ele, this);
				element.setLocalFile(localFile);
				fileNodeMap.put(localFile, element);
			}
		}
		List<IFile> localElementList = TempFileManager.updateLocalFiles(this);
		LocalProjectTreeNode localNode = (LocalProjectTreeNode) pNode
				.setChild(new LocalProjectTreeNode());
		if (localElementList.size() > 0) {
			for (IFile localFile : localElementList) {
				final ListingMapperEntry localEntry = TempFileManager
						.getInstance().getListingMapperEntry(localFile);
				// A local file whose element is still in the project is marked sourced; otherwise
				// it is marked unsourced, and a file with no element gets its details from the
				// file itself.
				if (localEntry != null) {
					Element foundEle = null;
					if (localEntry.getElement() != null) {
						foundEle = findElementInProject(localEntry.getElement()
								.getName(), localEntry.getElement()
								.getTypeName());
					}
					if (foundEle != null) {
						localEntry.setDetails(foundEle, null, false);
						localEntry.setUnsourced(false);
					} else {
						if (localEntry.getElement() == null) {
							localEntry.setDetails(localFile, this);
						}
						localEntry.resetFileStatusFlag();
						localEntry.setUnsourced(true);
					}
				}
				LocalElementTreeNode localElement = new LocalElementTreeNode(
						localFile);
				localElement = (LocalElementTreeNode) localNode
						.setChild(localElement);
				localElement.setLocalFile(localFile);
				// Files not linked in this pass get a null element node.
				localElement.setElementNode(fileNodeMap.get(localFile));
			}
		}
		
		RemoteProjectTreeNode remoteFilesNode = (RemoteProjectTreeNode)pNode.setChild(new RemoteProjectTreeNode());
		remoteFilesNode.setProject(this);
		final Map<String, EndevorTreeNode> remoteNodeMap = new HashMap<String, EndevorTreeNode>();
		// Remote entries are grouped under one node per USS path or data set name, collected in
		// remoteNodeMap before anything is attached to the tree.
		remoteFiles.values().stream().forEach(remoteFile -> {
			RemoteFileTreeNode remoteFileNode = null;
			if (remoteFile.isTargetUSS()) {
				ESEUSSPath eseUssPath = (ESEUSSPath) remoteFile.getEseDirectory();
				RemoteProjectUssTreeNode remoteUSSNode = (RemoteProjectUssTreeNode) remoteNodeMap.get(eseUssPath.getPath());
				if (remoteUSSNode == null) {
					remoteUSSNode = new RemoteProjectUssTreeNode(eseUssPath.getPath());
					remoteNodeMap.put(eseUssPath.getPath(), remoteUSSNode);
				}
				remoteFileNode = (RemoteFileTreeNode) remoteUSSNode.setChild(new RemoteFileTreeNode(remoteFile));
			}
			if (remoteFile.isTargetDsn()) {
				ESEDsname eseDsname = (ESEDsname) remoteFile.getEseDirectory();
				RemoteProjectDsnTreeNode remoteDsnNode = (RemoteProjectDsnTreeNode)remoteNodeMap.get(eseDsname.getDsname());
				if (remoteDsnNode == null) {
					remoteDsnNode = new RemoteProjectDsnTreeNode(eseDsname.getDsname());
					remoteNodeMap.put(eseDsname.getDsname(), remoteDsnNode);
				}
				// For a data set shared by several entries, the last entry processed decides the
				// sequential setting.
				if (eseDsname.isSequential()) {
					remoteDsnNode.setSequentialDsn(remoteFile);
				} else {
					remoteDsnNode.setSequentialDsn(null);
				}
				remoteFileNode = (RemoteFileTreeNode)remoteDsnNode.setChild(new RemoteFileTreeNode(remoteFile));
			}
			if (remoteFileNode != null) {
				remoteFileNode.setRemoteEntry(remoteFile);
				remoteFileNode.setProject(this);
			}
		});		
		remoteNodeMap.values().stream().forEach(remoteNode -> {
			// Children are captured before attaching, because setChild may return a node already
			// in the tree; resetChildren then gives that node this pass's children, and the
			// sequential data set is copied across.
			LinkedList<IEndevorTreeNode> remoteNodeChildren = remoteNode.getChildren();
			AbstractRemoteProjectTreeNode updatedRemoteNode = (AbstractRemoteProjectTreeNode) remoteFilesNode.setChild(remoteNode);
			updatedRemoteNode.setProject(this);
			if (updatedRemoteNode instanceof RemoteProjectDsnTreeNode) {
				RemoteProjectDsnTreeNode dsnTreeNode = (RemoteProjectDsnTreeNode)updatedRemoteNode;
				dsnTreeNode.setSequentialDsn(((RemoteProjectDsnTreeNode)remoteNode).getSequentialDsn());
			}
			updatedRemoteNode.resetChildren(remoteNodeChildren);
		});
		pNode.refreshFinished();
	}

	/**
	 * Searches the stage nodes by full name, then confirms the entity; stgs is set by
	 * fetchEntryStageNodes, which must run first.
	 */
	public ElementTreeNode findElementNode(BaseElement element) { 
		for (StageTreeNode stgNode : stgs) {
			ElementTreeNode node = (ElementTreeNode)stgNode.findChild(element.getFullName());
			if (node != null && node.getElement().isSameEndevorEntity(element)) {
				return node;
			}
		}
		return null;
	}
	
	// NOTE:
	// if map is empty, returns empty list
	// if map is null - map is not fetched
	public LinkedList<Element> fetchMapElementsList() {
		return mapElements;
	}

	@Override
	public LinkedList<Element> getProjectElements() {
		return projectElements;
	}

	/**
	 * Each refresh method fires its property change on the display thread through asyncExec, so it
	 * may be called from any thread.
	 */
	public void refreshSearchProjectViews() {
		final Project p = this;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				pcs.firePropertyChange("searchProjectViews", null, p); //$NON-NLS-1$
			}
		});
	}

	public void refreshProjectView() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				pcs.firePropertyChange("path", null, null); //$NON-NLS-1$
			}
		});
	}

	public void refreshElementsInViews() {
		final Project p = this;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				pcs.firePropertyChange("map", null, p); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Components with no entries are skipped. Each remaining one is looked up in the map at its
	 * own element's location, or the project location if it has none, and its element is replaced
	 * with the result, which may be null.
	 */
	public void updateElementsWithAcmData(List<ACMComponent> compList) {
		// now update all elements where table is used (in current map)
		for (ACMComponent comp : compList) {
			if (comp.getComponents().size() > 0) {
				LocationDescriptor location = comp.getElement() == null ? 
						locationDescriptor :
							comp.getElement().getLocation();
				Element tempEle = findElementInMap(comp.getElmName(), comp
						.getTypeName(), location);
				comp.setElement(tempEle);
				if (tempEle != null) {
					tempEle.setElementsUsing(comp);
				}
			}
		}
	}

	/**
	 * Returns the first job scheduled for the ACM lookup, or null when none was scheduled.
	 */
	public Job refreshAcmData(IProgressMonitor monitor, boolean isQuiet) {
		GetACMComponentInfo getACMInfo = new GetACMComponentInfo(this, 1);
		Job[] scheduledJobs = getACMInfo.runAsJob(monitor, isQuiet);
		return scheduledJobs.length > 0 ? scheduledJobs[0] : null;
	}

	public LocationDescriptor getEndOfMap() {
		return mappedLocations.isEmpty() ? null : mappedLocations.getLast();
	}

	/**
	 * Uses the same location comparison flags as constructMap.
	 */
	public boolean isMappedLocation(LocationDescriptor location) {
		for (LocationDescriptor mappedLoc : mappedLocations) {
			if (mappedLoc.isSameLocation(location, true, true, true, false)) {
				return true;
			}
		}
		return false;
	}

	public List<LocationDescriptor> getMappedLocations() {
		return mappedLocations;
	}
	
	@Override
	public ProjectTreeNode getProjectNode() {
		return pNode;
	}
	
	/**
	 * Get Previous Search Project's name.
	 * 
	 * @return Previous Search Project's name
	 */
	public final String getOriginalSearchProjectName() {
		return originalSearchProjectName;
	}

	/**
	 * Set Previous Search Project's name.
	 * 
	 * @param originalSearchProjectName Previous Search Project's name
	 */
	public final void setOriginalSearchProjectName(final String originalSearchProjectName) {
		this.originalSearchProjectName = originalSearchProjectName;
	}	

	/**
	 * Collects the fields of Project and its direct superclass only. Non-null String and Boolean
	 * values are stored as strings, a Connection as its name, and a LocationDescriptor as
	 * environment, system and subsystem names with stage "*". Null values and other types are
	 * skipped. A failing field is logged and the rest are still saved.
	 */
	@Override
	public void saveToMemento(IMemento mementoParent) {
		IMemento child = mementoParent.createChild("Project"); //$NON-NLS-1$

		Field[] fields = Project.class.getDeclaredFields();
		Field[] superTypeFields = Project.class.getSuperclass()
				.getDeclaredFields();
		List<Field> fieldList = new ArrayList<Field>(Arrays.asList(fields));
		fieldList.addAll(Arrays.asList(superTypeFields));
		for (Field field : fieldList) {
			// if fields are annotated directly or if the complete class is
			// annotated.
			if (field.isAnnotationPresent(SaveToMemento.class)
					|| Project.class.isAnnotationPresent(SaveToMemento.class)) {
				try {
					Object fieldValue = field.get(this);
					if (fieldValue instanceof String) {
						child.putString(field.getName(), (String) fieldValue);
					} else if (fieldValue instanceof Boolean) {
						child.putString(field.getName(), ((Boolean) fieldValue)
								.toString());
					} else if (fieldValue instanceof Connection) {
						Connection saveRepo = (Connection) fieldValue;
						child.putString(field.getName(), saveRepo
								.getConnectionName());
					} else if (fieldValue instanceof LocationDescriptor) {
						LocationDescriptor locDesc = (LocationDescriptor) fieldValue;
						child.putString("environment", locDesc.getEnvironment() //$NON-NLS-1$
								.getName());
						child.putString("system", locDesc.getSystem().getName()); //$NON-NLS-1$
						child.putString("subsystem", locDesc.getSubsystem() //$NON-NLS-1$
								.getName());
						child.putString("stage", "*"); //$NON-NLS-1$//$NON-NLS-2$
					}
				} catch (Exception e) {
					UIPlugin.logError(e);
				}
			}
		}
	}

	/**
	 * Each attribute key, with its first letter lowercased, names a field looked up first in
	 * BaseProject and then in Project; keys with no such field are skipped. Only String, Boolean
	 * and Connection fields are set, then locationDescriptor is rebuilt from the environment,
	 * system and subsystem keys with no stage. A null memento leaves the object unchanged.
	 */
	@Override
	public void loadFromMemento(IMemento memento) {
		if (memento != null) {
			String[] attributes = memento.getAttributeKeys();
			Field field = null;
			Field locationField = null;
			try {
				locationField = BaseProject.class
						.getDeclaredField("locationDescriptor"); //$NON-NLS-1$
			} catch (NoSuchFieldException e2) {
				e2.printStackTrace();
			} catch (SecurityException e2) {
				e2.printStackTrace();
			}
			Connection repo = null;
			for (String attr : attributes) {
				field = null;
				String fieldName = null;
				try {
					// An empty key makes c[0] throw, which the generic catch turns into a skip of
					// that key.
					char[] c = attr.toCharArray();
					// change the first character to lowercase
					c[0] = Character.toLowerCase(c[0]);
					fieldName = new String(c);

					field = BaseProject.class.getDeclaredField(fieldName);
				} catch (NoSuchFieldException e) {
					try {
						field = Project.class.getDeclaredField(fieldName);
					} catch (Exception ex) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				try {
					// isAssignableFrom also accepts a field declared as a supertype of String,
					// such as Object, so the first branch wins for it.
					if (field.getType().isAssignableFrom(String.class)) {
						String value = memento.getString(attr);
						field.set(this, value);
					} else if (field.getType().isAssignableFrom(Boolean.class)) {
						String value = memento.getString(attr);
						Boolean boolValue = Boolean.parseBoolean(value);
						field.set(this, boolValue);
					} else if (field.getType().isAssignableFrom(Connection.class)) {
						String value = memento.getString(attr);
						repo = RepositoryController.getInstance().getConnection(value);
						field.set(this, repo);
					}
				} catch (Exception e) {
					UIPlugin.logError(e);
				}
			}
			String envValue = memento.getString("environment"); //$NON-NLS-1$
			String sysValue = memento.getString("system"); //$NON-NLS-1$
			String subsysValue = memento.getString("subsystem"); //$NON-NLS-1$
			// New entities are built from the names alone; a missing key gives an entity with a
			// null name.
			Environment env = new Environment(envValue);
			com.ca.endevor.model.entities.System sys = new com.ca.endevor.model.entities.System(sysValue);
			SubSystem subsys = new SubSystem(subsysValue);
			try {
				locationField.set(this, new LocationDescriptor(env, sys, subsys, null));
			} catch (Exception e) {
				UIPlugin.logError(e);
			}
		}
	}

	/**
	 * @param addOptions
	 * @param p
	 * @return : FormDataMultiPart
	 */
	public FormDataMultiPart setDataMultiPartForPostRequest(final AddActionOptions addOptions, final Project p,
			final IFile fileResource) {
		final FormDataMultiPart formDataMultiPart = new FormDataMultiPart();
		formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

		if (addOptions.getFromDSN() != null && !addOptions.getFromDSN().isEmpty()) {
			formDataMultiPart.field("fromDSN", addOptions.getFromDSN()); //$NON-NLS-1$
		}
		if (addOptions.getFromMember() != null && !addOptions.getFromMember().isEmpty()) {
			formDataMultiPart.field("fromMember", addOptions.getFromMember()); //$NON-NLS-1$
		}
		if (addOptions.getFromUSSPath() != null && !addOptions.getFromUSSPath().isEmpty()) {
			formDataMultiPart.field("fromPath", addOptions.getFromUSSPath()); //$NON-NLS-1$
		}
		if (addOptions.getFromUSSFile() != null && !addOptions.getFromUSSFile().isEmpty()) {
			formDataMultiPart.field("fromUSSFile", addOptions.getFromUSSFile()); //$NON-NLS-1$
		}
		if (addOptions.getFromFileName() != null && !addOptions.getFromFileName().isEmpty()) {
			String fromLocation = addOptions.getFromFilePath() + File.separator + addOptions.getFromFileName();
			formDataMultiPart.field("fromFileDescription", fromLocation); //$NON-NLS-1$
		}
		formDataMultiPart.field("oveSign", addOptions.getOverrideSignoutAsQuery()); //$NON-NLS-1$
		if (addOptions.getCcid() != null && !addOptions.getCcid().isEmpty()) {
			formDataMultiPart.field("ccid", addOptions.getCcid()); //$NON-NLS-1$
		}
		if (addOptions.getComment() != null && !addOptions.getComment().isEmpty()) {
			formDataMultiPart.field("comment", addOptions.getComment()); //$NON-NLS-1$
		}
		if (description != null && !description.isEmpty()) {
			formDataMultiPart.field("description", description); //$NON-NLS-1$
		}

		if (addOptions.getFromFilePath() != null && !addOptions.getFromFilePath().isEmpty()) {
			final FileDataBodyPart elementFileDataBodyPart = new FileDataBodyPart("fromFile", new File(addOptions //$NON-NLS-1$
					.getFromFilePath() + File.separator + addOptions.getFromFileName()), MediaType.APPLICATION_OCTET_STREAM_TYPE);
			formDataMultiPart.bodyPart(elementFileDataBodyPart);
		}
		formDataMultiPart.field("generate", addOptions.getGenerateAfterAddAsQuery()); //$NON-NLS-1$
		formDataMultiPart.field("sync", addOptions.getSynchronizeAsQuery()); //$NON-NLS-1$
		// syncHistory is sent only together with a synchronize request.
		if (addOptions.isSynchronize()) {
			formDataMultiPart.field("syncHistory", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (addOptions.getProcessGroupName() != null && !addOptions.getProcessGroupName().isEmpty()) {
			formDataMultiPart.field("procGroup", addOptions.getProcessGroupName()); //$NON-NLS-1$
		}
		if (addOptions.getFingerprint() != null && !addOptions.getFingerprint().isEmpty()) {
			formDataMultiPart.field("fingerprint", addOptions.getFingerprint()); //$NON-NLS-1$
		}
		return formDataMultiPart;
	}

	/**
	 * Function used for adding element from local.
	 * 
	 * @param fileResource
	 *            is IFile
	 * @param hashCode
	 *            is integer, hash code for the file resource
	 * @param addOptions
	 *            is AddActionOptions
	 * @param monitor
	 *            is IProgressMonitor
	 * @return EndevorStatus
	 */
	public EndevorStatus addElementFromLocal(final IFile fileResource,
			final Integer hashCode, final AddActionOptions addOptions,
			IProgressMonitor monitor) {
		EndevorStatus tempStatus = null;
		Element ele = null;
		EndevorStatus elemStatus = null;
		// create a FormDataMultiPart object and add the values that needs to be
		// set.
		final FormDataMultiPart formDataMultiPart = setDataMultiPartForPostRequest(
				addOptions, this, fileResource);

		// Scheduling the rest request as blocking.
		AddElementJob addElemJob = new AddElementJob("addElemJob", formDataMultiPart, addOptions, connection); //$NON-NLS-1$
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(addElemJob);
		tempStatus = (EndevorStatus) addElemJob.getResult();
		// setting the file details for the file resource provided.
		if (tempStatus != null && addElemJob.getVvllForElement() != null
				&& !addElemJob.getVvllForElement().isEmpty()) {
			if (tempStatus.getSeverity() == 8 && monitor != null) {
				monitor.setCanceled(true);
				return tempStatus;
			}
			// waiting for the dependent job to be completed.
			EndevorPluginJobManager.getInstance()
					.waitForJob(
							new StringBuilder("ProjectMapRetrieveJob").append( //$NON-NLS-1$
									getName()).toString(), monitor);
			// the fingerprint of the retrieve is not the one of the level the add made
			BaseElement retrieved = TempFileManager.getInstance().getElement(1, fileResource);
			if (retrieved != null) {
				retrieved.setFingerprint(null);
			}
			// updating the tempFileManager with the latest information.
			if (getProjectType() != PROJECT_SEARCH && !new Boolean(getProjctLocnFilter())) {
				Environment environment = connection.findEnvironment(addOptions.getEnvironment());
				final Stage stage = environment.findStage(Integer.parseInt(addOptions.getStage()));
				com.ca.endevor.model.entities.System system = environment.findSystem(addOptions.getSystem());
				SubSystem subsystem = system.findSubSystem(addOptions.getSubsystem());
				final LocationDescriptor addLocation = new LocationDescriptor(
						environment, system, subsystem, stage);
				ele = new Element(addOptions.getElementName(), addLocation,
						addOptions.getType(), this);
				elemStatus = TempFileManager.getInstance().updateElement(ele, this, null);
			} else {
				elemStatus = TempFileManager.getInstance().updateElement(
						fileResource, this);
			}

			// A missing or severity 2 update refreshes the project tree and returns the job status
			// without touching the cached lists.
			if (elemStatus == null || elemStatus.getSeverity() == 2) {
				ProjectTreeViewContentProvider.refresh(getName(), false);
				return tempStatus;
			}

			if (ele == null) {
				ele = (Element) TempFileManager.getInstance().getElement(
						1, fileResource);
			}
			// check if vvllForElement and vvll at fetch details match
			if (ele == null || !addElemJob.getVvllForElement().equals(ele.getVvll())) {
				TempFileManager.getInstance().setFileDetails(fileResource,
						hashCode, addElemJob.getVvllForElement(), "", false); //$NON-NLS-1$
			} else {
				TempFileManager.getInstance().setFileDetails(fileResource,
						hashCode, ele, this);
			}
			if (tempStatus.getResponse() != null) {
				addElementToList(ele, false);
				refreshElementsInViews();
			}
			return tempStatus;
		}
		return null;
	}

	/**
	 * Function used for adding element from Mainframe.
	 * 
	 * @param addOptions
	 *            is {@link AddActionOptions}
	 * @param element
	 * @param prj
	 * @return {@link EndevorStatus}
	 */
	public EndevorStatus addElementFromMF(final AddActionOptions addOptions, Element element, Project prj) {
		EndevorStatus tempStatus = null;

		// create a FormDataMultiPart object and add the values that needs to be
		// set.
		final FormDataMultiPart formDataMultiPart = setDataMultiPartForPostRequest(addOptions, prj, null);

		// Scheduling the rest request as blocking.
		AddElementJob addElemJob = new AddElementJob("addElemJob", formDataMultiPart, addOptions, connection); //$NON-NLS-1$
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(addElemJob);
		tempStatus = (EndevorStatus) addElemJob.getResult();
		if (tempStatus != null && tempStatus.getSeverity() != EndevorStatus.ERROR) {
			tempStatus = TempFileManager.getInstance().updateElement(element, prj, null);
			if (tempStatus != null && tempStatus.getResponse() != null && tempStatus.getSeverity() != EndevorStatus.ERROR) {
				addElementToList(element, false);
				refreshElementsInViews();
			} 
		} else {
			return null;
		}
		return tempStatus;
	}

	/**
	 * Inactive projects are not written. The file holds a count, then for each entry the key, the
	 * value and the key's name, in that order, which loadRemoteFileMap reads back the same way;
	 * the map stays locked while writing. IO errors are printed, not thrown.
	 */
	public void serializeRemoteFileMap() {
		if (!isActive()) {
			return;
		}
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		final String rootPath = root.getLocation().toPortableString();
		String projectPath = rootPath + File.separator
				+ root.getProject(getName()).getName();
		try (FileOutputStream fileOut = new FileOutputStream(projectPath
				+ File.separator + ".remotefilemap"); //$NON-NLS-1$
		     ObjectOutputStream out = new ObjectOutputStream(fileOut);) {
			synchronized (remoteFiles) {
				out.writeInt(remoteFiles.size());
				for (Map.Entry<ESEDirectory, RemoteMapperEntry> entry : remoteFiles.entrySet()) {
					out.writeObject(entry.getKey());
					out.writeObject(entry.getValue());
					out.writeObject(entry.getKey().getName());
				}
			}
		} catch (IOException e) {
			final String text = Messages.bind(
					Messages.Project_MapNotOpenError, projectPath + "/" //$NON-NLS-1$
							+ ".remotefilemap", //$NON-NLS-1$
					e.getMessage());
			System.out.println(text);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the count and triples in the order they were written, applies the saved name to each
	 * directory, and relinks it to this project's connection and to this project. Entries are
	 * merged into the existing map rather than replacing it, and a missing file simply means no
	 * remote files were saved.
	 */
	public void loadRemoteFileMap() {
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		final String rootPath = root.getLocation().toPortableString();
		org.eclipse.core.resources.IProject project = root.getProject(getName());
		String projectPath = rootPath + File.separator
				+ project.getName();
		try (FileInputStream fileIn = new FileInputStream(projectPath
				+ File.separator + ".remotefilemap"); //$NON-NLS-1$
		     ObjectInputStream in = new ObjectInputStream(fileIn);) {
			int size = in.readInt();
			for(int i = 1; i <= size; i++) {
				ESEDirectory eseDir = (ESEDirectory) in.readObject();
				RemoteMapperEntry entry = (RemoteMapperEntry) in.readObject();
				String name = (String) in.readObject();
				eseDir.setName(name);
				eseDir.setRepo(connection);
				entry.setEseDirectory(eseDir);
				entry.setProject(this);
				addRemoteFile(eseDir, entry);
			}
		} catch (FileNotFoundException e) {
			// do nothing, remote file map is not created yet, not error
		} catch (IOException e) {
			final String text = Messages.bind(
					Messages.Project_MapNotOpenError, projectPath + "/" //$NON-NLS-1$
							+ ".remotefilemap", //$NON-NLS-1$
					e.getMessage());
			System.out.println(text);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			final String text = Messages.bind(
					Messages.Project_MapBadObjectsError, projectPath + "/" //$NON-NLS-1$
							+ ".endevorfilemap", e.getMessage()); //$NON-NLS-1$
			System.out.println(text);
			e.printStackTrace();
		}
	}

	/**
	 * Registers the icon used while the project is busy.
	 */
	@Override
	protected void loadResourceArrays() {
		loadAnimatedGif("icons/cog.gif"); //$NON-NLS-1$		
	}	
}
