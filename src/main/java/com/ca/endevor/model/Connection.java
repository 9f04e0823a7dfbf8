package com.ca.endevor.model;

import com.ca.endevor.annotations.SaveToMemento;
import com.ca.endevor.core.IStorableInMemento;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.entities.TypeSequenceItem;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.RepositoryTreeView;
import com.ca.endevor.ui.views.providers.RepositoryViewContentProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Holds one server connection: settings saved to and restored from a memento through the
 * SaveToMemento fields, plus the inventory read from the server. The inventory is a tree of
 * environments, each holding its systems, subsystems and stages.
 */
@SuppressWarnings("nls")
public class Connection extends EndevorModelEntity implements IStorableInMemento, IProcessIndicationElement {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LogManager.getLogger(Connection.class);

    /**
     * Default number of jobs executed in parallel.
     */
    private static final String DEFAULT_NUM_OF_ASYNC_JOBS = "5";

    /**
     * Listeners registered here get the "connection" event fired by establishListener.
     */
    protected PropertyChangeSupport pcs = null;

    /**
     * Name of the local connection.
     */
    @SaveToMemento private String connectionName = null;

    /**
     * Name of the Endevor server.
     */
    @SaveToMemento private String serverName = null;

    /**
     * Port number of the Endevor server.
     */
    @SaveToMemento private String port = null;

    /**
     * Protocol used to reach the server.
     */
    @SaveToMemento private String protocol = null;

    /**
     * Configuration details.
     */
    @SaveToMemento private String confDetails = null;

    /**
     * The configuration used by this connection.
     */
    @SaveToMemento private Configuration configuration;

    /**
     * Options that define packages filter.
     */
    @SaveToMemento private PackageFilter packageFilter = new PackageFilter();


    /**
     * User name for login to the Endevor.
     */
    @SaveToMemento private String userName = null;

    /**
     * Maximum number of jobs executed in parallel.
     */
    @SaveToMemento private String maxParallelJobs = DEFAULT_NUM_OF_ASYNC_JOBS;


    /**
     * Password for the user to login to Endevor.
     */
    private String userPassword = null;

    /**
     * Keyed by environment name. Replaced as a whole by resetInventory and loadRepository, so any
     * collection taken from it earlier stops reflecting later loads.
     */
    private Map<String, Environment> environmentMap;

    /**
     * List of mapped locations for the current logical connection.
     */
    private LinkedList<LocationDescriptor> mappedLocations = new LinkedList<LocationDescriptor>();

    /**
     * Type sequence.
     */
    private List<TypeSequenceItem> typeSequence = new LinkedList<TypeSequenceItem>();

    /**
     * List of packages that will be shown for working directory.
     */
    private PackageList packageList = new PackageList(this);

    private boolean mfaEnabled;
    private String passTicket;

    private HeartBeat heartBeat;

    private int tokenValidFor;

    private boolean credsDialogOpened = false;

    /**
     * Multi-factor authentication starts out enabled until sSetMfaEnabled changes it.
     */
    public Connection() {
        pcs = new PropertyChangeSupport(this);
        resetInventory();
        mfaEnabled = true;
    }

    public void resetInventory() {
        environmentMap = new LinkedHashMap<String, Environment>();
    }

    /**
     *
     * @param parSubsystems
     *            subsystems
     * @param parStages
     *            stages
     * @param parSystems
     *            systems
     */
    public synchronized void loadRepository(ArrayList<SubSystem> parSubsystems,
            ArrayList<Stage> parStages,
            ArrayList<com.ca.endevor.model.entities.System> parSystems) {
        // Order matters. Stages and systems create the environments, and loadSubSystems only looks
        // them up. Every subsystem's environment must therefore appear among the stages or
        // systems.
        environmentMap = new LinkedHashMap<String, Environment>();
        mappedLocations.clear();
        loadStages(parStages);
        // With no system list, systems are created on demand from the subsystems' system names.
        if (parSystems != null) {
            loadSystems(parSystems);
        }
        loadSubSystems(parSubsystems);

        // refresh the Repository View tree
        RepositoryController.getInstance().rebuildUITree(this);
    }

    /**
     * @param subsystems
     *            a list of subsystems to set up the repository tree
     */
    private synchronized void loadSubSystems(ArrayList<SubSystem> subsystems) {
        // First pass links every subsystem into the tree. updateAllInfo runs in a second pass,
        // after all subsystems are attached.
        subsystems.forEach(subsys -> {
            String sysName = subsys.getBean().getSysName();
            String envName = subsys.getBean().getEnvName();
            Environment env = environmentMap.get(envName);
            // A subsystem whose environment was never loaded gives a null env here and throws
            // NullPointerException, which ends the whole load.
            com.ca.endevor.model.entities.System system = env.findSystem(sysName);
            // A system missing from the system list is created here and attached to its
            // environment.
            if (system == null) {
                system = new com.ca.endevor.model.entities.System(sysName);

                system.setEnvironment(env);

                env.addSystem(system);
            }

            // Must run before getSystem() on the next line.
            subsys.updateSystem(this);
            // add the subsystem to its system
            subsys.getSystem().addSubSystem(subsys);

            // A non-numeric stage sequence throws NumberFormatException. A number with no matching
            // stage leaves stage null in the descriptor.
            int stgNumber = Integer.parseInt(subsys.getBean().getStgSeqNum());
            Stage stage = env.findStage(stgNumber);

            LocationDescriptor locDesc =
                    new LocationDescriptor(env, system, subsys, stage);
            mappedLocations.add(locDesc);

        });

        subsystems.forEach(subsys -> {
            subsys.updateAllInfo(this);
        });
    }

    /**
     *
     * @param systems
     *            a list of systems
     */
    private synchronized void loadSystems(List<com.ca.endevor.model.entities.System> systems) {
        // Creates an environment for each new environment name. Entries for the same name share
        // one Environment.
        systems.forEach(system -> {
            String envName = system.getBean().getEnvName();

            Environment environment = environmentMap.get(envName);
            if (environment == null) {

                environment = new Environment(envName, this);
                environmentMap.put(envName, environment);
            }

            environment.addSystem(system);

        });

        // Runs only after every system has been added to its environment.
        systems.forEach(system -> { system.updateAllInfo(this); });
    }

    /**
     *
     * @param stages
     *            a list of stages
     */
    private synchronized void loadStages(ArrayList<Stage> stages) {
        // Same grouping as loadSystems, keyed by the stage's environment name.
        stages.forEach(stage -> {
            String envName = stage.getBean().getEnvName();

            Environment environment = environmentMap.get(envName);
            if (environment == null) {

                environment = new Environment(envName, this);
                environmentMap.put(envName, environment);
            }

            environment.addStage(stage);
        });

        stages.forEach(stage -> {
            stage.updateAllInfo(this);
        });
    }

    /**
     * Returns null for an unknown name.
     */
    public Environment findEnvironment(String envName) {
        return environmentMap.get(envName);
    }

    /**
     *
     * @param envName
     *            environment name
     * @param sysName
     *            system name
     * @return the system with the given name
     */
    public com.ca.endevor.model.entities.System findSystem(String envName, String sysName) {
        Environment env = findEnvironment(envName);
        if (env == null) {
            return null;
        }
        com.ca.endevor.model.entities.System targetSystem = env.findSystem(sysName);

        return targetSystem;
    }

    /**
     * Throws NullPointerException when the environment or system is unknown, since findSystem then
     * returns null.
     */
    public SubSystem findSubSystem(String envName, String sysName, String subSysName) {
        com.ca.endevor.model.entities.System system = findSystem(envName, sysName);
        SubSystem subSystem = system.findSubSystem(subSysName);
        return subSystem;
    }

    /**
     * Returns null rather than throwing when the environment is unknown.
     */
    public Stage findStage(String envName, int stageNum) {
        Environment env = findEnvironment(envName);
        return env != null ? env.findStage(stageNum) : null;
    }

    /**
     * Returns the live list, so callers' changes affect this connection.
     */
    public LinkedList<LocationDescriptor> getMappedLocations() {
        return this.mappedLocations;
    }

    /**
     * A view of the current map. It does not follow a map replaced by a later load.
     */
    public Collection<Environment> getEnvList() {
        return environmentMap.values();
    }

    /**
     * Get environment number from server.
     *
     * @param envNamePar
     *            Environment name
     *
     * @return Sequence number in server
     */
    public int getEnvSeqNumber(String envNamePar) {
        // Position of the name in the map's iteration order, or -1 when absent. With keys DEV then
        // QA, "QA" gives 1.
        int index = 0;
        for (String envName : environmentMap.keySet()) {
            if (envName.equals(envNamePar)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ca.endevor.model.entities.EndevorModelEntity#isGeneric()
     */
    @Override
    public boolean isGeneric() {
        // Every entity should say it's generic or not.
        return false;
    }

    /**
     * Identity only. Two connections with equal settings are different entities.
     */
    @Override
    public boolean isSameEndevorEntity(Object entity) {
        if (entity == this) {
            return true;
        }
        return false;
    }

    /**
     * Copies nothing.
     */
    @Override
    public final void copyEntity(EndevorModelEntity entity) {
    }

    /**
     *
     * @return endevor server name
     */
    public String getEndevorServer() {
        return this.serverName;
    }

    /**
     *
     * @param parServerName
     *            endevor server name
     */
    public void setEndevorServer(String parServerName) {
        this.serverName = parServerName;
    }

    /**
     *
     * @return endevor server port number
     */
    public String getPort() {
        return this.port;
    }

    /**
     *
     * @param parServerPortNumber
     *            server port number
     */
    public void setPort(String parServerPortNumber) {
        this.port = parServerPortNumber;
    }

    /**
     *
     * @return name of the connection
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     *
     * @param parName
     *            name of the connection
     */
    public void setConnectionName(String parName) {
        this.connectionName = parName;
    }

    /**
     * @return the name of the logged in user
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param parUserName
     *            the name of the user
     */
    public void setUserName(String parUserName) {
        this.userName = parUserName;
    }

    /**
     * @return the maxParallelJobs
     */
    public String getMaxParallelJobs() {
        return maxParallelJobs;
    }

    /**
     * @param parMaxParallelJobs
     *            the maxParallelJobs to set
     */
    public void setMaxParallelJobs(String parMaxParallelJobs) {
        this.maxParallelJobs = parMaxParallelJobs;
    }

    /**
     * @return the password of the user
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * @param parUserPassword
     *            the password of the user
     */
    public void setUserPassword(String parUserPassword) {
        this.userPassword = parUserPassword;
    }

    /**
     *
     * @param parProtocol
     *            protocol
     */
    public void setProtocol(String parProtocol) {
        this.protocol = parProtocol;
    }

    /**
     *
     * @return endevor server protocol
     */
    public String getProtocol() {
        return this.protocol;
    }

    /**
     * @return the packageFilter
     */
    public PackageFilter getPackageFilter() {
        return packageFilter;
    }

    /**
     * @param parPackageFilter
     *            the packageFilter to set
     */
    public void sSetPackageFilter(PackageFilter parPackageFilter) {
        this.packageFilter = parPackageFilter;
    }

    /**
     * @return true if packages loading is disabled
     */
    public boolean isPackagesLoadingDisabled() {
        // Throws NullPointerException if the filter was set to null. isFilteringOptionsSet is the
        // null-tolerant check.
        return packageFilter.isDoNotLoad();
    }

    /**
     * @return the packageList
     */
    public PackageList getPackageList() {
        return packageList;
    }


    public final boolean isEmpty() {
        return getEnvList().isEmpty();
    }


    /**
     * Empty strings count as missing, so after clearCredentials this returns false.
     */
    public final boolean hasCredentials() {
        if (getUserName() == null || getUserName().isEmpty() || getUserPassword() == null
                || getUserPassword().isEmpty()) {
            return false;
        }
        return true;
    }

    public final void refreshPackages() {
        PackageViewController pCtrl = PackageViewController.getInstance();
        pCtrl.refreshPackageList(this, true);
    }

    /**
     * Folder named after the connection inside the packages project, created on first use. A
     * creation failure is only logged, and the folder is returned even if it does not exist.
     */
    public final IFolder getPackagePath() {
        IFolder connFolder =
                UIPlugin.getPackagesProject().getFolder(this.connectionName);
        try {
            if (!connFolder.exists()) {
                connFolder.create(IResource.NONE, true, null);
            }
        } catch (CoreException coreExc) {
            UIPlugin.logError(coreExc);
        }
        return connFolder;
    }

    /**
     * Clears the context package of every project on this host whose package
     * is missing or no longer in edit.
     */
    public final void updateProjectPackages() {
        // A project keeps its context package only if that package is in this connection's list
        // and its status is INEDIT, compared case-insensitively.
        LinkedList<IProject> projectList = ProjectController.getInstance().getProjectsByHost(this.connectionName);
        for (IProject project : projectList) {
            Project prj = (Project) project;
            String contextPackage = prj.getContextPackage();
            int index = getPackageList().findPackage(contextPackage);
            if (index == -1 || !getPackageList().getPackages().get(index).getStatus().equalsIgnoreCase(Constants.PACKAGE_INEDIT)) {
                prj.setContextPackage("");
            }
        }
    }

    /**
     *
     * @param packageSCLFileName
     *            SCL file name to open
     */
    public final void openPackageSCL(String packageSCLFileName) {
        final IFile resource = getPackageList().getSCLFile(packageSCLFileName);

        openPackageSCL(resource);
    }

    /**
     * Returns without opening anything when the workbench has no active window.
     */
    public final void openPackageSCL(final IFile resource) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
        if (activeWindow == null) {
            return;
        }
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(activeWindow.getShell());
        try {
            // Runs forked and cancelable, so the wait does not block the UI thread and the user
            // can stop it.
            dialog.run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                    // wait until the resource exists or the user cancels
                    monitor.beginTask(Messages.Connection_WaitingForResource, IProgressMonitor.UNKNOWN);
                    // Polls until the file appears or the user cancels. A failing touch is ignored
                    // and simply retried.
                    while (!resource.exists() && !monitor.isCanceled()) {
                        try {
                            resource.touch(null);
                        } catch (CoreException e) {
                        }
                    }

                }
            });

            // Reached after the wait ends by either path, so it also runs after a cancel.
            UIPlugin.openResource(resource);

        } catch (InvocationTargetException e1) {
            UIPlugin.logError(e1);
        } catch (InterruptedException e1) {
            UIPlugin.logError(e1);
        }
    }

    /**
     *
     * @param system
     *            system for which processor groups will be loaded
     * @param type
     *            type for which processor groups will be loaded
     * @param forceProcAndTypeRetrieve
     *            boolean flag to force retrieving from server
     * @return the processor groups of the given type
     */
    public List<ProcessorGroup> loadProcGroups(com.ca.endevor.model.entities.System system, Type type,
            boolean forceProcAndTypeRetrieve) {
        // Processor groups are fetched once per system unless forced. The result is read from the
        // type, not from the list just stored.
        if (!system.areProcGroupsLoaded() || forceProcAndTypeRetrieve) {
            List<ProcessorGroup> procGrpList = RepositoryController.getInstance().getProcGroups(this, type);
            system.setProcessorGroups(procGrpList);
        }
        List<ProcessorGroup> processorGroups = type.getProcessorGroups(false);
        return processorGroups;
    }

    /**
     * @param env
     *            environment for which types will be loaded
     * @param system
     *            system for which typed will be loaded
     * @param forceProcAndTypeRetrieve
     *            boolean flag to force retrieving from server
     * @return a list of loaded types for the given environment and system
     */
    public List<Type> loadTypes(Environment env, com.ca.endevor.model.entities.System system, boolean forceProcAndTypeRetrieve) {
        // Locking the system means concurrent callers do not both fetch types for it.
        synchronized (system) {
            if (!system.areTypesLoaded() || forceProcAndTypeRetrieve) {
                List<Type> typeList = RepositoryController.getInstance().getTypesForSystem(this, env, system);
                system.loadTypes(typeList);
            }
        }
        return system.getAllTypes();
    }

    /**
     *
     * @return true if the type sequence is already loaded
     */
    public boolean isTypeSequenceLoaded() {
        // Null and empty both mean not loaded.
        if (typeSequence == null || typeSequence.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     *
     * @param type
     *            type
     * @return returns a type sequence item for the given type
     */
    public TypeSequenceItem getTypeSequenceItem(Type type) {
        for (TypeSequenceItem tsi : typeSequence) {
            if (tsi.getName().equals(type.getName())) {
                return tsi;
            }
        }
        // An unknown type yields a new empty item, never null.
        return new TypeSequenceItem();
    }

    /**
     *
     * @param env
     *            environment
     * @param stageId
     *            stage id
     * @param system
     *            system
     * @return the list of types for a given environment, stage and system
     */
    public List<Type> loadAndGetTypes(String env, String stageId, String system) {
        // An unknown system makes system1 null, and the synchronized block then throws
        // NullPointerException.
        com.ca.endevor.model.entities.System system1 = this.findSystem(env, system);

        synchronized (system1) {
            if (!system1.areTypesLoaded()) {
                loadTypes(system1.getEnvironment(), system1, false);
            }

            // Checked again because loading can leave the types unloaded.
            if (!system1.areTypesLoaded()) {
                LOGGER.warn(
                        Messages.bind(
                                Messages.Connection_NoTypes, new Object[] {env, system1,
                                        stageId}));
                return new ArrayList<Type>();
            }
        }

        // stageId must be numeric or NumberFormatException is thrown.
        List<Type> types = system1.getTypesForStage(Integer.parseInt(stageId));

        return types;
    }

    /**
     *
     * @param typeName
     *            type name
     * @param env
     *            environment
     * @param stage
     *            stage
     * @param system
     *            system
     * @return a type with given name, environment, stage and system
     */
    public Type loadAndGetType(String typeName, String env, String stage, String system) {
        // Looks up the cached type first, loads types only on a miss, and returns null if they are
        // still not loaded. The final lookup can still be null when the stage has no such type.
        Type type = null;
        com.ca.endevor.model.entities.System system1 = this.findSystem(env, system);

        synchronized (system1) {
            // first try to get the type with a given name, env, stage and sys
            type = getType(typeName, env, stage, system);

            // load types if it wasn't possible to get a type
            if (type != null) {
                return type;
            }
            loadTypes(system1.getEnvironment(), system1, false);

            // give up if the types are still not loaded
            if (!system1.areTypesLoaded()) {
                LOGGER.warn(Messages.bind(
                        Messages.Connection_UnknownType, new Object[] {typeName, env, system1, stage}));
                return null;
            }
        }
        return getType(typeName, stage, system1);
    }

    public Type getType(String typeName, String env, String stage, String system) {
        com.ca.endevor.model.entities.System system1 = this.findSystem(env, system);

        return getType(typeName, stage, system1);
    }

    /**
     * Returns null until types are loaded. The stage string must parse as an int.
     */
    public Type getType(String typeName, String stage, com.ca.endevor.model.entities.System system) {
        synchronized (system) {
            if (!system.areTypesLoaded()) {
                return null;
            }
        }

        return system.getType(typeName, Integer.parseInt(stage));
    }

    /**
     *
     * @param typeName
     *            type name
     * @param env
     *            environment
     * @param stage
     *            stage
     * @param system
     *            system
     * @return a type
     */
    public Type getOrCreateType(String typeName, String env, String stage, String system) {
        // When missing, a type is created and added to its system, which must already exist or
        // NullPointerException follows.
        Type type = this.getType(typeName, env, stage, system);

        // if the type is not existing we create it
        if (type == null) {
            type = new Type(typeName, env, system, stage, this);

        com.ca.endevor.model.entities.System system1 = this.findSystem(env, system);

            system1.addType(type);
        }

        return type;
    }

    /**
     *
     * @param typeName
     *            type name
     * @param environment
     *            environment
     * @param stageId
     *            stage id
     * @param system
     *            system
     * @return A list of proc groups for a given type and location
     */
    public List<ProcessorGroup> loadAndGetProcessorGroups(String typeName, String environment, String stageId,
            String system) {
        // An unknown type gives an empty list, not null.
        Type type = loadAndGetType(typeName, environment, stageId, system);

        if (type == null) {
            return new ArrayList<ProcessorGroup>();
        }
        if (!type.areProcGroupsLoaded()) {
            return loadProcGroups(type.getSystem(), type, false);
        }

        List<ProcessorGroup> processorGroups = type.getProcessorGroups(false);
        return processorGroups;
    }

    /**
     * @param typeSequence
     *            the typeSequence to set
     */
    public void setTypeSequence(List<TypeSequenceItem> typeSequence) {
        this.typeSequence = typeSequence;
    }

    public void addPropertyChangeListener(PropertyChangeListener provider) {
        this.pcs.addPropertyChangeListener(provider);
    }

    public void removePropertyChangeListener(PropertyChangeListener provider) {
        this.pcs.removePropertyChangeListener(provider);
    }

    /**
     * The work is posted to the UI thread and returns at once. Nothing happens unless the
     * repository view is open in the active page.
     */
    public final void establishListener(final boolean refresh) {
        final Connection curConnection = this;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchPage wbp = UIPlugin.getActivePage();
                if (wbp != null) {
                    RepositoryTreeView repTreeView = (RepositoryTreeView) wbp.findView("com.ca.endevor.repositoryView");
                    if (repTreeView != null) {
                        // The view registers itself when it is made; it is listed once.
                        removePropertyChangeListener(repTreeView);
                        addPropertyChangeListener(repTreeView);
                        // The old value is null, so the event is always delivered to listeners.
                        pcs.firePropertyChange("connection", null, curConnection); //$NON-NLS-1$
                        if (refresh) {
                            RepositoryViewContentProvider.refresh(connectionName);
                        }
                    }
                }
            }
        });
    }

    /**
     * @return the serverName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * @param parServerName
     *            the serverName to set
     */
    public void setServerName(String parServerName) {
        this.serverName = parServerName;
    }

    /**
     * @return the serverPortNumber
     */
    public String getServerPortNumber() {
        return port;
    }

    /**
     * @param parServerPortNumber
     *            the serverPortNumber to set
     */
    public void setServerPortNumber(String parServerPortNumber) {
        this.port = parServerPortNumber;
    }

    /**
     * @return the configuration name
     */
    public String getConfigName() {
        return this.configuration.getName();
    }

    /**
     * @return the configuration
     */
    public Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * @param parConfiguration the configuration to set
     */
    public void setConfiguration(Configuration parConfiguration) {
        this.configuration =parConfiguration;
    }

    /**
     * @return the confDetails
     */
    public String getConfDetails() {
        return confDetails;
    }

    /**
     * @param parConfDetails the confDetails to set
     */
    public void setConfDetails(String parConfDetails) {
        this.confDetails = parConfDetails;
    }

    public String getServiceURL() {
        return this.protocol + "://" + serverName + ":" + port;
    }

    @Override
    public String getName() {
        return getConnectionName();
    }

    public boolean isFilteringOptionsSet() {
        if (packageFilter == null) {
            return false;
        }
        return packageFilter.isFilterSet();
    }

    /**
     * Uses the project's own connection for the type list. A type matches on its non-empty file
     * extension or its name. With no match the extension itself is returned, e.g. "cbl" stays
     * "cbl".
     */
    public String getTypeBasedOnExtension(Project project, String extension) {
        Connection conn =
                RepositoryController.getInstance().getConnection(project.getConnection());
        List<Type> tempTypes =
                conn.loadAndGetTypes(project.getEnvironmentName(), project.getStageNum(),
                        project.getSystemName());
        String type = extension;
        for (Type typ : tempTypes) {
            if ((!typ.getBean().getFileExt().isEmpty() && typ.getBean().getFileExt()
                    .equals(extension)) || (typ.getName().equals(extension))) {
                type = typ.getName();
                break;
            }
        }
        return type;
    }

    public boolean isMfaEnabled() {
        return this.mfaEnabled;
    }

    /**
     * @param parMfaEnabled
     *            whether multi-factor authentication is enabled
     */
    public void sSetMfaEnabled(boolean parMfaEnabled) {
        this.mfaEnabled = parMfaEnabled;
    }

    /**
     * @return the passTicket
     */
    public synchronized String getPassTicket() {
        return passTicket;
    }

    /**
     * @param passTicket
     *            the passTicket to set
     */
    public synchronized void setPassTicket(String passTicket) {
        this.passTicket = passTicket;
    }

    public void startHeartBeat() {
        // A Java thread cannot be started twice, so a new HeartBeat is created whenever the old
        // one is absent, finished or interrupted.
        if (heartBeat == null || !heartBeat.isAlive() || heartBeat.isInterrupted()) {
            heartBeat = new HeartBeat(this);
            heartBeat.start();
        }
    }

    public void restartHeartBeat() {
        stopHeartBeat();
        startHeartBeat();
    }

    public void stopHeartBeat() {
        if (heartBeat != null) {
            heartBeat.end();
        }
    }

    public final HeartBeat getHeartBeat() {
        return heartBeat;
    }

    public final int getTokenValidFor() {
        return tokenValidFor;
    }

    /**
     * Null leaves the previous value, and a non-numeric string throws NumberFormatException.
     * Example: "30" stores 29.
     */
    public final void setTokenValidFor(String tokenValidFor) {
        if (tokenValidFor != null) {
            // keep one below the reported value
            this.tokenValidFor = Integer.parseInt(tokenValidFor) - 1;
        }
    }

    /**
     * @return the boolean that indicates if Credentials dialog is opened
     */
    public boolean isCredsDialogOpened() {
        return credsDialogOpened;
    }

    /**
     * @param credsDialogOpened
     *            the boolean that indicates if Credentials dialog is opened
     */
    public void setCredsDialogOpened(boolean credsDialogOpened) {
        this.credsDialogOpened = credsDialogOpened;
    }

    /**
     * Uses the same lock as the pass ticket accessors. Empty strings make hasCredentials false.
     */
    public synchronized void clearCredentials() {
        this.userPassword = "";
        this.passTicket = "";
    }

    @Override
    public void saveToMemento(IMemento mementoParent) {
        // All saved values go under one "Repository" child, keyed by field name.
        IMemento child = mementoParent.createChild("Repository"); //$NON-NLS-1$

        // Only String fields are written as attributes. Fields implementing IStorableInMemento
        // save themselves into the child. Null values and other types are skipped. A class-level
        // SaveToMemento makes every declared field eligible.
        Field[] fields = Connection.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(SaveToMemento.class) || Connection.class.isAnnotationPresent(SaveToMemento.class)) {
                try {
                    Object fieldValue = field.get(this);
                    if (fieldValue instanceof String) {
                        child.putString(field.getName(), (String) fieldValue);
                    } else if (fieldValue instanceof IStorableInMemento) {
                        IStorableInMemento storableField = (IStorableInMemento) fieldValue;
                        storableField.saveToMemento(child);
                    }
                } catch (Exception e) {
                    UIPlugin.logError(e);
                }
            }
        }
    }

    @Override
    public void loadFromMemento(IMemento memento) {
        if (memento != null) {
            // An attribute key maps to a field by lowercasing its first letter, e.g. "ServerName"
            // to "serverName". The SaveToMemento annotation is not checked. Keys with no matching
            // field, and an empty key, are skipped.
            String[] attributes = memento.getAttributeKeys();
            for (String attr : attributes) {
                Field field = null;
                try {
                    char chars[] = attr.toCharArray();
                    chars[0] = Character.toLowerCase(chars[0]);
                    String fieldName = new String(chars);
                    field = Connection.class.getDeclaredField(fieldName);
                } catch (Exception e) {
                    continue;
                }
                try {
                    // True for String fields and for fields of a supertype of String.
                    if (field.getType().isAssignableFrom(String.class)) {
                        String value = memento.getString(attr);
                        field.set(this, value);
                    } else {
                        // Looks only at interfaces the field type declares directly. A storable
                        // field is built with its no-arg constructor and reads from this same
                        // memento.
                        Class<?>[] interfaces = field.getType().getInterfaces();
                        boolean storable = false;
                        for (Class<?> iface : interfaces) {
                            if (iface.isAssignableFrom(IStorableInMemento.class)) {
                                storable = true;
                                break;
                            }
                        }
                        if (storable) {
                            IStorableInMemento storableObject = (IStorableInMemento) field.getType().newInstance();
                            storableObject.loadFromMemento(memento);
                            field.set(this, storableObject);
                        }
                    }
                } catch (Exception e) {
                    UIPlugin.logError(e);
                }
            }
            // A PackageFilter child replaces the current filter. Only the first such child is
            // read.
            IMemento[] pkgFilterMemento = memento.getChildren("PackageFilter"); //$NON-NLS-1$
            if (pkgFilterMemento.length > 0) {
                this.packageFilter = new PackageFilter();
                this.packageFilter.loadFromMemento(pkgFilterMemento[0]);
            }
        }
    }

}
