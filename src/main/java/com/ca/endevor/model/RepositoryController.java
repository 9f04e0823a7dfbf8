package com.ca.endevor.model;

import com.ca.endevor.core.utils.EclipseUtils;
import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.GetTypeSequenceJob;
import com.ca.endevor.jobs.ListProcessorGroupsJob;
import com.ca.endevor.jobs.ListStagesJob;
import com.ca.endevor.jobs.ListSubSystemsJob;
import com.ca.endevor.jobs.ListSystemsJob;
import com.ca.endevor.jobs.ListTypesJob;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.entities.TypeSequenceItem;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Singleton which holds all the repository connections and the tree built
 * from them, and notifies property change listeners about changes.
 */
public class RepositoryController extends AbstractProcessingSupport {

    private RootTreeNode root = null;
    /**
     * Created lazily by getInstance.
     */
    private static RepositoryController instance = null;
    private Map<String, Connection> repositoryMap = new HashMap<>();

    /**
     * Constructs a new instance.
     */
    private RepositoryController() {
        super();
        root = new RootTreeNode();
    }

    @Override
    protected void loadResourceArrays() {
        loadAnimatedGif("icons/refresh.gif");

    }

    /**
     * Get the single instance of the repository controller
     * 
     * @return instance
     */
    public static synchronized RepositoryController getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new RepositoryController();
        }
        return instance;
    }

    /**
     * This method gets the list of subsystems, stages, systems and the type
     * sequence from the Endevor repository of a connection.
     * This method will issue multiple REST calls
     * 
     * @param conn the connection object
     * @param monitor progress monitor
     * @return the repository node, or null if no credentials are set
     * @throws Exception When there is an issue in loading the repository.
     */
    public RepositoryTreeNode getAllRepoData(Connection conn, IProgressMonitor monitor) throws Exception {
        // The slot order must match the indexes and casts used when reading results back below.
        Job[] jobList = new Job[4];
        ListSubSystemsJob listSubSysJob = new ListSubSystemsJob(conn, true);
        // Without a user name and password, nothing is scheduled and null is returned. The
        // subsystem job above is created anyway.
        if (conn.getUserName() == null || conn.getUserName().isEmpty() || conn.getUserPassword() == null || conn.getUserPassword().isEmpty()) {
            return null;
        }
        ListStagesJob listStagesJob = new ListStagesJob(conn, true);
        ListSystemsJob listSystemsJob = new ListSystemsJob(conn, true);
        GetTypeSequenceJob getTypeSequenceJob = new GetTypeSequenceJob(conn, true);
        jobList[0] = listSubSysJob;
        jobList[1] = listStagesJob;
        jobList[2] = listSystemsJob;
        jobList[3] = getTypeSequenceJob;
        // This call blocks; results are read from the returned array by the same positions as
        // jobList.
        Job[] scheduledJobList = EndevorPluginJobManager.getInstance().scheduleRESTBlocking(jobList, false, conn, monitor);

        ArrayList<SubSystem> subsystems = ((ListSubSystemsJob) scheduledJobList[0]).getSubSystemList();
        ArrayList<Stage> stages = ((ListStagesJob) scheduledJobList[1]).getStageList();
        ArrayList<com.ca.endevor.model.entities.System> systems = ((ListSystemsJob) scheduledJobList[2]).getSystemList();
        ArrayList<TypeSequenceItem> typeSequence = ((GetTypeSequenceJob) scheduledJobList[3]).getTypeSequenceList();

        // The node is fetched whatever the job results are, and is returned even if nothing was
        // loaded; it is null if no node exists under that name.
        RepositoryTreeNode rn = getInstance().fetchRepositoryNode(conn.getConnectionName());
        // The repository and packages load only when both subsystems and stages are non-empty.
        // Systems and the type sequence are passed even if null.
        if (subsystems != null && !subsystems.isEmpty() && stages != null && !stages.isEmpty()) {
            conn.loadRepository(subsystems, stages, systems);
            conn.setTypeSequence(typeSequence);
            // Refresh packages only if package loading is not disabled.
            PackageViewController pvc = PackageViewController.getInstance();
            if (!conn.isPackagesLoadingDisabled()) {
                pvc.refreshPackageList(conn, true);
                pvc.getListOfPackagesForApproval(conn);
            }
        }
        return rn;
    }

    /**
     * This method returns all the elements in the map location
     * 
     * @param prj project object
     * @return LinkedList<Element>
     */
    public LinkedList<Element> getMapElements(Project prj) {
        ListElementActionOptions options = new ListElementActionOptions();
        // With the project location filter on, search is turned off; without it, search is on and
        // every stage up the map answers, so an element's next level up the map is in the list.
        if (prj.isProjctLocnFilter()) {
            options.setSearch(false);
        } else {
            options.setSearch(true);
            options.setReturnall(true);
        }

        ListElementsJob<Element> listJob = new ListElementsJob<Element>(prj, options, true, Element.class);
        ListElementsJob<?> scheduledJob = (ListElementsJob<?>) EndevorPluginJobManager.getInstance().scheduleRESTBlocking(listJob);
        LinkedList<?> elemList = scheduledJob.getElemList();
        return EclipseUtils.convertListToChecked(elemList, Element.class);
    }

    /**
     * This method gets the list of all Types for the associated location.
     * 
     * @param conn Connection object
     * @param env environment
     * @param system system
     * @return list of Types
     */
    public List<Type> getTypesForSystem(Connection conn, Environment env, com.ca.endevor.model.entities.System system) {

        ListActionOptions option = new ListActionOptions();
        option.setSearch(false);
        option.setReturnall(true);
        option.setPathLogical(false);
        // Only environment and system are set; subsystem and stage stay null.
        LocationDescriptor location = new LocationDescriptor(env, system, null, null);
        ListTypesJob listTypeJob = new ListTypesJob(conn, location, option, true);
        ListTypesJob scheduledJob = (ListTypesJob) EndevorPluginJobManager.getInstance().scheduleRESTBlocking(listTypeJob);
        return scheduledJob.getTypeList();
    }

    /**
     * This method gets the Processor Groups for Type.
     * 
     * @param conn Connection object
     * @param type Type
     * @return proc groups
     */
    public List<ProcessorGroup> getProcGroups(Connection conn, Type type) {
        ListActionOptions option = new ListActionOptions();
        option.setSearch(false);
        option.setReturnall(true);
        // Environment stays null when the type has no system.
        Environment environment = null;
        com.ca.endevor.model.entities.System system = type.getSystem();
        if (system != null) {
            environment = system.getEnvironment();
        }
        Stage stageNum = type.getStage();
        return getProcGroups(conn, environment, stageNum, system, type.getName(), option);
    }

    /**
     * This method gets the Processor Groups for Project.
     * 
     * @param prj Project object
     * @return proc groups
     */
    public List<ProcessorGroup> getProcGroups(Project prj) {
        ListActionOptions option = new ListActionOptions();
        option.setSearch(false);
        option.setReturnall(true);
        Environment environment = null;
        com.ca.endevor.model.entities.System system = prj.getSystem();
        if (system != null) {
            environment = system.getEnvironment();
        }
        // No stage and no type name are passed for a project.
        return getProcGroups(prj.getConnectionObject(), environment, null, system, null, option);
    }

    /**
     * This method gets the Processor Groups for Parameters specified.
     * 
     * @param conn
     * @param env
     * @param stage
     * @param system
     * @param typeName
     * @param option
     * @return proc groups, or null if none were returned
     */
    public List<ProcessorGroup> getProcGroups(Connection conn, Environment env, Stage stage, com.ca.endevor.model.entities.System system,
        String typeName, ListActionOptions option) {
        LocationDescriptor location = new LocationDescriptor(env, system, null, stage);
        ListProcessorGroupsJob listProcessorGroupJob = new ListProcessorGroupsJob(conn, location, option, typeName);
        ListProcessorGroupsJob scheduledJob = (ListProcessorGroupsJob) EndevorPluginJobManager.getInstance().scheduleRESTBlocking(
            listProcessorGroupJob);
        ProcessorGroup[] procGroups = scheduledJob.getProcessorGroups();
        if (procGroups != null) {
            // Arrays.asList gives a fixed-size view, so add or remove on the result throws
            // UnsupportedOperationException.
            return Arrays.asList(procGroups);
        } else {
            return null;
        }

    }

    /**
     * Get all the connection names
     * 
     * @return connection names
     */
    public String[] getConnectionNames() {
        String[] nullStr = new String[0];
        // Callers get an empty array rather than null.
        if (repositoryMap.size() == 0) { return nullStr; }
        return repositoryMap.keySet().toArray(new String[repositoryMap.size()]);
    }

    /**
     * returns the list of registered connections.
     * 
     * @return LinkedList connections
     */
    public LinkedList<Connection> getConnections() {
        // Returns a copy in HashMap iteration order, not insertion order. getItemIndex indexes
        // into this same order.
        return new LinkedList<>(repositoryMap.values());
    }

    /**
     * Resuscitate connections, restarting their heartbeat if mfa enabled and
     * the connection is not empty
     */
    public void resuscitateConnections() {
        for (Connection connection : getConnections()) {
            if (connection.isMfaEnabled() && !connection.isEmpty()) {
                connection.restartHeartBeat();
            }
        }
    }

    /**
     * This method returns the connection object with the given name
     * 
     * @param name connection name
     * @return connection
     */
    public Connection getConnection(String name) {
        return repositoryMap.get(name);
    }

    /**
     * Add a connection to the repository map. The map is indexed by the repository
     * name.
     * 
     * @param conn connection
     * @param refresh The refresh flag passed on when establishing the
     *            connection listener
     */
    public void addConnection(Connection conn, boolean refresh) {
        // put replaces any entry with the same name. In that case the new object is stored, but no
        // listener, handler update or tree rebuild follows.
        Connection previousConn = repositoryMap.put(conn.getConnectionName(), conn);
        if (previousConn != null) {
            return;
        }
        checkAndSetHandlers();
        // Projects are reconnected before the listener is started and the tree is rebuilt.
        ProjectController.getInstance().reconnect(conn.getConnectionName());
        conn.establishListener(refresh);
        rebuildUITree(conn);
    }

    /**
     * Remove a connection from the repository map. This method will notify all
     * listeners of the model that a connection has been removed.
     * 
     * @param connName connection name
     */
    public void removeConnection(String connName) {
        Connection repo = repositoryMap.get(connName);
        if (repo != null) {
            // The heartbeat is stopped before the connection leaves the map.
            repo.stopHeartBeat();
            repositoryMap.remove(connName);
            UIPlugin.removePackageFolder(connName);
            /* notify all listeners */
            pcs.firePropertyChange("connection", (Object)null, repo);
        }
        // Tree nodes are removed even if no connection was registered. Names are matched
        // case-sensitively, like the map lookup above. Each match fires "inventory"
        // and saves.
        for (int i = 0; i < root.getChildren().size(); i++) {
            IEndevorTreeNode tmp = (IEndevorTreeNode) root.getChildren().get(i);
            if (connName.equals(tmp.getNodeName())) {
                root.getChildren().remove(i);
                i--;
                pcs.firePropertyChange("inventory", (Object)null, root);
                UIPlugin.getDefault().saveEndevor();
            }
        }
        // if the deleted root was the last one
        if (isEmpty()) {
            PackageViewController.getInstance().setConnection(null);
            PackageViewController.getInstance().refreshPackageView();
        }
        checkAndSetHandlers();
    }

    /**
     * This method updates the name of a connection object.
     * 
     * Note: the repository tree node name is not updated here.
     * 
     * @param conn connection
     * @param newName connection name
     */
    public void updateConnectionName(Connection conn, String newName) {
        // Projects are updated with the old name, so this must run before setConnectionName.
        ProjectController.getInstance().updateConnections(conn.getConnectionName(), newName);
        repositoryMap.remove(conn.getConnectionName());
        conn.setConnectionName(newName);
        repositoryMap.put(newName, conn);
        /*
         * causes all concerned observers to refresh
         */
        pcs.firePropertyChange("connName", (Object)null, (Object)null);
    }

    /**
     * Builds system, subsystem, environment and stage nodes from the mapped locations. A new
     * parent is started only when a name differs from the previous location, so locations should
     * arrive grouped by system, then subsystem, then environment.
     */
    public void rebuildUITree(Connection repo) {
        /*
         * copy the model connection into the UI Tree copy of
         * connection
         */
        RepositoryTreeNode repositoryNode = fetchRepositoryNode(repo.getConnectionName());

        // The repository node is created once; later rebuilds add under the existing one.
        if (repositoryNode == null) {
            repositoryNode = new RepositoryTreeNode(repo);
            root.setChild(repositoryNode);
        }

        LinkedList<LocationDescriptor> locations = repo.getMappedLocations();
        String saveEnv = null, saveSys = null, saveSub = null, saveStg = null;
        EnvironmentTreeNode envNode = null;
        SystemTreeNode sysNode = null;
        SubSystemTreeNode subNode = null;
        StageTreeNode stgNode = null;
        int index = 0;

        for (LocationDescriptor location : locations) {
            Environment env = location.getEnvironment();
            com.ca.endevor.model.entities.System system = location.getSystem();
            SubSystem subsystem = location.getSubsystem();
            Stage stage = location.getStage();

            // A new system resets the saved lower-level names so they are rebuilt under it.
            // Example: (S1,A,DEV,1), (S1,A,DEV,2), (S1,B,DEV,1) give one S1 with A/DEV/{1,2} and
            // B/DEV/{1}.
            if (saveSys == null || !saveSys.equals(system.getName())) {
                saveSys = system.getName();
                sysNode = new SystemTreeNode(system.locationDescriptor());
                // The node returned by setChild is kept rather than the one just constructed.
                sysNode = (SystemTreeNode)repositoryNode.setChild(sysNode ,true);
                saveSub = saveEnv = saveStg = null;
            }
            if (saveSub == null || !saveSub.equals(subsystem.getName())) {
                saveSub = subsystem.getName();
                subNode = new SubSystemTreeNode(subsystem.locationDescriptor());
                subNode = (SubSystemTreeNode)sysNode.setChild(subNode, true);
                saveEnv = saveStg = null;
            }
            if (saveEnv == null || !saveEnv.equals(env.getName())) {
                saveEnv = env.getName();
                envNode = new EnvironmentTreeNode(env.locationDescriptor());
                envNode.setEnvironmentSequenceNumber(index++);
                envNode = (EnvironmentTreeNode)subNode.setChild(envNode);
                saveStg = null;
            }
            if (saveStg == null || !saveStg.equals(stage.getName())) {
                saveStg = stage.getName();
                stgNode = new StageTreeNode(location);
                envNode.setChild(stgNode);
            }
        }
        // notify listeners that the tree has changed
        pcs.firePropertyChange("inventory", (Object)null, root);
    }

    /**
     * Enables the remove connection handler if at least one connection is
     * registered, disables it otherwise.
     */
    public void checkAndSetHandlers() {
        if (isEmpty()) {
            UIPlugin.disableRemoveConnectionHandler();
        } else {
            UIPlugin.enableRemoveConnectionHandler();
        }
    }

    /**
     * check if name already exists for a connection object
     * 
     * @param name connection name
     * @param conn connection
     * @return Yes/No
     */
    public boolean contains(String name, Connection conn) {
        boolean ret = false;
        List<Connection> tmpList = getConnections();
        for (int i = 0; i < tmpList.size(); i++) {
            Connection tmp = tmpList.get(i);
            // Identity check, so a connection being renamed does not clash with itself.
            if (conn == tmp)
                // if same connection object, ignore
                continue;
            // Case-sensitive comparison, unlike the tree lookup in removeConnection.
            if (name.equals(tmp.getConnectionName()))
                ret = true;
        }
        return ret;
    }

    /**
     * get the root tree node.
     * 
     * @return root node
     */
    public RootTreeNode fetchRootNode() {
        return root;
    }

    /**
     * check whether no connections are registered.
     * 
     * @return repository list empty
     */
    public boolean isEmpty() {
        return repositoryMap.isEmpty();
    }

    /**
     * get the index in the connectionList for a connection object by name
     * 
     * @param itemName item name
     * @return item index
     */
    public int getItemIndex(String itemName) {
        List<Connection> tmpList = getConnections();
        if (itemName != null) {
            for (int i = 0; i < tmpList.size(); i++) {
                Connection connection = tmpList.get(i);
                if (itemName.equals(connection.getConnectionName()))
                    return i;
            }
        }
        // Also 0 for a null name, so 0 cannot tell "first" from "not found".
        return 0; // default to first one if not found
    }

    /*
     * fetch a specific repository node based on repository name
     */
    public RepositoryTreeNode fetchRepositoryNode(String repoName) {
        // Null when no child has this name.
        return (RepositoryTreeNode)root.findChild(repoName);
    }


    public void startIndicationOnRepo(Connection conn) {
        setProcessingForElement(conn, "processing");
    }

    public void stopIndicationOnRepo(Connection conn) {
        removeProcessingElement(conn);
    }
}
