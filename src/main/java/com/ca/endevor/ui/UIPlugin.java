/*
 * Serves as the Eclipse activator and a static service hub for this UI plug-in. start configures
 * log4j from a bundled log4j2.xml, installs the Jersey JAX-RS runtime delegate, reads an optional
 * ndvr.properties, activates the new-connection handler, registers a workspace change listener,
 * restores connections and projects from endevor.xml in the state location, and creates or opens
 * two internal workspace projects; stop saves that state and then tears the same pieces down.
 * Static helpers share the singleton, its EndevorLog and the handler activations with the rest of
 * the plug-in: message lookup, logging, error and credentials dialogs run on the display thread,
 * editor opening, and a signout-override prompt driven by ActionOption.
 */
package com.ca.endevor.ui;

import com.ca.endevor.commands.NewConnectionHandler;
import com.ca.endevor.commands.RemoveConnectionHandler;
import com.ca.endevor.core.ResourceChangeHandler;
import com.ca.endevor.core.log.EndevorLog;
import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;
import com.ca.endevor.ui.dialogs.CredentialsDialog;
import com.ca.endevor.ui.dialogs.DialogStatus;
import com.ca.endevor.ui.views.RepositoryTreeView;

import jakarta.ws.rs.ext.RuntimeDelegate;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.glassfish.jersey.internal.RuntimeDelegateImpl;
import org.osgi.framework.BundleContext;

/**
 * The class implements a plug-in.
 * 
 */

@SuppressWarnings("restriction")
public class UIPlugin extends AbstractUIPlugin {

    /**
     * Assigned in start, not in the constructor. Every logging call in this class dereferences it,
     * so those methods, including initializeImages reached through createImageRegistry, rely on
     * start having run first.
     */
    private static Logger logger;
    
    /**
     * Command ids passed to the handler service when the remove-connection and new-connection
     * handlers are activated.
     */
    private static final String REMOVE_COMMAND_ID = "com.ca.endevor.ui.removeConnectionCommand";
    private static final String NEW_COMMAND_ID = "com.ca.endevor.ui.newConnectionCommand";     
    
    /**
     * Editor ids: openResource replaces ENDEVOR_BROWSER with ENDEVOR_EDITOR, and also uses
     * ENDEVOR_EDITOR as its fallback when the chosen editor fails to open.
     */
    public static final String DEFAULT_EDITOR = "org.eclipse.ui.DefaultTextEditor";
    public static final String ENDEVOR_EDITOR = "com.ca.endevor.ui.editors.EndevorEditor";
    public static final String ENDEVOR_BROWSER = "com.ca.endevor.ui.editors.EndevorBrowser";
    
    /**
     * Names a directory, not a file: loadEndevorConfigurationFile appends
     * ENDEVOR_CONFIGURATION_FILE, so ENDEVORCONF=/opt/ndvr resolves to /opt/ndvr/ndvr.properties.
     */
    public static final String ENDEVOR_CONFIGURATION_ENVIRONMENT_VARIABLE = "ENDEVORCONF"; //$NON-NLS-1$
    public static final String ENDEVOR_CONFIGURATION_FILE = "ndvr.properties"; //$NON-NLS-1$
    
    /**
     * Names of the two workspace projects that start creates or opens and that isSpecialProject
     * recognises. cleanup deletes the local project together with its contents, so it is recreated
     * at each start.
     */
    public static final String ENDEVOR_LOCAL_PROJECT   = ".endevor_local";
    public static final String PACKAGES_PROJECT        = ".endevorpackages"; //$NON-NLS-1$
    
    public static final String ASTERISK = "*"; //$NON-NLS-1$
    
    public static final int SEVERITY_NONE = 0;
    public static final int SEVERITY_INFO = 1;
    public static final int SEVERITY_WARNING = 2;
    public static final int SEVERITY_ERROR = 3;
    
    //constants for question dialogs
    private static final int YES_TO_ALL = 0;
    /**
     * Together with YES_TO_ALL (0), these values equal the button indices of the five-button
     * dialog in determineOverride. The three-button dialog returns 0, 1 or 2, which are shifted by
     * two onto YES, NO and CANCEL.
     */
    private static final int NO_TO_ALL = 1;
    private static final int YES = 2;
    private static final int NO = 3;
    private static final int CANCEL = 4;
    
    //The shared instance.
    private static UIPlugin plugin;
    public static final String PLUGIN_ID = "com.ca.endevor.ui"; //$NON-NLS-1$
    
    public static final String DECORATOR_ID = "com.ca.endevor.ui.decorator";
    
    /**
     * File names that isSpecialFile matches exactly and case-sensitively.
     */
    public static final String ENDEVOR_FILE_MAP = ".endevorfilemap"; //$NON-NLS-1$
    public static final String REMOTE_FILE_MAP = ".remotefilemap"; //$NON-NLS-1$
    
    private String pluginPath; 

    /**
     * Built lazily by initializeImages and keyed by the icon path relative to the bundle's icons
     * folder, such as "small/add.png". disposeImages resets it to null, and the next
     * getImageDescriptor then rebuilds it.
     */
    private Hashtable<String, ImageDescriptor> imageDescriptors; 
    /**
     * Holds images created on first request by getImage. The plug-in owns them and disposeImages
     * disposes each one at stop, so callers must not dispose an image they get from here.
     */
    private Map<String, Image> imageCache = new HashMap<String, Image>();    	
    private boolean useCache = true;
    private ResourceBundle resourceBundle;
    /**
     * Registry from name to view. It is created on the first addView, and lookups made before that
     * return null.
     */
    private Hashtable<String,ViewPart> views = null;
    
    private static EndevorLog endevorLog;
    
    /**
     * Stays null when ENDEVORCONF is unset or when reading the properties file throws.
     */
    private Configuration ndvrConf = null; 
    
    /**
     * Registered for POST_CHANGE events in start and removed again in cleanup.
     */
    private IResourceChangeListener listener = null;
    
    /**
     * Fetched from the workbench in the constructor. The enable and disable handler methods use it
     * without a null check.
     */
    private static IHandlerService handlerService = null;
    
    /**
     * Null until the first enable call. Later enables reactivate this same activation, so one
     * handler instance is kept across disable and enable cycles.
     */
    private static IHandlerActivation removeConnHandlerActivation = null;
    private static IHandlerActivation newConnHandlerActivation = null;    
    
    /**
     * Second monitor, held inside the UIPlugin.class monitor while the constructor assigns
     * handlerService.
     */
    private static final Object HANDLER_SERVICE_LOCK = new Object();
    
    /**
     * Set by loadPackageProject and loadLocalMetaProject during start. Static accessors return
     * null before then.
     */
    private static IProject packagesProject = null;
    private static IProject localProject = null;
   
    /**
     * Records the instance returned by getDefault, loads the message bundle, creates the shared
     * EndevorLog and fetches the handler service. PlatformUI.getWorkbench is called here, so the
     * workbench must already be running when the plug-in is constructed.
     */
    public UIPlugin() {
        plugin = this;
        try {
            resourceBundle = ResourceBundle
                    .getBundle("com.ca.endevor.ui.CAUIPluginResources");//$NON-NLS-1$
        } catch (MissingResourceException x) {
            // A missing bundle is tolerated. getResourceString then returns the key itself, while
            // bind(String) returns the key wrapped in exclamation marks.
            resourceBundle = null;
        }
        endevorLog = new EndevorLog();
        
        // The outer lock is the monitor that the static synchronized handler methods hold, so
        // handlerService is not replaced while one of them runs.
        synchronized (UIPlugin.class) {
            synchronized (HANDLER_SERVICE_LOCK) {
                handlerService = (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);
            }
        }
    }
    
    /**
     * Converts a file URL to a URI through java.io.File, which percent-encodes characters that URL
     * keeps raw. For example, file:/C:/my dir/a.txt becomes file:/C:/my%20dir/a.txt. A URL with
     * any other protocol throws IllegalArgumentException naming that protocol.
     */
    public static URI fixFileURL(URL u) {
        if(!"file".equals(u.getProtocol())) {
            throw new IllegalArgumentException("protocol is "+u.getProtocol());
        }
    
        return new File(u.getFile()).toURI();
    }

    /**
     * This method is called upon plug-in activation
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // Runs first so the bundle and its state location are ready for the config lookup and for
        // the endevor.xml read in loadEndevor.
        super.start(context);
        
        logger = LogManager.getLogger(UIPlugin.class);
                
        // setup the log4j here with give URL for xml file
        LoggerContext loggerContext = (LoggerContext)LogManager.getContext(false);
        // The null base-map argument means no path variable substitution is applied. When the file
        // is absent, log4j keeps its current configuration.
        URL url = FileLocator.find(context.getBundle(), new Path("log4j2.xml"), null); //$NON-NLS-1$
        
        if (url != null)
        {
            loggerContext.setConfigLocation(url.toURI());
        }
        
        // initialize the JAX-RS runtime delegate
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());        
        
        // Startup order: configuration, new-connection handler, change listener, saved state, temp
        // files, then the packages project and the local project.
        loadEndevorConfigurationFile();        

        enableNewConnectionHandler();
        
        listener = new ResourceChangeHandler();
        // Only POST_CHANGE events reach the handler, that is, notifications sent after a workspace
        // change has completed.
        ResourcesPlugin.getWorkspace().addResourceChangeListener((IResourceChangeListener) listener, IResourceChangeEvent.POST_CHANGE);
        
        // When endevor.xml does not exist yet, as on a first run, nothing is restored and startup
        // continues.
        loadEndevor();        
        
        TempFileManager.init();
        
        // Both internal projects are created or opened after the saved state has been restored.
        loadPackageProject();
        
        loadLocalMetaProject(); 
        
        if (logger.isDebugEnabled())
        {
            logger.debug("start(BundleContext) - end"); //$NON-NLS-1$       
        }
    }

    /**
     * Loads the optional properties file named by ENDEVORCONF into ndvrConf. A missing variable
     * skips the load silently. A bad path or unreadable file only produces an info log, so plug-in
     * start never fails here.
     */
    private void loadEndevorConfigurationFile() {
        // load configuration file from the forced location
        String configurationPath = null;
        Configurations configs = new Configurations(); 
        Map<String, String> envMap = System.getenv();
        
        configurationPath = envMap.get(UIPlugin.ENDEVOR_CONFIGURATION_ENVIRONMENT_VARIABLE);
        
        if (configurationPath != null)
        {           
            try
            {
                // Canonicalisation resolves "." and ".." parts, so ENDEVORCONF=/opt/x/../ndvr
                // gives /opt/ndvr/ndvr.properties in the log message and in the load.
                configurationPath = new File(configurationPath + File.separator + ENDEVOR_CONFIGURATION_FILE).getCanonicalPath();
            }
            catch (IOException e)
            {
                // On this IOException, configurationPath still holds the raw directory from the
                // variable, and that is the value the load below receives.
                logInfo(Messages.bind(Messages.UIPlugin_ConfigNotFound, configurationPath));
            }                      
            
            try
            {                
                // Any exception from the commons-configuration load is caught below and logged at
                // info level, leaving ndvrConf null.
                ndvrConf = configs.properties(new File(configurationPath));   
                
                if (ndvrConf != null)
                {                    
                    logInfo(Messages.bind(Messages.UIPlugin_ConfigFileLoadedFrom, configurationPath));
                }
                
            }
            catch (Exception e)
            {                
                logInfo(Messages.bind(Messages.UIPlugin_ConfigNotFound, configurationPath));
            }      
        }        
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Shutdown mirrors start: state is saved, filters are saved, cleanup removes the resources
        // created at start, and super.stop runs last.
        if (logger.isDebugEnabled())
        {
            logger.debug("stop(BundleContext) - start"); //$NON-NLS-1$      
        }
        
        // Runs before cleanup so connections and projects are written while the internal projects
        // and listener still exist.
        saveEndevor();      
        
        FilterManager.saveAll();
        
        // A CoreException from cleanup propagates out of stop, and super.stop and the final debug
        // log are then not reached.
        cleanup();
        
        super.stop(context);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("stop(BundleContext) - end"); //$NON-NLS-1$       
        }
        
    }
    
    /**
     * Deletes the local project together with its disk content (force and deleteContent both
     * true); start recreates it. Temp files, linked package resources, search-result folders, the
     * listener, images and colours are released in the order below. A CoreException from the
     * delete ends the method before any later step.
     */
    private void cleanup() throws CoreException {
        //delete local project                
        localProject.delete(true, true, null);
        
        // The temp-file manager is initialised in start, so disposing it here pairs with that
        // call.
        TempFileManager.getInstance().dispose();
        
        // Linked resources are removed before the listener is detached, so those deletions are
        // still reported to it.
        cleanPackageProject();
        cleanSearchProjects();
        
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
        
        // Images are disposed last, after every view-related cleanup step.
        disposeImages();
        disposeColors();
    }

    /**
     * Returns the active workbench page.
     */
    public static IWorkbenchPage getActivePage() {
        // Chains through the active workbench window, which IWorkbench returns as null off the UI
        // thread. Callers therefore need the UI thread, or an open active window, to avoid a
        // NullPointerException.
        return plugin.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Returns the shared instance.
     */
    public static UIPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
        // A null bundle and a missing key both fall back to the key itself, so
        // getResourceString("x") returns "x" in either case.
        ResourceBundle bundle = UIPlugin.getDefault().getResourceBundle();
        try {
            return bundle != null ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    
    public static String bind(String sKey) {
         ResourceBundle bundle = UIPlugin.getDefault().getResourceBundle();
         try {
             // Unlike getResourceString, a null bundle here surfaces as a NullPointerException. It
             // is caught below and yields "!key!", so bind("x") with no bundle returns "!x!",
             // while a missing key returns plain "x".
             return bundle.getString(sKey);
         } catch (MissingResourceException e) {
             return sKey;
         } catch (NullPointerException e) {
             return "!" + sKey + "!"; //$NON-NLS-1$ //$NON-NLS-2$
         }            
    }

    public static String bind(String key, Object arg) {
        try {
            // Uses the bundle text as a MessageFormat pattern, so "Opened {0}" with arg "A.cbl"
            // gives "Opened A.cbl". A fallback key is itself formatted as the pattern, so
            // MessageFormat quoting rules for apostrophes apply to it too.
            return MessageFormat.format(bind(key), new Object[]{arg});
        } catch (MissingResourceException e) {
            return key;
        } catch (NullPointerException e) {
            return "!" + key + "!";  //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    public static String bind(String key, Object[] args) {
        try {
            // Same as the single-argument form, but the array supplies {0}, {1} and so on in
            // order.
            return MessageFormat.format(bind(key), args);
        } catch (MissingResourceException e) {
            return key;
        } catch (NullPointerException e) {
            return "!"+key+"!";  //$NON-NLS-1$//$NON-NLS-2$
        }
    }
    
    /**
     * Static synchronized, so it shares the UIPlugin.class monitor with the other enable and
     * disable methods. Before the first enable it does nothing. Otherwise it deactivates the
     * activation and marks the handler disabled, but the activation object is kept for reuse.
     */
    public static final synchronized void disableRemoveConnectionHandler() {

        if (removeConnHandlerActivation != null) {
            // Disable the handler.
            handlerService.deactivateHandler(removeConnHandlerActivation);
            RemoveConnectionHandler handler = (RemoveConnectionHandler) removeConnHandlerActivation.getHandler();
            handler.setEnableState(false);
        }

    }
    
    public static final synchronized void enableRemoveConnectionHandler() {

        // The first call registers a fresh RemoveConnectionHandler for REMOVE_COMMAND_ID. Later
        // calls reactivate the stored activation, so the same handler instance returns. Either way
        // the handler is then marked enabled.
        if (removeConnHandlerActivation == null) {
            // No activation yet: create one for the command.
            removeConnHandlerActivation = handlerService.activateHandler(REMOVE_COMMAND_ID,
                    new RemoveConnectionHandler());
        } else {
            // We re-enable the activation, so that it starts listening again
            // for property changes, and ensure it is enabled.
            removeConnHandlerActivation = handlerService.activateHandler(removeConnHandlerActivation);
        }  
        RemoveConnectionHandler handler = (RemoveConnectionHandler) removeConnHandlerActivation.getHandler();
        handler.setEnableState(true);
    }
    
    /**
     * Called from start, so the new-connection command is usable from the first session onward. It
     * follows the same create-once, reactivate-later pattern as enableRemoveConnectionHandler.
     */
    public static final synchronized void enableNewConnectionHandler() {

        if (newConnHandlerActivation == null) {
            newConnHandlerActivation = handlerService.activateHandler(NEW_COMMAND_ID,
                    new NewConnectionHandler());
        } else {
            newConnHandlerActivation = handlerService.activateHandler(newConnHandlerActivation);
        }  
        NewConnectionHandler handler = (NewConnectionHandler) newConnHandlerActivation.getHandler();
        handler.setEnableState(true);

    }
    
    /**
     * Mirrors disableRemoveConnectionHandler: it does nothing before the first enable, and it
     * keeps the activation for a later enableNewConnectionHandler.
     */
    public static final synchronized void disableNewConnectionHandler() {

        if (newConnHandlerActivation != null) {
            handlerService.deactivateHandler(newConnHandlerActivation);
            NewConnectionHandler handler = (NewConnectionHandler) newConnHandlerActivation.getHandler();
            handler.setEnableState(false);
        }        
    }  

    public boolean useCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    protected final ImageRegistry createImageRegistry () {
        // Fills imageDescriptors before the framework builds the registry. Because this runs on
        // the registry's first creation, descriptors exist even when getImageDescriptor has not
        // been called yet.
        initializeImages();
        ImageRegistry ir=super.createImageRegistry();
        return ir;
    }    
    
    public ImageDescriptor getImageDescriptor(String sID) {
        // A lazy build here lets lookups work before createImageRegistry has run or after
        // disposeImages has cleared the table.
        if (imageDescriptors == null) {
            initializeImages();
        }
        return (ImageDescriptor)imageDescriptors.get(sID);
    } 

    public Image getImage(String sID) {
        // Unknown ids return null without caching anything. Known ids create the image once and
        // serve later calls from imageCache, so getImage("small/add.png") twice returns the same
        // Image object.
        if (imageCache.get(sID) == null) {
            if (getImageDescriptor(sID) == null) {
                return null;
            } else {
                Image img = getImageDescriptor(sID).createImage();               
                imageCache.put(sID, img);
                return img;
            }
        } else {
            return (Image) imageCache.get(sID);
        }
    }

    private void initializeImages() {
        if (logger.isDebugEnabled())
        {
            logger.debug("initializeImages() - start"); //$NON-NLS-1$       
        }
     
        // create image descriptors
        imageDescriptors = new Hashtable<String, ImageDescriptor>(20);
        // Resolves the bundle root; createImageDescriptor adds "icons/" to each id, so
        // "small/add.png" maps to <bundle root>/icons/small/add.png.
        URL baseURL = getBundle().getEntry("/");
        // Each id passed here is the exact key callers must use with getImage or
        // getImageDescriptor, including the folder prefix and the case of the extension, as in
        // "small/Environment_sml.GIF".
        createImageDescriptor("small/repository.png",baseURL);
        createImageDescriptor("small/repository_new.png",baseURL);
        createImageDescriptor("small/repository_refresh.png",baseURL);
        createImageDescriptor("small/repository_remove.png",baseURL);
        createImageDescriptor("small/repository_search.png",baseURL);
        createImageDescriptor("small/search_history.png",baseURL);
        createImageDescriptor("small/environment.png",baseURL);
        createImageDescriptor("small/stage_b.png",baseURL);
        createImageDescriptor("small/stage_a.png",baseURL);

        createImageDescriptor("small/Environment_sml.GIF",baseURL);
        createImageDescriptor("small/add.png",baseURL);
        createImageDescriptor("small/element_add_to_project.png",baseURL);
        createImageDescriptor("small/create.png",baseURL);
        createImageDescriptor("small/revert.png",baseURL);
        createImageDescriptor("small/compare.png",baseURL);
        createImageDescriptor("small/conflict_synch.png",baseURL);
        createImageDescriptor("small/subsystem.png",baseURL);
        
        createImageDescriptor("small/projectFull.png",baseURL);
        createImageDescriptor("small/projectEntryStgEmpty.png",baseURL);
        createImageDescriptor("small/projectEmpty.png",baseURL);
        createImageDescriptor("small/project_loc_file.png",baseURL);
        createImageDescriptor("small/project_loc.png",baseURL);

        createImageDescriptor("small/BrokerGroup_sml.GIF",baseURL);
        createImageDescriptor("small/Promote_sml.GIF",baseURL);
        createImageDescriptor("view/refresh.gif",baseURL);
        createImageDescriptor("view/filter_ps.gif",baseURL); //$NON-NLS-1$
        
        createImageDescriptor("small/element.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/system.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/move.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/delete.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/edit.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/view.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/generate.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/signin.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/retr_loc.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/retr_mf.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/element_update.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_component.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_component_changes.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_component_history.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_component_summary.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_component_summary_levels.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_element.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_element_changes.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_element_history.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_element_master.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_element_summary.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/browse_element_summary_levels.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/list.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/list_component.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("small/list_listing.png",baseURL); //$NON-NLS-1$
        createImageDescriptor("decorators/version_controlled_synced.png", baseURL);
        createImageDescriptor("decorators/conflict.png", baseURL);
        createImageDescriptor("decorators/signout_self.png", baseURL);
        createImageDescriptor("decorators/signout_other.png", baseURL);
        createImageDescriptor("decorators/project.gif", baseURL);

        // Ids without a folder prefix map directly under the icons folder, for example "lock.png"
        // to icons/lock.png.
        createImageDescriptor("ghost.png", baseURL);
        createImageDescriptor("lock.png", baseURL);
        createImageDescriptor("log_out_green.png", baseURL);
        createImageDescriptor("error2.png", baseURL);
        createImageDescriptor("warning.png", baseURL);
        createImageDescriptor("error_fatal.png", baseURL);
        createImageDescriptor("not_generated.png", baseURL);
        createImageDescriptor("signout_red2.png", baseURL);
        createImageDescriptor("not_generated.png", baseURL);
        createImageDescriptor("backout.png", baseURL);
        createImageDescriptor("element_component.png", baseURL);
        createImageDescriptor("small/element_comp.png", baseURL);
        createImageDescriptor("element_comp_member.png", baseURL);
        createImageDescriptor("inputComponent.png", baseURL);
        createImageDescriptor("outputComponent.png", baseURL);        
        createImageDescriptor("decorators/version_controlled.png", baseURL);        
        createImageDescriptor("decorators/unknown.png", baseURL); 
        
        createImageDescriptor("small/search_project.png", baseURL);
        createImageDescriptor("small/icon_local.png", baseURL);        
        createImageDescriptor("small/icon_denied.png", baseURL);
        createImageDescriptor("small/icon_failed.png", baseURL);
        createImageDescriptor("decorators/up.png", baseURL);
        createImageDescriptor("decorators/down.png", baseURL);
        
        createImageDescriptor("large/test_acm.png", baseURL); 
        createImageDescriptor("large/credentials.png", baseURL); 
                
        if (logger.isDebugEnabled())
        {
            logger.debug("initializeImages() - end"); //$NON-NLS-1$       
        }
        
    }
    
    /**
     * Disposes every image that getImage created, empties the cache, and drops the descriptors. A
     * getImage call after this rebuilds both from scratch.
     */
    protected final void disposeImages() {
        for (Image image : imageCache.values()) {
            image.dispose();
        }
        imageCache.clear();
        imageDescriptors = null;	
    }

    protected final void disposeColors() {
        // These shared colours are disposed when the plug-in stops, so they must not be used after
        // cleanup has run.
        ICAUIConstants.PACKAGE_VIEW_ROW_COLOR_1368A9.dispose();
        ICAUIConstants.PACKAGE_VIEW_ROW_COLOR_88888D.dispose();
    }

    /**
     * setDefault only supplies the value used when the store holds no explicit setting, so a
     * user's saved choices are never overwritten here. Keys are plain strings that the preference
     * pages and actions must spell identically.
     */
    protected final void initializeDefaultPreferences(IPreferenceStore store) {
        store.setDefault("pref_co_image_label", true);
        store.setDefault("pref_cos_image_label", true);

        store.setDefault("pref_always_show_ci_desc_label", true);
        store.setDefault("pref_require_ccid", true);

        // MOVE ACTION OPTIONS DEFAULT VALUES        
        store.setDefault("pref_ao_move_del_from_element", true);
        store.setDefault("pref_ao_move_always_open_ao_dialog", true);
        store.setDefault("pref_ao_move_append_to_package", true);
        // Integer default, as are the other "add_changes_before" and "addtoproj" keys, unlike the
        // boolean keys around it.
        store.setDefault("pref_ao_move_add_changes_before", 0);
        // GENERATE ACTION OPTIONS DEFAULT VALUES        
        store.setDefault("pref_ao_gen_gen_in_place", true);
        store.setDefault("pref_ao_gen_gen_in_project", false);
        store.setDefault("pref_ao_gen_nosource", true);
        store.setDefault("pref_ao_gen_always_open_ao_dialog", true);
        store.setDefault("pref_ao_gen_add_changes_before", 0);
        // DELETE ACTION OPTIONS DEFAULT VALUES        
        store.setDefault("pref_ao_del_always_open_ao_dialog", true);
     // Connection time to wait for connection to be made
        store.setDefault("pref_connection_axis_timeout", 120);
        
        // SIGNIN ACTION OPTIONS DEFAULT VALUES        
        store.setDefault("pref_ao_signin_always_open_ao_dialog", true);        
        
        // ADD ACTION OPTIONS DEFAULT VALUES        
        store.setDefault("pref_ao_add_generate_afterwards", true);
        store.setDefault("pref_ao_add_override_signout", false);
        store.setDefault("pref_ao_add_truncate_lines", false);                
        store.setDefault("pref_ao_add_always_open_ao_dialog", true);

        // ADD TO PROJECT ACTION OPTIONS DEFAULT VALUES
        store.setDefault("pref_ao_addtoproj_add_afterwards", 0);

        // SET FOCUS TO ACTION COMMAND MESSAGES PANEL ON ACTION EXECUTION
        store.setDefault("pref_acm_set_focus", true);
                
        //SHOW MESSAGES LABEL
        store.setDefault("pref_errors_warnings_info_label", true);
        store.setDefault("pref_errors_label", false);
        // Defaults select the combined errors-warnings-info label and turn off the two narrower
        // label variants.
        store.setDefault("pref_errors_warnings_label", false);
        
        // for heart beat
        store.setDefault("pref_connection_mfa_heartbeat_max_time", 120);
        
        // generate status code (stoprc)
        store.setDefault("pref_generate_stoprc", "");
        
        // global/default ccid and comment
        store.setDefault("pref_global_ccid", Messages.Pref_Global_Ccid_default_txt);
        store.setDefault("pref_global_comment", Messages.Pref_Global_Comment_default_txt);
      
    }
    
    /**
     * Stores a descriptor under sID for the URL icons/<sID> relative to baseURL. A
     * MalformedURLException is swallowed, leaving url null when the descriptor is created.
     */
    protected void createImageDescriptor(String sID, URL baseURL) {
        URL url = null;
        try {
            url = new URL(baseURL, "icons/" + sID);
        } catch (MalformedURLException e) {
            // should not happen
        }
        ImageDescriptor desc = ImageDescriptor.createFromURL(url);
        imageDescriptors.put(sID, desc);
    }

    /**
     * Adds the specified viewer to the set of viewers.
     * 
     * @param name
     *            the name of the viewer
     * @param viewer
     *            the viewer to be added
     * @return the viewer previously registered with the name
     */
    public Object addView(String name, ViewPart viewer) {
      // Hashtable rejects null keys and values, so a null name or viewer throws
      // NullPointerException. Adding under an existing name replaces the earlier view and returns
      // it.
      if (views == null) {
        views = new Hashtable<String,ViewPart>();
      }
      return views.put(name, viewer);
    }
    
    /**
     * Removes the viewer registered with the specified name.
     * 
     * @param viewer
     *            the name of the viewer to be removed
     * @return the viewer removed
     */
    public Object removeView(String viewer) {
      // Returns null both when nothing was ever registered and when the name is unknown.
      if (views == null) {
        return null;
      }
      return views.remove(viewer);
    }
    
    /**
     * Returns the viewer registered with the specified name.
     * 
     * @return the viewer, or null if none is registered
     */
    public ViewPart findView(String viewer) {
      // Returns null when no registry exists yet, as well as when the name has no entry.
      if (views == null) {
        return null;
      }
      return (ViewPart) views.get(viewer);
    }
    
    /**
     * Reads endevor.xml from the state location into an XMLMemento and hands it to the overload
     * below. A missing file is silent, other failures such as malformed XML are logged twice
     * (log4j and EndevorLog), and the reader is closed in every case.
     */
    private void loadEndevor() {
        if (logger.isDebugEnabled())
        {
            logger.debug("loadEndevor() - start"); //$NON-NLS-1$      
        }
        
        // view the state directory
        FileReader reader = null;
        try {
            reader = new FileReader(getEndevorFile());
            // createReadRoot parses the whole file, so a parse failure lands in the generic catch
            // before any connection is restored.
            loadEndevor(XMLMemento.createReadRoot(reader));
        } catch (FileNotFoundException e) {
            // ignore exception (means file does not exist yet)
        } catch (Exception e) {
            logger.error("loadEndevor()", e); //$NON-NLS-1$
            
            logError(e);
        }
        finally {         
                try {
                    if (reader != null)
                    {
                        reader.close();
                    }
                } catch (IOException e) {                
                    logError(e);
                }
            
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug("loadEndevor() - end"); //$NON-NLS-1$       
        }
    }
    
    /**
     * Connections are restored before projects, each from its own child element; either child may
     * be absent.
     */
    private void loadEndevor(XMLMemento memento) {
        if (logger.isDebugEnabled())
        {
            logger.debug("loadEndevor(XMLMemento) - start"); //$NON-NLS-1$       
        }
                
        // load repositories
        IMemento connections = memento.getChild("Repositories"); //$NON-NLS-1$
        // Accepts either element name, so files written with a Connections child still load;
        // saveEndevor always writes Repositories.
        if (connections == null) {
            connections = memento.getChild("Connections"); //$NON-NLS-1$
        }
        restoreConnections(connections);
        
        // load projects
        IMemento projects = memento.getChild("Projects");
        // A missing Projects child reaches restoreProjects as null, which returns without doing
        // anything.
        restoreProjects(projects);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("loadEndevor(XMLMemento) - end"); //$NON-NLS-1$       
        }
    }    
    
    /**
     * Gets the handle, then creates the project when absent and opens it when closed. A
     * CoreException is only printed, so start continues with a project that may be closed or
     * missing.
     */
    private void loadLocalMetaProject() {
        localProject = getEclipseProject(ENDEVOR_LOCAL_PROJECT);
        
        try {
            if (!localProject.exists()) {
                localProject.create(null);
            }

            if (!localProject.isOpen()) {
                localProject.open(null);
            }           
        } catch (CoreException e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Creates the packages project with a descriptive comment when absent, then opens it. A create
     * failure is logged through EndevorLog, while an open failure is only printed.
     */
    private void loadPackageProject() {
        packagesProject = getEclipseProject(PACKAGES_PROJECT);
        
        if (!packagesProject.exists()) {
            IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(PACKAGES_PROJECT);
            description.setComment(Messages.UIPlugin_InternalProjectForPackages);
            
            try {
                packagesProject.create(description, null);
            } catch (CoreException e) {
                logError(Messages.UIPlugin_ErrorWhenCreatingProject, e);
            }
        }
        
        try {
            packagesProject.open(null);
        } catch (CoreException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Deletes linked resources at the top level of the packages project and one level inside each
     * folder; deeper levels are not scanned. For example, a linked CONN1/PKG1 is deleted, while a
     * plain folder CONN1 stays. A CoreException stops the scan and is printed.
     */
    private void cleanPackageProject() {
        try {
            for (IResource resource : packagesProject.members()) {
                if (resource.getType() == IResource.FOLDER) {
                    for (IResource folderResource : ((IFolder) resource).members()) {
                        if (folderResource.isLinked()) {
                            folderResource.delete(true, null);
                        }
                    }
                }
                
                // A folder checked above can also be linked itself. Its linked children are
                // removed first, then the folder itself.
                if (resource.isLinked()) {
                    resource.delete(true, null);
                }
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
    
    private void cleanSearchProjects() {
        IPath rootPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        
        // Deletes, through java.io rather than the workspace API, every directory directly under
        // the workspace root location whose name starts with "EndevorSearchResults".
        File[] subdirs = rootPath.toFile().listFiles(new FileFilter() {            
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getName().startsWith("EndevorSearchResults")) {
                    return true;
                }
                return false;
            }
        });
        
        
        // listFiles returns null when the root cannot be listed, which is treated as nothing to
        // delete.
        if (subdirs != null) {            
            for (File searchDir : subdirs) {
                FileUtils.recursiveDelete(searchDir);
            }
        }
    }

    /**
     * Builds one Project per Project child, adds it to the ProjectController, selects it when it
     * is marked current, and then loads its remote file map. With several current entries, the
     * last one stays selected.
     */
    private void restoreProjects(IMemento memento) {
        if (logger.isDebugEnabled())
        {
            logger.debug("restoreProjects(IMemento) - start"); //$NON-NLS-1$       
        }
        
        if (memento == null)
        {
            return;
        }
        
        IMemento[] projects = memento.getChildren("Project");
        ProjectController list = ProjectController.getInstance();
        for (IMemento projectMemento : projects) {
            Project prj = new Project();
            prj.loadFromMemento(projectMemento);
            list.addProject(prj);
            
            if (prj.isCurrent()) {
                ProjectController.getInstance().setSelectedProject(prj);
            }
            
            // Runs after the project is registered and possibly selected, so the map is loaded for
            // a project already known to the controller.
            prj.loadRemoteFileMap();            
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug("restoreProjects(IMemento) - end"); //$NON-NLS-1$       
        }
    }


    /**
     * Reads Repository children, or Connection children when there are none, and adds each
     * restored Connection to the RepositoryController. A null memento returns early.
     */
    private void restoreConnections(IMemento memento) {
        // restore connections
        if (logger.isDebugEnabled())
        {
            logger.debug("restoreConnections(IMemento) - start"); //$NON-NLS-1$       
        }
        
        if (memento == null)
        {
            return;
        }
        
        IMemento[] repositories = memento.getChildren("Repository"); //$NON-NLS-1$
        // The fallback is used only when no Repository child exists; the two names are never mixed
        // in one file.
        if (repositories.length <= 0) {
            repositories = memento.getChildren("Connection"); //$NON-NLS-1$
        }
        RepositoryController list = RepositoryController.getInstance();
        for (IMemento repoMemento : repositories) {
            Connection restoredRepo = new Connection();
            restoredRepo.loadFromMemento(repoMemento);
            list.addConnection(restoredRepo, false);
        }
        
        // With nothing restored, the tree view registered as "ElementRep", if present, sets its
        // initial selection. This applies only when that view was already added through addView.
        if (repositories.length <= 0) {
            RepositoryTreeView viewer = (RepositoryTreeView) findView("ElementRep");
            
            if (viewer != null) {
                viewer.setInitialSelected();
            }
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("restoreConnections(IMemento) - end"); //$NON-NLS-1$       
        }
    }
    
    /**
     * Builds a fresh "endevor" memento and overwrites endevor.xml with it. A write failure is
     * logged, not thrown, so stop continues, and the writer is always closed.
     */
    public final void saveEndevor() {
        if (logger.isDebugEnabled())
        {
            logger.debug("saveEndevor() - start"); //$NON-NLS-1$       
        }
                
        XMLMemento memento = (XMLMemento) XMLMemento.createWriteRoot("endevor"); //$NON-NLS-1$
        saveEndevor(memento);
        
        FileWriter writer = null;
        try {
            // FileWriter truncates the existing file, so a failure inside memento.save can leave
            // endevor.xml partly written.
            writer = new FileWriter(getEndevorFile());
            memento.save(writer);
        } catch (IOException e) {
            logError(e);
        }
        finally {
            try {
                if (writer != null)
                {
                    writer.close();
                }
            } catch (IOException e) {               
                logError(e);
            }
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug("saveEndevor() - end"); //$NON-NLS-1$       
        }
    }

    /**
     * Save the plug-in state.
     */
    private void saveEndevor(XMLMemento memento) {
        if (logger.isDebugEnabled())
        {
            logger.debug("saveEndevor(XMLMemento) - start"); //$NON-NLS-1$       
        }
        
        // save repositories
        IMemento repositoriesMemento = memento.createChild("Repositories");
        // Every connection writes itself under a Repositories child, which loadEndevor reads
        // first.
        RepositoryController repoControl = RepositoryController.getInstance();
        List<Connection> repositories = repoControl.getConnections();
        for (Connection repo : repositories) {
            repo.saveToMemento(repositoriesMemento);
        }
        
        // save projects
        IMemento projects = memento.createChild("Projects");
        ProjectController projs = ProjectController.getInstance();
        // Each listed name is looked up again in the controller; the project's memento goes under
        // Projects, and its remote file map is serialised at the same time.
        String[] projNames = projs.getProjectList(false);
        for (int i = 0; i < projNames.length; i++) {
            String name = (String) projNames[i];
            Project proj = (Project) projs.getProject(name);
            proj.saveToMemento(projects);
            proj.serializeRemoteFileMap();
        }                                                      
        
        if (logger.isDebugEnabled())
        {
            logger.debug("saveEndevor(XMLMemento) - end"); //$NON-NLS-1$       
        }
    }

    /**
     * Return the plug-in state file
     * 
     * @return the plug-in state file
     */
    private File getEndevorFile() {
        // Resolves through getDefault, so it needs the shared instance; the file is <plug-in state
        // location>/endevor.xml.
        return UIPlugin.getDefault().getStateLocation().append("endevor.xml").toFile();
    }

    public final String getID() {
        return "com.ca.endevor.uiProject";
    }
    
    /**
     * Returns a workspace handle only; the project may not exist yet, which is why callers check
     * exists before using it.
     */
    public static IProject getEclipseProject (String name) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        return root.getProject(name);
    }
    
    /**
     * These overloads delegate to the shared EndevorLog created in the constructor. CoreException
     * and TeamException are logged through their IStatus.
     */
    public static void log(IStatus s) {
        endevorLog.log(s);
    }
    
    public static void log(CoreException e) {
        endevorLog.log(e.getStatus());
    }
    
    public static void log(TeamException e) {
        endevorLog.log(e.getStatus());
    }

    public static EndevorLog getEndevorLog() {
        return endevorLog;
    }
    
    /**
     * The overloads without a ProcessedActionResponse pass null for it.
     */
    public static void logError(String message, Throwable e) {
        endevorLog.logError(message, e, null);    
    }  
    
    public static void logError(String message, Throwable e, ProcessedActionResponse response) {
        endevorLog.logError(message, e, response);    
    } 
    
    public static void logError(Throwable e1) {                    
        endevorLog.logError(e1);
    }  

    public static void logError(String message) {        
        endevorLog.logError(message, null);    
    }
    
    public static void logError(String message, ProcessedActionResponse response) {        
        endevorLog.logError(message, response);    
    }

    public static void logWarning(String string) {
        endevorLog.logWarning(string, null);    
    }
    
    public static void logWarning(String string, ProcessedActionResponse response) {
        endevorLog.logWarning(string, response);    
    }

    public static void logInfo(String string) {
        endevorLog.logInfo(string, null);    
    }
    
    public static void logInfo(String string, ProcessedActionResponse response) {
        endevorLog.logInfo(string, response);   
    } 

    /**
     * Shows an error dialog on the display thread. syncExec blocks the caller until the dialog
     * closes, and when already on that thread it runs at once. A non-empty messageText replaces
     * the default action and element text entirely, while the title always names the action.
     */
    public static void displayErrorMessage(final String action, final String name, final String messageText)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                String dialogTitle = Messages.bind(Messages.UIPlugin_ActionHasFailed, action);                
                String dialogMessage = Messages.bind(Messages.UIPlugin_ActionElementHasFailed, action, name);
                
                if (messageText != null && !messageText.isEmpty())
                {
                    dialogMessage = messageText;
                }
                
                MessageDialog.openError(Display.getDefault().getActiveShell(), dialogTitle , dialogMessage);                
            }
        });
    }

    /**
     * Like displayErrorMessage, but the default text ends with a continue question and the
     * dialog's open() result is returned. If the runnable never sets the status, the caller gets
     * Window.CANCEL.
     */
    public static int displayErrorMessageWithContinue(final String action, final String name, final String messageText)
    {
        final DialogStatus dialogResult = new DialogStatus(Window.CANCEL);
        
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                String dialogTitle = Messages.bind(Messages.UIPlugin_ActionHasFailed, action);                
                // A non-empty messageText replaces this whole text, including the continue
                // question.
                String dialogMessage = Messages.bind(Messages.UIPlugin_ActionElementHasFailed, action, name) + "\n" + Messages.UIPlugin_ContinueQuestion; //$NON-NLS-1$
                
                if (messageText != null && !messageText.isEmpty())
                {
                    dialogMessage = messageText;
                }
                
                BasicMessageDialog dialog = new BasicMessageDialog(1, dialogTitle, dialogMessage, false);
                
                dialogResult.setStatus(dialog.open());
                 
            }
        });
        
        return dialogResult.getStatus();
    }
    
    /**
     * Must run on the display thread because it opens a dialog. The flag, checked under the
     * connection's monitor, stops a second dialog for the same connection; a duplicate request
     * returns Window.CANCEL at once. When the dialog closes, notifyAll wakes any thread waiting in
     * askForCredentials.
     */
    private static int openCredentialsDialog(Connection conn) {
        int returnCode = Window.CANCEL;        
        synchronized (conn) {   
            // Threads waiting in askForCredentials on this duplicate path are woken later by the
            // notifyAll of the dialog that is already open.
            if (conn.isCredsDialogOpened()) {
                //a credentials dialog has already been opened for this Connection 
                return returnCode;
            }
            
            conn.setCredsDialogOpened(true);
            IWorkbenchPage activePage = UIPlugin.getActivePage();
            Shell shell = activePage.getWorkbenchWindow().getShell();
            CredentialsDialog dialog = new CredentialsDialog(shell, conn);
            returnCode = dialog.open();
            conn.setCredsDialogOpened(false);
            conn.notifyAll();
        }
        return returnCode;
    }
    
    /**
     * Thread-safe method that opens a credentials dialog in the Display thread
     * and waits for it to be closed.
     * 
     * @param conn a Connection object needed for the credentials dialog 
     * @return Window.OK if the connection has credentials afterwards, -1 if conn is null,
     * otherwise the dialog's return code
     */
    public static int askForCredentials(final Connection conn) {
        if (conn == null) {
            return -1;
        }
        
        final DialogStatus dialogResult = new DialogStatus(Window.CANCEL);

        // Holding the connection's monitor serialises credential requests per connection. On the
        // display thread the dialog opens directly; the monitor is reentrant, so
        // openCredentialsDialog can lock it again.
        synchronized (conn) {
            
            if (Thread.currentThread().equals(Display.getDefault().getThread())) {
                int returnCode = openCredentialsDialog(conn);
                dialogResult.setStatus(returnCode);
            } 
            else
            {
                // From another thread the dialog is queued with asyncExec and this thread waits.
                // wait releases the monitor, so the display thread can enter
                // openCredentialsDialog, and its notifyAll ends the wait.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run()
                    {
                        int returnCode = openCredentialsDialog(conn);
                        dialogResult.setStatus(returnCode);
                    }
                });
                
                try {
                    // An interrupt is swallowed, and control goes on to the credentials check
                    // below as if the dialog had closed.
                    conn.wait();
                } catch (InterruptedException e1) {
                }
            }
            
            // The outcome is judged by the connection, not the button. If credentials are present
            // afterwards, the result is Window.OK, and MFA connections also start their heartbeat.
            // Otherwise the dialog's return code is returned.
            if (conn.hasCredentials()) {
                if (conn.isMfaEnabled()) {
                    conn.startHeartBeat();
                }
                return Window.OK;
            }
        }
        
        return dialogResult.getStatus();
    }

    public Configuration getNdvrConf() {
        return ndvrConf;
    }

    public static IProject getPackagesProject() {        
        return packagesProject;
    }

    public static IProject getLocalMetaProject() {       
        return localProject;
    }
    
    /**
     * Matches exact names, so a file named ".EndevorFileMap" is not special.
     */
    public static boolean isSpecialFile(IFile file) {
        if (file.getName().equals(ENDEVOR_FILE_MAP)) {
            return true;
        } else if (file.getName().equals(REMOTE_FILE_MAP)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Exact, case-sensitive comparison; a null name throws NullPointerException.
     */
    public static boolean isSpecialProject(String projectName) {
        if (projectName.equals(ENDEVOR_LOCAL_PROJECT)) {
          return true;
        }
        else if (projectName.equals(PACKAGES_PROJECT)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without an active page. Otherwise the editor choice and opening are queued on
     * the display thread with asyncExec, so the method returns before the editor opens.
     */
    public static void openResource(final IFile resource) {
        // Looked up on the calling thread, so getActivePage's UI-thread requirement applies to the
        // caller.
        final IWorkbenchPage activePage = UIPlugin.getActivePage();

        if (activePage != null) {
            final Display display = Display.getDefault();
            final IFileEditorInput ei = new FileEditorInput(resource);
                                
            display.asyncExec(new Runnable() {
               
                @Override
                public void run() {
                    try {                                                    
                        IEditorDescriptor editorDesc = null;
                        
                        // Content type is consulted and no interactive choice is allowed. The
                        // editor then receives an EndevorFileEditorInput rather than the plain
                        // input built above.
                        editorDesc = IDE.getEditorDescriptor(resource, true, false);
                                 
                        EndevorFileEditorInput editorInput = new EndevorFileEditorInput(resource);
                        // A resource whose default editor is ENDEVOR_BROWSER opens in
                        // ENDEVOR_EDITOR instead.
                        if (editorDesc.getId().equals(UIPlugin.ENDEVOR_BROWSER)) {
                            activePage.openEditor(editorInput, UIPlugin.ENDEVOR_EDITOR);
                        }
                        else {                  
                            activePage.openEditor(editorInput, editorDesc.getId());
                        }                 
                    } catch (PartInitException e) {
                        // On PartInitException the plain FileEditorInput is retried in
                        // ENDEVOR_EDITOR. If that also fails, the first exception is the one
                        // logged.
                        try {
                            activePage.openEditor(ei, UIPlugin.ENDEVOR_EDITOR);
                        } catch (PartInitException e1) {
                            logError(e);
                        }
                    }
                }
            });
        }
    }

    public String getPluginPath () {
        return pluginPath;
    }
    
    /**
     * Checks whether the override signout is needed for the action executed through GUI.
     * @param element
     * @param emptySignoutAllowed
     * @return false -> signoutoverride is not needed, true -> signoutoverride is needed
     */
    public static boolean needOverrideSignout(BaseElement element, boolean emptySignoutAllowed)
    {
        // Returns true when the element is signed out to another user, or to nobody while
        // emptySignoutAllowed is false. Example: signout "USER2" with current user "USER1" returns
        // true; signout "" with emptySignoutAllowed true returns false. Comparison is exact and
        // case-sensitive.
        String signedOutTo = element.getSignout();
        Connection repo = element.getConnection();
        String currentUser = repo.getUserName();

        //if the element is signed out to other...
        if ((!signedOutTo.equals(currentUser) && !signedOutTo.equals(""))
        //or is signed out to no one, but the action does not allow an empty signout
                || (signedOutTo.equals("") && !emptySignoutAllowed)) {
            //signout override is needed
            return true;
        }

        return false;
    }
    
    /**
     * Decides whether an action may proceed and whether it must override a signout. The return
     * value is Dialog.CANCEL only for Cancel, otherwise Dialog.OK. The override choice is passed
     * back through options, which also stores yes-to-all or no-to-all for the later elements of a
     * batch.
     */
    public int determineOverride(BaseElement element, boolean multipleElements, ActionOption options, boolean emptySignoutAllowed) {
        int dialogReturn = 0;
        
        // Skips everything, returning Dialog.OK, when no override is needed or options already
        // request one.
        if (UIPlugin.needOverrideSignout(element, emptySignoutAllowed) && !options.isOverrideSignout()) {
            // A stored yes-to-all or no-to-all answer from an earlier element is reused without
            // showing a dialog.
            if (options.getOverrideSignoutForAll() == ActionOption.OveSignType.YES) {
                dialogReturn = UIPlugin.YES;
            }
            else if (options.getOverrideSignoutForAll() == ActionOption.OveSignType.NO) {
                dialogReturn = UIPlugin.NO;
            }
            else
                if (options.getOverrideSignoutForAll() == ActionOption.OveSignType.NONE) {
                    String signedOutTo = element.getSignout();
                    String fullText;
                    if (signedOutTo.equals("")) {
                        fullText = Messages.bind(Messages.UIPlugin_ElementNotSignedOutToAnyone, new Object[] {element.getName(), element
                                .getTypeName()});
                    } else {
                        fullText = Messages.bind(Messages.UIPlugin_ElementSignedOutTo, new Object[] {element.getName(), element.getTypeName(), signedOutTo});
                    }
                    IWorkbenchPage activePage = getActivePage();
                    Shell shell = activePage.getWorkbenchWindow().getShell();
                    
                    String txt = fullText + Messages.UIPlugin_OverrideSignOutMessage;
                    String title = Messages.UIPlugin_OverrideSignoutWarning;
                    
                    String[] buttons = new String[] {"", "", ""};
                    if (!multipleElements) {
                        //signedout warning dialog
                        buttons[0] = "&Yes";
                        buttons[1] = "&No";
                        buttons[2] = "&Cancel";                       

                        MessageDialog message = new MessageDialog(shell, title, null, txt, MessageDialog.WARNING, buttons, 0);
                        dialogReturn = message.open();
                        // open() returns a negative code when the dialog is closed without a
                        // button. Mapping it to 2 makes it Cancel: 2 plus 2 gives 4, CANCEL.
                        if (dialogReturn < 0) {
                            dialogReturn = 2; // closed without a button: treat as Cancel
                        }
                        // Example: the user clicks No, index 1, which becomes 3 (NO), so the
                        // method returns Dialog.OK without setting the override.
                        dialogReturn+=2; //to map values 0/1/2 to YES/NO/CANCEL
                    } else  {
                        //signedout warning/question dialog
                        buttons = new String[] {"", "", "", "", ""};
                        buttons[0] = "Yes to &all";
                        buttons[1] = "No to a&ll";
                        buttons[2] = "&Yes";
                        buttons[3] = "&No";
                        buttons[4] = "&Cancel";                        

                        // Button indices here equal the constants directly, with Yes (index 2) as
                        // default. A negative result from closing this dialog takes the default
                        // branch of the switch below.
                        MessageDialog message = new MessageDialog(shell, title, null, txt, MessageDialog.WARNING, buttons, 2);
                        dialogReturn = message.open();
                    }
                }
            // Cases fall through on purpose: YES_TO_ALL records YES for later elements and
            // continues like YES to set the override; NO_TO_ALL records NO and returns OK like NO.
            // Only CANCEL returns Dialog.CANCEL.
            switch (dialogReturn) {
                case UIPlugin.YES_TO_ALL:   options.setOverrideSignoutForAll(ActionOption.OveSignType.YES);
                case UIPlugin.YES:          break;
                case UIPlugin.NO_TO_ALL:    options.setOverrideSignoutForAll(ActionOption.OveSignType.NO);
                case UIPlugin.NO:           return Dialog.OK;
                case UIPlugin.CANCEL:       return Dialog.CANCEL;
                default:                    return Dialog.OK;
            }
            // Reached only from YES or YES_TO_ALL; later calls with these options then skip the
            // prompt entirely.
            options.setOverrideSignout(true);
        }

        return Dialog.OK;
    }     
    
    /**
     * Deletes, with force, the folder named after the connection inside the packages project. A
     * CoreException is printed, not rethrown.
     */
    public static void removePackageFolder(String connName) {
        try {
            IResource folderResource = packagesProject.getFolder(connName);
            folderResource.delete(true, null);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
  
}
