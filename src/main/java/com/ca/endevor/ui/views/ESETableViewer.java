/*
 * Browses the files of a remote repository connection in a table and lists them in the background.
 * changeDirectory works out the new path and starts a ListDirectoryJob. The job's listener calls
 * refreshESEView when the job starts and again when it finishes. refreshESEView hands the path and
 * the in-progress flag to the container and shows the stored listing on the UI thread. The current
 * path and the listing are shared between job threads and the UI thread, so both are read and
 * written only under currentDirLock. Call initialize once after construction, before the table is
 * used.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.core.utils.WSUtils;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ListDirectoryJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.ui.ICAUIConstants;
import com.ca.endevor.ui.IViewerContainer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**ESE view specific viewer which has its own data model and enable background loading of
 * ESE contents to keep UI responsive
 */
public class ESETableViewer extends TableViewer {

    /**
     * Connection used for listings; while it is null, changeDirectory schedules nothing and
     * returns null.
     */
    private Connection repo;
    /**
     * Path of the latest requested listing, which may be absolute or built by appending folder
     * names; it starts empty.
     */
    private String currentDirectory;
    /**
     * Entries shown in the table; it starts as an empty list and is never null, because
     * setCurrentDirContent turns null into an empty list.
     */
    private List<ESEDirectory> currentDirContent;

    /**
     * Selects between the job manager's blocking scheduling call and its plain schedule call; the
     * one-argument constructor sets it to true.
     */
    private boolean foregroundProcessing;
    /**
     * Receives selection, double-click and path/progress updates; the one-argument constructor
     * leaves it unset.
     */
    private IViewerContainer<List<ESEDirectory>> viewerContainer;

    /**
     * Guards currentDirectory and currentDirContent across the job listener threads and the UI
     * thread.
     */
    private Object currentDirLock = new Object();

    /**
     * @param parent the parent composite
     * @param style the style bit
     */
    public ESETableViewer(final Composite parent, final int style) {
        super(parent, style);
        this.foregroundProcessing = true;
        repo = null;
        currentDirectory = "";
        currentDirContent = new ArrayList<>();
    }

    /**
     * Constructor
     * @param parent the parent composite
     * @param style the style bit
     * @param repo configured repository
     * @param foregroundProcessing indicates whether processing thread should be separate or blocking
     * @param viewerContainer container view managing this viewer
     */
    public ESETableViewer(final Composite parent, final int style,
        final Connection repo, final boolean foregroundProcessing,
        final IViewerContainer<List<ESEDirectory>> viewerContainer) {
        this(parent, style);
        this.repo = repo;
        this.foregroundProcessing = foregroundProcessing;
        this.viewerContainer = viewerContainer;
    }

    /**
     * Initializes table view:
     * <ul>
     * <li>set table columns</li>
     * <li>create listeners</li>
     * <li>set content and label providers</li>
     * </ul>
     */
    public void initialize() {
        // The only column, at index 0, shows each entry's name and an icon.
        TableViewerColumn dirTypeViewerColumn =
            new TableViewerColumn(this, SWT.LEFT, 0);
        TableColumn dirTypeColumn = dirTypeViewerColumn.getColumn();
        dirTypeColumn.setText("Directory/Member name");
        dirTypeColumn.setWidth(200);
        dirTypeColumn.setToolTipText("");
        dirTypeColumn.setResizable(true);

        dirTypeViewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public Image getImage(final Object element) {
                ESEDirectory dirElement = (ESEDirectory) element;

                // The up-folder test runs before isFolder, so a USS up-folder entry gets no icon
                // even if it also reports being a folder.
                if ((dirElement instanceof ESEUSSPath) && ((ESEUSSPath) dirElement).isUpFolder()) {
                    return null;
                } else if (dirElement.isFolder()) {
                    return PlatformUI.getWorkbench().getSharedImages()
                        .getImage(ISharedImages.IMG_OBJ_FOLDER);
                } else {
                    return PlatformUI.getWorkbench().getSharedImages()
                        .getImage(ISharedImages.IMG_OBJ_FILE);
                }
            }

            @Override
            public String getText(final Object element) {
                ESEDirectory directory = (ESEDirectory) element;
                return directory.getName();
            }

            @Override
            public Color getForeground(final Object element) {
                ESEDirectory dirElement = (ESEDirectory) element;
                // Entries with a footprint are drawn in the accent colour; the rest use the table
                // default because null is returned.
                if (dirElement.hasFootprint()) {
                    return ICAUIConstants.PACKAGE_VIEW_ROW_COLOR_1368A9;
                } else {
                    return null;
                }
            }

            @Override
            public String getToolTipText(final Object element) {
                // The footprint text becomes the row tooltip; it appears only because tooltip
                // support is enabled below.
                ESEDirectory dirElement = (ESEDirectory) element;
                return dirElement.getFootprintAsString();
            }
        });

        addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                IStructuredSelection selectedDirs =
                    (IStructuredSelection) event.getSelection();
                // Only ESEDirectory entries are passed on; any other selected object is dropped.
                List<ESEDirectory> dirs = new ArrayList<>(selectedDirs.size());
                for (Object s : selectedDirs.toList()) {
                    if (s instanceof ESEDirectory) {
                        dirs.add((ESEDirectory) s);
                    }
                }
                viewerContainer.selectionCallback(dirs);
            }
        });

        addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(final DoubleClickEvent event) {
                Object item =
                    ((StructuredSelection) event.getSelection())
                        .getFirstElement();
                ESEDirectory selectedDir = (ESEDirectory) item;

                // USS folders are handled inside the viewer. The up entry replaces the path with
                // its parent, and a folder name is appended to the current path. Everything else,
                // such as dataset entries and USS files, goes to the container as a one-element
                // list.
                if (selectedDir instanceof ESEUSSPath) {
                    ESEUSSPath path = (ESEUSSPath) selectedDir;
                    if (path.isUpFolder()) {
                        changeDirectory(WSUtils.getUpUSSFolder(path.getPath()), false);
                        return;
                    } else if (path.isFolder()) {
                        changeDirectory(selectedDir.getName(), true);
                        return;
                    }
                }

                List<ESEDirectory> returnList = new ArrayList<ESEDirectory>();
                returnList.add(selectedDir);
                viewerContainer.doubleClickCallback(returnList);
            }
        });

        ColumnViewerToolTipSupport.enableFor(this);

        setContentProvider(new IStructuredContentProvider() {
            @Override
            public Object[] getElements(final Object inputElement) {
                // Only a List input yields rows; null or any other input gives an empty table.
                if (inputElement != null && inputElement instanceof List) {
                    return ((List) inputElement).toArray();
                } else {
                    return new Object[0];
                }
            }
        });

        // Null input leaves the table empty until the first refreshESEView sets the real content.
        setInput(null);
    }

    /**
     * Change directory to the specified path
     * @param directory new path
     * @param appendToCurrent true to append path to current one, else reset
     * @return reference to scheduled job or null
     */
    public Job changeDirectory(final String directory, final boolean appendToCurrent) {
        ListDirectoryJob job;

        // An empty or null path, or a missing connection, leaves the current path untouched and
        // schedules no job.
        if ((repo == null) || (directory == null) || directory.isEmpty()) {
            return null;
        }
        // The path is updated and the job created under the lock, so the done listener compares
        // the job's path with a consistent currentDirectory.
        synchronized (currentDirLock) {
           // Appending is skipped when the current path is a dataset name; the new name then
           // replaces it. Example: current "/u/app" and "src" gives "/u/app/src", and current "/"
           // gives "/src" because no extra slash is added.
           if (appendToCurrent && !WSUtils.isDirectoryNameDSN(currentDirectory)) {
                if (!currentDirectory.endsWith("/")) {
                    currentDirectory += "/";
                }
                currentDirectory += directory;
            } else {
                currentDirectory = directory;
            }

            //create content request job
            job = new ListDirectoryJob(repo, currentDirectory, false);
            job.addJobChangeListener(new IJobChangeListener() {
                @Override
                public void sleeping(final IJobChangeEvent event) {
                    // no action;
                }

                @Override
                public void scheduled(final IJobChangeEvent event) {
                    // no action
                }

                @Override
                public void running(final IJobChangeEvent event) {
                    // Tells the container, through refreshESEView, that the listing is in
                    // progress, which ESEView uses to start its progress bar.
                    refreshESEView(true);
                }

                @Override
                public void done(final IJobChangeEvent event) {
                    ListDirectoryJob job = (ListDirectoryJob) event.getJob();
                    synchronized (currentDirLock) {
                        // A listing of another path than the current one (superseded by a later
                        // change of directory) is discarded.
                        if (!job.getDirectoryName().equals(currentDirectory)) {
                            return;
                        }
                        // A null listing from the job is stored as an empty list by
                        // setCurrentDirContent.
                        setCurrentDirContent(job.getDirectoryList());
                    }
                    // Runs outside the lock; refreshESEView only queues work for the UI thread,
                    // which takes the lock again.
                    refreshESEView(false);
                }

                @Override
                public void awake(final IJobChangeEvent event) {
                    // no action
                }

                @Override
                public void aboutToRun(final IJobChangeEvent event) {
                    // no action
                }
            });
        }

        //if foreground processing is requested, block UI until job is completed,
        //otherwise run in background
        if (foregroundProcessing) {
            // The job manager's result is returned, so callers receive whatever it gives back for
            // this job.
            return EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job);
        } else {
            return EndevorPluginJobManager.getInstance().schedule(job);
        }
    }

    /**
     * Cleans the current content of the table
     */
    public void cleanTable() {
        synchronized (currentDirLock) {
            // A fresh empty list replaces the content; currentDirectory is kept, so the combo
            // still shows the old path.
            currentDirContent = new ArrayList<ESEDirectory>();
            refreshESEView(false);
        }
    }

    /**
     * @return Current content of the table
     */
    public List<ESEDirectory> getCurrentDirContent() {
        synchronized (currentDirLock) {
            // Returns the stored list itself rather than a copy, so callers see the same object
            // the table uses.
            return currentDirContent;
        }
    }

    /**
     * Set current content of the table
     * @param content table content
     */
    public void setCurrentDirContent(final List<ESEDirectory> content) {
        synchronized (currentDirLock) {
            // Null becomes an empty list, which keeps the invariant that currentDirContent is
            // never null.
            if (content == null) {
                currentDirContent = new ArrayList<ESEDirectory>();
            } else {
                currentDirContent = content;
            }
        }
    }

    /**
     * Notify the UI thread that model has been changed and refresh underlying representation
     * @param isInProgress whether loading is in progress
     */
    public void refreshESEView(final boolean isInProgress) {
        // move to GUI thread
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The lock makes the path sent to the container and the content set as input
                // belong to the same state, even if a job finishes at the same moment.
                synchronized (currentDirLock) {
                    viewerContainer.update(currentDirectory, isInProgress);
                    setInput(getCurrentDirContent());
                }
                refresh();
            }
        });
    }

    /**
     * Sets new connection instance
     * @param repository connection instance
     */
    public void setRepository(final Connection repository) {
        // Only the connection changes; the path and content stay, so callers such as ESEView call
        // cleanTable afterwards.
        this.repo = repository;
    }
}
