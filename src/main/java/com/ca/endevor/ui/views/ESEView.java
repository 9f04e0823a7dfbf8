/*
 * Provides an Eclipse view for browsing a repository connection's directories and datasets through
 * an ESETableViewer. A repository combo picks the connection, and a path combo with its saved
 * history picks the path to list. The refresh button and Enter in the path combo both start a
 * listing. The view listens to RepositoryController and to ACMViewController: connection or
 * inventory changes rebuild the repository list, and a changeDirectory request from the ACM view
 * switches the connection and lists a dataset. As the viewer's container, it receives path and
 * progress updates and shows them in the path combo and the progress bar.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.core.utils.EclipseUtils;
import com.ca.endevor.core.utils.WSUtils;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.ui.IViewerContainer;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;

/**
 * Implementation of ESE view
 */
public class ESEView extends AbstractTableViewer implements PropertyChangeListener,
    IViewerContainer<List<ESEDirectory>> {

    /**
     * Dialog-settings key under which the path history is restored and saved.
     */
    private static final String COMBO_PATH_KEY = "view_ese_path";
    /**
     * Most paths kept in the combo history and saved.
     */
    private static final int HISTORY_MAX = 10;
    private Combo comboRepo;
    private Combo comboPath;
    private ProgressBar progressBar;

    /**
     * Constructor
     */
    public ESEView() {
        // Listeners are registered here and removed in dispose, so every created view instance
        // receives events until it is closed.
        RepositoryController.getInstance().addPropertyChangeListener(this);
        ACMViewController.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void dispose() {
        // A closed view no longer follows the connections or the ACM view's requests.
        RepositoryController.getInstance().removePropertyChangeListener(this);
        ACMViewController.getInstance().removePropertyChangeListener(this);
        super.dispose();
    }

    @Override
    public final void createViewer(final Composite parent) {
        Composite compositeMain = new Composite(parent, SWT.NONE);
        compositeMain.setLayout(new FormLayout());

        Label lblRepository = new Label(compositeMain, SWT.NONE);
        FormData fd_lblRepository = new FormData();
        fd_lblRepository.left = new FormAttachment(0, 10);
        fd_lblRepository.top = new FormAttachment(0, 10);
        lblRepository.setLayoutData(fd_lblRepository);
        lblRepository.setText("Repository: ");

        comboRepo = new Combo(compositeMain, SWT.NONE);
        FormData fd_comboRepo = new FormData();
        fd_comboRepo.right = new FormAttachment(lblRepository, 155, SWT.RIGHT);
        fd_comboRepo.top = new FormAttachment(lblRepository, -2, SWT.TOP);
        fd_comboRepo.left = new FormAttachment(lblRepository, 5);
        comboRepo.setLayoutData(fd_comboRepo);
        comboRepo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The combo text is looked up by connection name. Changing the repository only
                // clears the table; nothing is listed until a path is submitted.
                Connection selectedRepo =
                    RepositoryController.getInstance().getConnection(comboRepo.getText());
                ((ESETableViewer) viewer).setRepository(selectedRepo);
                ((ESETableViewer) viewer).cleanTable();
            }
        });

        Button btnRefresh = new Button(compositeMain, SWT.NONE);
        btnRefresh.setImage(UIPlugin.getDefault().getImage("view/refresh.gif"));
        FormData fd_btnRefresh = new FormData();
        fd_btnRefresh.top = new FormAttachment(comboRepo, 5);
        fd_btnRefresh.left = new FormAttachment(lblRepository, 0, SWT.LEFT);
        btnRefresh.setLayoutData(fd_btnRefresh);
        btnRefresh.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(final MouseEvent event) {
                // Records the path in the history and then lists it as an absolute path, with
                // appendToCurrent false.
                addPathToComboItems();
                changeDirectory((ESETableViewer) viewer, comboPath.getText(), false);
            }

            @Override
            public void mouseDown(final MouseEvent event) {
                // no action
            }

            @Override
            public void mouseDoubleClick(final MouseEvent event) {
                // no action
            }
        });

        comboPath = new Combo(compositeMain, SWT.NONE);
        FormData fd_comboPath = new FormData();
        fd_comboPath.top = new FormAttachment(comboRepo, 5);
        fd_comboPath.left = new FormAttachment(btnRefresh, 5);
        fd_comboPath.right = new FormAttachment(100, -10);
        comboPath.setLayoutData(fd_comboPath);
        // Fills the path combo with the history saved under COMBO_PATH_KEY.
        EclipseUtils.restoreComboState(UIPlugin.getDefault()
            .getDialogSettings(), COMBO_PATH_KEY, comboPath);
        comboPath.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                //handled as default selected event
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                // Pressing Enter in the path combo runs the same steps as the refresh button.
                addPathToComboItems();
                changeDirectory((ESETableViewer) viewer, comboPath.getText(), false);
            }
        });

        // Starts paused; update switches it to NORMAL while a listing runs and back to PAUSED when
        // it ends.
        progressBar = new ProgressBar(compositeMain, SWT.SMOOTH | SWT.INDETERMINATE);
        FormData fd_progressBar = new FormData();
        fd_progressBar.bottom = new FormAttachment(100, -10);
        fd_progressBar.right = new FormAttachment(comboPath, 0, SWT.RIGHT);
        fd_progressBar.left = new FormAttachment(lblRepository, 0, SWT.LEFT);
        progressBar.setLayoutData(fd_progressBar);
        progressBar.setState(SWT.PAUSED);

        // Built with no connection, with background scheduling because foregroundProcessing is
        // false, and with this view as its container. A connection is set only when the repository
        // combo changes or when the ACM view sends a request.
        viewer =
            new ESETableViewer(compositeMain, SWT.FULL_SELECTION
                | SWT.BORDER | SWT.MULTI, null, false, this);
        Table tableDirectory = viewer.getTable();
        FormData fd_tableDirectory = new FormData();
        fd_tableDirectory.bottom = new FormAttachment(progressBar, -6);
        fd_tableDirectory.top = new FormAttachment(btnRefresh, 6);
        fd_tableDirectory.left = new FormAttachment(lblRepository, 0, SWT.LEFT);
        fd_tableDirectory.right = new FormAttachment(100, -10);
        tableDirectory.setLayoutData(fd_tableDirectory);
        ((ESETableViewer) viewer).initialize();
        // Fills the repository combo once at creation; after that it is refilled on connection or
        // inventory events.
        initializeRepoCombo();
        createContextMenu();

        // The table becomes the site's selection provider, so other workbench parts see its
        // selected entries.
        getSite().setSelectionProvider(viewer);
    }

    private void createContextMenu() {
        MenuManager menuManager = new MenuManager();
        Menu menu = menuManager.createContextMenu(viewer.getTable());
        viewer.getTable().setMenu(menu);
        getSite().registerContextMenu(menuManager, viewer);
    }

    private void changeDirectory(final ESETableViewer eseViewer, final String path,
        final boolean appendToCurrent)
    {
        // The returned job is ignored; progress is shown only through the container's update
        // calls.
        eseViewer.changeDirectory(path, appendToCurrent);
    }

    private void initializeRepoCombo() {
        // The current text is kept only when its name is still among the refreshed connection
        // names.
        String currentItem = comboRepo.getText();
        comboRepo.setItems(RepositoryController.getInstance().getConnectionNames());
        int currentIndex = comboRepo.indexOf(currentItem);
        if (currentIndex >= 0) {
            comboRepo.setText(currentItem);
        }
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();

        // Property events can arrive on non-UI threads, so the combo is rebuilt through asyncExec.
        if (prop.equals("connection")
            || prop.equals("inventory"))
        {
            // move to GUI thread
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    initializeRepoCombo();
                }
            });
        }

        //Check if ACM view requested a directory change
        if (prop.equals("changeDirectory")) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // The event's new value must be an ACMComponent. Its connection becomes the
                    // viewer's repository and the combo text, and its dataset name is then listed
                    // as an absolute path.
                    ACMComponent comp =
                        (ACMComponent) evt.getNewValue();
                    ((ESETableViewer) viewer).setRepository(comp.getConnection());
                    ((ESETableViewer) viewer).cleanTable();
                    comboRepo.setText(comp.getConnection().getName());
                    changeDirectory((ESETableViewer) viewer,
                        comp.getDatasetName(), false);
                }
            });
        }
    }

    private void addPathToComboItems() {
        // A path recognised as a dataset name is upper-cased before it is stored, so a lowercase
        // entry is kept in upper case.
        if (WSUtils.isDirectoryNameDSN(comboPath.getText())) {
            comboPath.setText(comboPath.getText().toUpperCase());
        }
        // Adds the path to the combo items, capped at HISTORY_MAX, and then saves the list under
        // COMBO_PATH_KEY.
        EclipseUtils.addToComboItems(comboPath, HISTORY_MAX);
        EclipseUtils.saveComboState(UIPlugin.getDefault()
            .getDialogSettings(), COMBO_PATH_KEY, comboPath, HISTORY_MAX);
    }

    @Override
    public final void update(final Object updateData, final boolean isInProgress) {
        // Called by the viewer on the UI thread; updateData is the viewer's current path string.
        String currentDirectory = (String) updateData;

        // Guards against an update that arrives before createViewer has built the combo.
        if (comboPath != null) {
            comboPath.setText(currentDirectory);
        }
        if (isInProgress) {
            progressBar.setState(SWT.NORMAL);
        } else {
            progressBar.setState(SWT.PAUSED);
        }
    }

    @Override
    public void doubleClickCallback(final List<ESEDirectory> selectedDir) {
        // View-specific processing can be defined here
    }

    @Override
    public void selectionCallback(final List<ESEDirectory> selectedDir) {
        // no action
    }
}
