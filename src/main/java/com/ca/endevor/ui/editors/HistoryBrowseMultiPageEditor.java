/*
 * A multi-page Eclipse editor that opens a history listing file, parses it and shows it on four
 * tabs: the raw text (page 0), a history view, a browse view and an info summary (pages 1 to 3).
 * createPages builds the text page first because the parsers read that page's document.
 * parseMetadata, then parseElementHistory or parseComponentHistory, fill the shared fields that
 * the later pages render: location, version headers in changes, per-line records in historyLines,
 * and last generate and last action info. Selecting a version in either table generates or reuses
 * a derived file in the history file's folder, shown in a nested HistoryChangesEditor; on the
 * history side that file also gets added/removed markers and per-line blame. The derived files are
 * cached per version and deleted in dispose, and the editor closes itself when its project closes
 * or the workbench shuts down.
 */
package com.ca.endevor.ui.editors;

import com.ca.endevor.element.EndevorFileEditorInput;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.UIPlugin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * An editor with multiple pages.
 */

public class HistoryBrowseMultiPageEditor extends MultiPageEditorPart implements IResourceChangeListener {

    /**
     * Editor id that openResource passes to IDE.openEditor; it is also compared with
     * DEFAULT_EDITOR when opening fails.
     */
    public static final String ID = "com.ca.endevor.ui.editors.HistoryBrowseEditor";

    // fallback editor used if this editor cannot be opened
    public static final String DEFAULT_EDITOR = "org.eclipse.ui.DefaultTextEditor";

    /**
     * Matched against a whole line, with leading and trailing .* so the heading may sit anywhere
     * in it; parseMetadata stops scanning at the first line that matches.
     */
    private static final String SOURCE_LEVEL_INFO_PATTERN = ".*---\\s+SOURCE LEVEL INFORMATION\\s+---.*";

    /**
     * Heading that ends the component change header section in parseComponentHistory; lines after
     * it are read as element history lines.
     */
    private static final String ELEMENT_INFO_PATTERN = ".*---\\s+ELEMENT INFORMATION\\s+---.*";

    /**
     * Groups: 1 is an optional single "%", 2 is the four-digit added version after "+", 3 is
     * either a four-digit removed version or four spaces after a "-" or space separator, 4 is the
     * rest after one space. For example "%+0100-0102 MOVE A" gives "%", "0100", "0102" and "MOVE
     * A".
     */
    private static final String HISTORY_LINE_PATTERN = "^\\s*(%{0,1})\\+([0-9]{4})(?:-| )([0-9]{4}|\\s{4}) (.*)$";

    /**
     * Eight groups, passed in order to the eight-argument ChangeInfo constructor: four digits, an
     * optional capital letter, 1 to 8 characters, 7 non-blanks, 5 non-blanks, a run of digits, 1
     * to 12 characters, then the rest of the line.
     */
    private static final String SOURCE_CHANGE_LINE_PATTERN = "^\\s*([0-9]{4})\\s+([A-Z]{0,1})\\s+(.{1,8})\\s+(\\S{7})\\s+(\\S{5})\\s+([0-9]+)\\s+(.{1,12})\\s+(.*)";

    /**
     * Seven groups shaped like the source change header, except that the first is 4 to 10 capital
     * letters and there is no digit-only group. A header starting with four digits therefore never
     * matches here, so the two line kinds stay apart even though this pattern is tried first.
     */
    private static final String LAST_ACTION_LINE_PATTERN =
            "^\\s*([A-Z]{4,10})\\s+([A-Z]{0,1})\\s+(.{1,8})\\s+(\\S{7})\\s+(\\S{5})\\s+(.{1,12})\\s+(.*)";

    /**
     * Checked with contains, not as a regex, so the text may appear anywhere in the line.
     */
    private static final String NOT_PROCESSED_LINE = "THIS ELEMENT HAS NOT BEEN PROCESSED.";

    /**
     * Captures environment, system and subsystem as word characters; parseMetadata expects the
     * stage line directly after this one.
     */
    private static final String META_DATA_LINE_1 =
            "^.*ENVIRONMENT:\\s+(\\w+)\\s+SYSTEM:\\s+(\\w+)\\s+SUBSYSTEM:\\s+(\\w+).*$";

    /**
     * Group 1 is the type and group 2 the stage id; only the stage id is kept, in the
     * LocationDescriptor.
     */
    private static final String META_DATA_LINE_2 = "^.*TYPE:\\s+(\\w+)\\s+STAGE ID:\\s+(\\w+).*$";

    /**
     * Captures the signed-out user and delta type, which default to "N/A" on the info page when
     * this line is never seen.
     */
    private static final String META_DATA_LINE_3 =
            "^.*SIGNED OUT TO:\\s+(\\w+)\\s+DELTA TYPE:\\s+(\\w+).*$";

    /**
     * Page 0 text editor; its document is the text both parsers read, and its input is what
     * getFile returns.
     */
    private TextEditor editor;

    /**
     * Nested editor below the history table; it is not added as a page, so dispose must dispose it
     * and its site itself.
     */
    private HistoryChangesEditor historyChangesEditor;

    /**
     * History tab table: an "All changes" row followed by one row per entry of changes, each row's
     * data being its ChangeInfo.
     */
    private Table historyVersionsTable;

    /**
     * Read-only heading above the nested history editor, showing "All changes" or the file name
     * and selected version.
     */
    private Text historyInfoText;

    /**
     * Holds the HistoryChangesEditor built by createChangesEditor for the browse tab; like the
     * history one, it is disposed by hand.
     */
    private TextEditor browseChangesEditor;

    /**
     * Browse tab table with one row per entry of changes and no "All changes" row.
     */
    private Table browseVersionsTable;

    private Text browseInfoText;

    // history resource opened in the editor
    private IFile historyFile;

    /**
     * Derived file shown when no version is selected; remembered only so dispose can delete it.
     */
    private IFile historyAllChangesFile;

    /**
     * Per-line records in file order, each with added and removed version; both derived-file
     * builders walk this list.
     */
    private List<HistoryLine> historyLines = new ArrayList<HistoryLine>();

    /**
     * Parsed version headers in file order; the first is treated as the base version and the last
     * as the newest, which both tables select by default.
     */
    private List<ChangeInfo> changes = new ArrayList<ChangeInfo>();

    /**
     * Cache from each generated history file to its ChangeResource, whose blame list feeds the
     * nested history editor.
     */
    private Map<IFile, ChangeResource> changeResources = new HashMap<IFile, ChangeResource>();

    /**
     * Taken from the editor input data in createPages: 1 or 7 opens on the browse tab, 4 or 8 on
     * the history tab, and 7 or 8 count as component browse.
     */
    private int browseType;

    /**
     * Only set when the input carries an element; its full name then replaces the file's base name
     * in tab and heading text.
     */
    private BaseElement element;

    /**
     * Stays null unless parseMetadata sees the location line followed directly by the type and
     * stage line.
     */
    private LocationDescriptor location;

    private String signedOutTo;

    private String delta;

    /**
     * Version shown on the history tab; null stands for "All changes".
     */
    private ChangeInfo currentHistoryVersion = null;

    /**
     * Version shown on the browse tab; null only before any selection exists.
     */
    private ChangeInfo currentBrowseVersion;

    /**
     * First last-action line in the file; left null when the not-processed line comes first or no
     * such line exists.
     */
    private ChangeInfo lastGenerateInfo;

    /**
     * Last-action lines after the first (or after the not-processed line); if there are several,
     * the last one read wins.
     */
    private ChangeInfo lastActionInfo;

    /**
     * Set by openResource so a workbench shutdown closes this editor; dispose removes it again.
     */
    private IWorkbenchListener workbenchListener;

    /**
     * Creates a multi-page editor.
     */
    public HistoryBrowseMultiPageEditor() {
        // Base-class setup must run before registering, since resourceChanged uses this part's
        // site.
        super();
        // Registers for workspace events so resourceChanged sees a project PRE_CLOSE; dispose
        // unregisters it.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    @Override
    protected void createPages() {
        // Element and browse type are only available when the input is the richer
        // EndevorFileEditorInput; a plain file input gives neither.
        EndevorFileEditorInput endevorFileInput = null;
        if (getEditorInput() instanceof EndevorFileEditorInput) {
            endevorFileInput = (EndevorFileEditorInput) getEditorInput();
            if (endevorFileInput.getElement() != null) {
                this.element = endevorFileInput.getElement();
            }
        }

        // The source page must come first: getFile and both parsers read this page's editor input
        // and document.
        createPageSource();
        if (getPageCount() == 0) {
            // The source page failed to open (its error is shown); page 0 must still exist.
            addPage(new Composite(getContainer(), SWT.NONE));
            return;
        }

        // Safe only after the source page exists, because getFile reads the nested editor's input.
        this.historyFile = getFile();
        setPartName(this.historyFile.getName());
        // When the extension equals the type name TempFileManager returns for 21, the file is
        // parsed as component history; any other extension is parsed as element history.
        if (this.historyFile.getFileExtension().equals(
                TempFileManager.getTypeName(21))) {
            parseComponentHistory();
        } else {
            parseElementHistory();
        }

        // Pages are added in this order so their indexes are 1 (history), 2 (browse) and 3 (info),
        // which setActivePage below relies on.
        createPageHistory();

        createPageBrowse();

        createPageInfo();

        // browseType is only assigned here, after all pages have been built.
        if (endevorFileInput != null && endevorFileInput.getData() != null
                && endevorFileInput.getData() instanceof Integer) {
            this.browseType = (Integer) endevorFileInput.getData();
            // Any other value leaves the active page as it was.
            switch (this.browseType) {
            case 1:
            case 7:
                // browse page
                setActivePage(2);
                break;
            case 4:
            case 8:
                // history page
                setActivePage(1);
                break;
            }
        }
    }

    /**
     * Create source page
     */
    private void createPageSource() {
        // A failure here adds no page, which createPages detects through getPageCount.
        try {
            this.editor = new TextEditor();
            // The nested text editor gets the same input as this multi-page editor, so it edits
            // the history file itself.
            int index = addPage(this.editor, getEditorInput());
            // Title precedence: element full name, then file base name, then whatever the text
            // editor reports.
            String title = this.editor.getTitle();
            if (this.element != null) {
                title = this.element.getFullName();
            } else if (getFile() != null) {
                title = FilenameUtils.getBaseName(getFile().getName());
            }
            setPageText(index, title);
        } catch (PartInitException e) {
            // Shows the nested editor's failure status in a dialog instead of propagating it.
            ErrorDialog.openError(getSite().getShell(),
                    Messages.HistoryBrowseMultiPageEditor_NestedEditorError, null, e.getStatus());
        }
    }

    /**
     * Creates history page.
     */
    private void createPageHistory() {
        // FillLayout lets the sash take the whole page.
        Composite historyComposite = new Composite(getContainer(), SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        historyComposite.setLayout(fillLayout);

        // Vertical sash: the versions table above, and below it the composite that
        // updateCurrentHistory adds with the info text and nested editor.
        SashForm historySashForm = new SashForm(historyComposite, SWT.VERTICAL);
        this.historyVersionsTable = createVersionsTable(historySashForm);
        // Both single and default selection lead to the same refresh of the nested history editor.
        this.historyVersionsTable.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateSelectedHistoryVersion();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                updateSelectedHistoryVersion();
            }
        });

        this.historyVersionsTable.removeAll();

        // The first row carries no data, so selecting it makes updateSelectedHistoryVersion set
        // currentHistoryVersion to null, the "All changes" view.
        TableItem allItem = new TableItem(this.historyVersionsTable, SWT.BORDER);
        allItem.setText(Messages.HistoryBrowseMultiPageEditor_AllChanges);

        // Rows follow the order of changes, so row i + 1 holds changes[i], one below its index
        // because of the "All changes" row.
        this.changes.forEach(change -> {
            TableItem newItem = new TableItem(this.historyVersionsTable, SWT.BORDER);
            newItem.setText(change.getAsStringArray());
            newItem.setData(change);
        });

        // Packing after filling sizes each column to its content instead of the fixed 100 px set
        // in createVersionsTable.
        for (TableColumn column : this.historyVersionsTable.getColumns()) {
            column.pack();
        }
        // Selects the newest version; with no versions the table holds only the "All changes" row,
        // so index 0 is selected.
        this.historyVersionsTable.setSelection(this.historyVersionsTable.getItems().length - 1);

        if (this.changes.size() > 0) {
            // Keeps the field in line with the selected row; with no versions it stays null,
            // matching the "All changes" selection.
            this.currentHistoryVersion = this.changes.get(this.changes.size() - 1);
        }

        // Passing the sash lets this first call create the nested editor composite as the sash's
        // second child.
        updateCurrentHistory(historySashForm);

        // The two weights assume the sash now has two children, giving the editor four fifths of
        // the height.
        historySashForm.setWeights(new int[] {1, 4});

        // Becomes page 1 given the creation order in createPages.
        int index = addPage(historyComposite);
        setPageText(index, Messages.HistoryBrowseMultiPageEditor_HistoryTab);
    }

    /**
     * Creates browse page.
     */
    private void createPageBrowse() {
        Composite browseComposite = new Composite(getContainer(), SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        browseComposite.setLayout(fillLayout);

        // Same layout as the history page: table above, nested editor composite below.
        SashForm browseSashForm = new SashForm(browseComposite, SWT.VERTICAL);
        this.browseVersionsTable = createVersionsTable(browseSashForm);
        this.browseVersionsTable.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateSelectedBrowseVersion();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                updateSelectedBrowseVersion();
            }
        });

        this.browseVersionsTable.removeAll();

        // Unlike the history table there is no "All changes" row, so row i holds changes[i].
        this.changes.forEach(change -> {
            TableItem newItem = new TableItem(this.browseVersionsTable, SWT.BORDER);
            newItem.setText(change.getAsStringArray());
            newItem.setData(change);
        });

        for (TableColumn column : this.browseVersionsTable.getColumns()) {
            column.pack();
        }
        // Without versions nothing is selected and currentBrowseVersion stays null, so
        // updateCurrentBrowse adds no editor.
        if (this.changes.size() > 0) {
            this.browseVersionsTable.setSelection(this.browseVersionsTable.getItems().length - 1);
            this.currentBrowseVersion = this.changes.get(this.changes.size() - 1);
        }

        // Passing the sash lets this first call build the nested editor; it returns early when
        // there is no version.
        updateCurrentBrowse(browseSashForm);

        // Without versions the sash holds the table alone.
        if (this.currentBrowseVersion != null) {
            browseSashForm.setWeights(new int[] {1, 4});
        }

        // Becomes page 2 given the creation order in createPages.
        int index = addPage(browseComposite);
        setPageText(index, Messages.HistoryBrowseMultiPageEditor_BrowseTab);
    }

    /**
     * Creates info page containing location info, other info (signed out to, delta type), last
     * generations info and last action info.
     */
    private void createPageInfo() {
        // One-column grid, so the info groups stack top to bottom.
        Composite infoComposite = new Composite(getContainer(), SWT.NONE);
        infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        GridLayout gl_composite = new GridLayout(1, false);
        infoComposite.setLayout(gl_composite);

        // ---- Location ----
        Group grpLocation = new Group(infoComposite, SWT.NONE);
        // FormLayout: labels stack 12 px apart from a 10 px margin, and each text field sits 12 px
        // right of the environment label and 12 px inside the group's right edge.
        FormLayout formLayout = new FormLayout();
        grpLocation.setLayout(formLayout);
        GridData gd_grpLocation = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        grpLocation.setLayoutData(gd_grpLocation);
        grpLocation.setText(Messages.HistoryBrowseMultiPageEditor_LocationInfoGroup);

        Label lblEnvironment = new Label(grpLocation, SWT.NONE);
        FormData fd_lblEnvironment = new FormData();
        fd_lblEnvironment.top = new FormAttachment(0, 10);
        fd_lblEnvironment.left = new FormAttachment(0, 10);
        lblEnvironment.setLayoutData(fd_lblEnvironment);
        lblEnvironment.setText(Messages.HistoryBrowseMultiPageEditor_Environment);

        Text envText = new Text(grpLocation, SWT.BORDER);
        FormData fd_text = new FormData();
        // The -3 offset from the label's top lines the bordered text up with its label.
        fd_text.top = new FormAttachment(lblEnvironment, -3, SWT.TOP);
        fd_text.left = new FormAttachment(lblEnvironment, 12);
        fd_text.right = new FormAttachment(100, -12);
        envText.setLayoutData(fd_text);
        envText.setEditable(false);

        Label lblSystem = new Label(grpLocation, SWT.NONE);
        FormData fd_lblSystem = new FormData();
        fd_lblSystem.top = new FormAttachment(lblEnvironment, 12);
        fd_lblSystem.left = new FormAttachment(lblEnvironment, 0, SWT.LEFT);
        lblSystem.setText(Messages.HistoryBrowseMultiPageEditor_System);
        lblSystem.setLayoutData(fd_lblSystem);

        Text sysText = new Text(grpLocation, SWT.BORDER);
        FormData fd_text_1 = new FormData();
        fd_text_1.top = new FormAttachment(lblSystem, -3, SWT.TOP);
        // Aligning to envText's left edge puts all four fields in one column whatever the label
        // widths.
        fd_text_1.left = new FormAttachment(envText, 0, SWT.LEFT);
        fd_text_1.right = new FormAttachment(100, -12);
        sysText.setLayoutData(fd_text_1);
        sysText.setEditable(false);

        Label lblSubsystem = new Label(grpLocation, SWT.NONE);
        FormData fd_lblSubsystem = new FormData();
        fd_lblSubsystem.top = new FormAttachment(lblSystem, 12);
        fd_lblSubsystem.left = new FormAttachment(lblEnvironment, 0, SWT.LEFT);
        lblSubsystem.setText(Messages.HistoryBrowseMultiPageEditor_Subsystem);
        lblSubsystem.setLayoutData(fd_lblSubsystem);

        Text subsysText = new Text(grpLocation, SWT.BORDER);
        FormData fd_subsysText = new FormData();
        fd_subsysText.top = new FormAttachment(lblSubsystem, -3, SWT.TOP);
        fd_subsysText.left = new FormAttachment(envText, 0, SWT.LEFT);
        fd_subsysText.right = new FormAttachment(100, -12);
        subsysText.setLayoutData(fd_subsysText);
        subsysText.setEditable(false);

        Label lblStage = new Label(grpLocation, SWT.NONE);
        FormData fd_lblStage = new FormData();
        fd_lblStage.top = new FormAttachment(lblSubsystem, 12);
        fd_lblStage.left = new FormAttachment(lblEnvironment, 0, SWT.LEFT);
        // Attaching the last label to the bottom gives the group its height.
        fd_lblStage.bottom = new FormAttachment(100, -7);
        lblStage.setText(Messages.HistoryBrowseMultiPageEditor_Stage);
        lblStage.setLayoutData(fd_lblStage);

        Text stageText = new Text(grpLocation, SWT.BORDER);
        FormData fd_stageText = new FormData();
        fd_stageText.top = new FormAttachment(lblStage, -3, SWT.TOP);
        fd_stageText.left = new FormAttachment(envText, 0, SWT.LEFT);
        fd_stageText.right = new FormAttachment(100, -12);
        stageText.setLayoutData(fd_stageText);
        stageText.setEditable(false);

        // When no location was parsed, the four fields stay empty.
        if (this.location != null) {
            envText.setText(this.location.getEnvironmentName());
            sysText.setText(this.location.getSystemName());
            subsysText.setText(this.location.getSubsystemName());
            stageText.setText(this.location.getStageName());
        }

        // ---- Other info ----
        Group grpOther = new Group(infoComposite, SWT.NONE);
        // Same form arrangement as the location group, for the signed-out user and delta type.
        FormLayout formLayout2 = new FormLayout();
        grpOther.setLayout(formLayout2);
        GridData gd_grpOther = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        grpOther.setLayoutData(gd_grpOther);
        grpOther.setText(Messages.HistoryBrowseMultiPageEditor_OtherInfoGroup);

        Label lblSignedOutTo = new Label(grpOther, SWT.NONE);
        FormData fd_lblSignedOutTo = new FormData();
        fd_lblSignedOutTo.top = new FormAttachment(0, 10);
        fd_lblSignedOutTo.left = new FormAttachment(0, 10);
        lblSignedOutTo.setLayoutData(fd_lblSignedOutTo);
        lblSignedOutTo.setText(Messages.HistoryBrowseMultiPageEditor_SignedOutTo);

        Text textSignedOutTo = new Text(grpOther, SWT.BORDER);
        FormData fd_textSignedOutTo = new FormData();
        fd_textSignedOutTo.top = new FormAttachment(lblSignedOutTo, -3, SWT.TOP);
        fd_textSignedOutTo.left = new FormAttachment(lblSignedOutTo, 12);
        fd_textSignedOutTo.right = new FormAttachment(100, -12);
        textSignedOutTo.setLayoutData(fd_textSignedOutTo);
        textSignedOutTo.setEditable(false);
        textSignedOutTo.setText(this.signedOutTo == null ? "N/A" : this.signedOutTo);

        Label lblDeltaType = new Label(grpOther, SWT.NONE);
        FormData fd_lblDeltaType = new FormData();
        fd_lblDeltaType.top = new FormAttachment(lblSignedOutTo, 12);
        fd_lblDeltaType.left = new FormAttachment(lblSignedOutTo, 0, SWT.LEFT);
        // Bottom attachment on the last label sets the group's height, as in the location group.
        fd_lblDeltaType.bottom = new FormAttachment(100, -7);
        lblDeltaType.setText(Messages.HistoryBrowseMultiPageEditor_DeltaType);
        lblDeltaType.setLayoutData(fd_lblDeltaType);

        Text textDeltaType = new Text(grpOther, SWT.BORDER);
        FormData fd_textDeltaType = new FormData();
        fd_textDeltaType.top = new FormAttachment(lblDeltaType, -3, SWT.TOP);
        fd_textDeltaType.left = new FormAttachment(textSignedOutTo, 0, SWT.LEFT);
        fd_textDeltaType.right = new FormAttachment(100, -12);
        textDeltaType.setLayoutData(fd_textDeltaType);
        textDeltaType.setEditable(false);
        textDeltaType.setText(this.delta == null ? "N/A" : this.delta);

        // ---- Last generation info ----
        Group grpGenerateInfo = new Group(infoComposite, SWT.NONE);
        // Four columns fit the label/text pairs laid out by addActionInfoToComposite.
        GridLayout gl_composite2 = new GridLayout(4, false);
        grpGenerateInfo.setLayout(gl_composite2);
        GridData gd_grpGenInfo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        grpGenerateInfo.setLayoutData(gd_grpGenInfo);
        grpGenerateInfo.setText(Messages.HistoryBrowseMultiPageEditor_LastGenInfoGroup);

        // For component browse the group is created but left empty.
        if (!isComponentBrowse()) {
            // Null covers both the not-processed line and a file with no last-action line at all.
            if (this.lastGenerateInfo == null) {
                Label lblNotProcessed = new Label(grpGenerateInfo, SWT.NONE);
                lblNotProcessed.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1));
                lblNotProcessed.setText(Messages.HistoryBrowseMultiPageEditor_ElementNotYetProcessed);
            } else {
                addActionInfoToComposite(this.lastGenerateInfo, grpGenerateInfo);
            }
        }

        // ---- Last action info ----
        if (this.lastActionInfo != null) {
            Group grpLastActionInfo = new Group(infoComposite, SWT.NONE);
            GridLayout gl_composite3 = new GridLayout(4, false);
            grpLastActionInfo.setLayout(gl_composite3);
            GridData gd_grpLastInfo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
            grpLastActionInfo.setLayoutData(gd_grpLastInfo);
            grpLastActionInfo.setText(Messages.HistoryBrowseMultiPageEditor_LastActionInfoGroup);

            addActionInfoToComposite(this.lastActionInfo, grpLastActionInfo);
        }

        // Becomes page 3 given the creation order in createPages.
        int index = addPage(infoComposite);
        setPageText(index, Messages.HistoryBrowseMultiPageEditor_InfoTab);
    }

    /**
     * Adds action info (like user, ccid, etc) to composite
     * 
     * @param actionInfo
     *            change info to be added
     * @param composite
     *            composite where to add action info
     */
    private void addActionInfoToComposite(ChangeInfo actionInfo, Composite composite) {
        // Grid of four columns: action type label plus a text spanning three columns fill the
        // first row, then user with date/time, then CCID with comment, two pairs per row.
        Label lblActionType = new Label(composite, SWT.NONE);
        lblActionType.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lblActionType.setText(Messages.HistoryBrowseMultiPageEditor_ActionType);

        Text textActionType = new Text(composite, SWT.BORDER);
        textActionType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        textActionType.setEditable(false);
        textActionType.setText(actionInfo.getActionType());

        Label lblUserId = new Label(composite, SWT.NONE);
        lblUserId.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lblUserId.setText(Messages.HistoryBrowseMultiPageEditor_User);

        Text textUserId = new Text(composite, SWT.BORDER);
        textUserId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textUserId.setEditable(false);
        textUserId.setText(actionInfo.getUser());

        Label lblDateTime = new Label(composite, SWT.NONE);
        lblDateTime.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lblDateTime.setText(Messages.HistoryBrowseMultiPageEditor_DateTime);

        Text textDateTime = new Text(composite, SWT.BORDER);
        textDateTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textDateTime.setEditable(false);
        // Date and time are joined with a single space into one field.
        textDateTime.setText(actionInfo.getDate() + " " + actionInfo.getTime());

        Label lblCcid = new Label(composite, SWT.NONE);
        lblCcid.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lblCcid.setText(Messages.HistoryBrowseMultiPageEditor_CCID);

        Text textCcid = new Text(composite, SWT.BORDER);
        textCcid.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textCcid.setEditable(false);
        textCcid.setText(actionInfo.getCcid());

        Label lblComment = new Label(composite, SWT.NONE);
        lblComment.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lblComment.setText(Messages.HistoryBrowseMultiPageEditor_Comment);

        Text textComment = new Text(composite, SWT.BORDER);
        textComment.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textComment.setEditable(false);
        textComment.setText(actionInfo.getComment());
    }

    /**
     * Parse meta data section of the text file and store the necessary info into class fields.
     */
    private void parseMetadata(BufferedReader reader, String editorTextLine)
            throws IOException {
        // Location parts stay empty until the environment line is seen; they are only used when
        // the stage line follows directly.
        String environment = "";
        String system = "";
        String subsystem = "";
        String actLine = editorTextLine;
        Matcher matcher;

        // Reads on from the shared reader, so the caller's first line is only tested for the stop
        // heading, never parsed. The stop heading is consumed from the reader when the loop ends.
        while (actLine != null && !Pattern.matches(SOURCE_LEVEL_INFO_PATTERN, actLine)) {
            actLine = reader.readLine();
            // End of input leaves any fields not yet found at their previous values.
            if (actLine == null) {
                return;
            }

            // Patterns are compiled on each line; the environment line is checked first and the
            // signed-out line only when it does not match.
            matcher = Pattern.compile(META_DATA_LINE_1).matcher(actLine);
            if (matcher.matches()) {
                environment = matcher.group(1);
                system = matcher.group(2);
                subsystem = matcher.group(3);

                // The stage line must be the very next line; if it is not, location stays null.
                // That line is not tested for the signed-out pattern, but the loop condition still
                // tests it for the stop heading.
                actLine = reader.readLine();
                if (actLine == null) {
                    return;
                }

                matcher = Pattern.compile(META_DATA_LINE_2).matcher(actLine);
                if (matcher.matches()) {
                    // Stage id (group 2) is stored; the type (group 1) is dropped.
                    this.location = new LocationDescriptor(environment, system, subsystem,
                            matcher.group(2));
                }
            } else {
                matcher = Pattern.compile(META_DATA_LINE_3).matcher(actLine);
                if (matcher.matches()) {
                    this.signedOutTo = matcher.group(1);
                    this.delta = matcher.group(2);
                }
            }
        }
    }

    /**
     * Parse history text file and store needed info into class fields.
     */
    private void parseElementHistory() {
        // Reads the text from page 0's document, so the source page must already exist.
        String editorText = this.editor.getDocumentProvider().getDocument(this.editor.getEditorInput()).get();
        BufferedReader reader = new BufferedReader(new StringReader(editorText));

        try {
            // ---- read META DATA ----
            String editorTextLine = reader.readLine();
            // An empty document leaves every list and info field empty.
            if (editorTextLine == null) {
                return;
            }

            // After this call the reader sits past the source level heading while editorTextLine
            // still holds the first line, so the loop below starts from where metadata parsing
            // stopped.
            parseMetadata(reader, editorTextLine);

            // ---- read LAST ACTION ----
            boolean isLastGenerateParsed = false;

            // Stops at the first history line; that line stays in editorTextLine and is the first
            // one handled by the history loop below.
            while (editorTextLine != null && !Pattern.matches(HISTORY_LINE_PATTERN, editorTextLine)) {
                editorTextLine = reader.readLine();
                if (editorTextLine == null) {
                    return;
                }

                // Not-processed means there is no generate info, and it still counts as the
                // generate slot, so the next last-action line becomes lastActionInfo.
                if (editorTextLine.contains(NOT_PROCESSED_LINE)) {
                    this.lastGenerateInfo = null;
                    isLastGenerateParsed = true;
                    continue;
                }

                else if (Pattern.matches(LAST_ACTION_LINE_PATTERN, editorTextLine)) {
                    // matches() must run before group() can be read; group 2 (the optional letter)
                    // is not passed on.
                    Matcher matcher = Pattern.compile(LAST_ACTION_LINE_PATTERN).matcher(editorTextLine);
                    matcher.matches();

                    ChangeInfo parsedInfo =
                            new ChangeInfo(matcher.group(1), matcher.group(3), matcher.group(4),
                                    matcher.group(5), matcher.group(6), matcher.group(7));
                    // The first last-action line fills the generate slot and every later one
                    // overwrites lastActionInfo.
                    if (!isLastGenerateParsed) {
                        this.lastGenerateInfo = parsedInfo;
                    } else {
                        this.lastActionInfo = parsedInfo;
                    }
                    isLastGenerateParsed = true;
                }

                else {
                    // Any other line is tried as a version header; lines matching neither pattern
                    // are skipped.
                    Matcher matcher = Pattern.compile(SOURCE_CHANGE_LINE_PATTERN).matcher(editorTextLine);
                    if (matcher.matches()) {
                        ChangeInfo changeInfo =
                                new ChangeInfo(matcher.group(1), matcher.group(2), matcher.group(3),
                                        matcher.group(4), matcher.group(5), matcher.group(6),
                                        matcher.group(7), matcher.group(8));
                        this.changes.add(changeInfo);
                        // Ends up as the last header read, so the history tab starts on the newest
                        // version.
                        this.currentHistoryVersion = changeInfo;
                    }
                }
            }

            // ---- read SOURCE CHANGE ----

            while (editorTextLine != null) {
                Matcher matcher = Pattern.compile(HISTORY_LINE_PATTERN).matcher(editorTextLine);
                if (matcher.matches()) {
                    this.historyLines.add(new HistoryLine(matcher.group(1), matcher.group(2),
                            matcher.group(3), matcher.group(4)));
                }

                editorTextLine = reader.readLine();
            }
        } catch (IOException e) {
            // TODO UI logging
            e.printStackTrace();
        }
    }

    /**
     * Iterate over file line by line looking for header line of history section, that contains info
     * about the element version. Store this info into {@link this.changes}. When history section of
     * the file found, store this whole section into {@link this.historyLines}.
     */
    private void parseComponentHistory() {
        // Reads page 0's document like parseElementHistory, and shares the same metadata step.
        String editorText = this.editor.getDocumentProvider().getDocument(this.editor.getEditorInput()).get();
        BufferedReader reader = new BufferedReader(new StringReader(editorText));

        try {
            // ---- read META DATA ----
            String editorTextLine = reader.readLine();
            if (editorTextLine == null) {
                return;
            }

            parseMetadata(reader, editorTextLine);

            // ---- read COMPONENT CHANGE ----
            while (editorTextLine != null && !Pattern.matches(ELEMENT_INFO_PATTERN, editorTextLine)) {
                editorTextLine = reader.readLine();
                if (editorTextLine == null) {
                    return;
                }

                Matcher matcher = Pattern.compile(SOURCE_CHANGE_LINE_PATTERN).matcher(editorTextLine);
                if (matcher.matches()) {
                    ChangeInfo changeInfo =
                            new ChangeInfo(matcher.group(1), matcher.group(2), matcher.group(3),
                                    matcher.group(4), matcher.group(5), matcher.group(6),
                                    matcher.group(7), matcher.group(8));
                    this.changes.add(changeInfo);
                    this.currentHistoryVersion = changeInfo;
                }
            }

            // ---- read ELEMENT CHANGES ----
            while (editorTextLine != null) {
                Matcher matcher = Pattern.compile(HISTORY_LINE_PATTERN).matcher(editorTextLine);
                if (matcher.matches()) {
                    this.historyLines.add(new HistoryLine(matcher.group(1), matcher.group(2),
                            matcher.group(3), matcher.group(4)));
                } else if (!this.changes.isEmpty()) {
                    // if history line cannot be parsed, add it to the first retrieved element
                    this.historyLines.add(new HistoryLine("", this.changes.get(0).getVvll(), "",
                            editorTextLine));
                }

                editorTextLine = reader.readLine();
            }

        } catch (IOException e) {
            // TODO UI logging
            e.printStackTrace();
        }
    }

    /**
     * Creates whole multi-column versions table
     * 
     * @param parent
     *            parent composite of the created table
     * @return the created table
     */
    private Table createVersionsTable(Composite parent) {
        // Seven columns; TableItem.setText with getAsStringArray fills them by position, so the
        // array order must follow this column order.
        Table table =
                new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn tblclmnVvll = new TableColumn(table, SWT.BORDER);
        tblclmnVvll.setWidth(100);
        tblclmnVvll.setText(Messages.HistoryBrowseMultiPageEditor_VVLLColumn);

        TableColumn tblclmnSync = new TableColumn(table, SWT.BORDER);
        tblclmnSync.setWidth(100);
        tblclmnSync.setText(Messages.HistoryBrowseMultiPageEditor_SyncColumn);

        TableColumn tblclmnUser = new TableColumn(table, SWT.BORDER);
        tblclmnUser.setWidth(100);
        tblclmnUser.setText(Messages.HistoryBrowseMultiPageEditor_UserColumn);

        TableColumn tblclmnDate = new TableColumn(table, SWT.BORDER);
        tblclmnDate.setWidth(100);
        tblclmnDate.setText(Messages.HistoryBrowseMultiPageEditor_DateColumn);

        TableColumn tblclmnTime = new TableColumn(table, SWT.BORDER);
        tblclmnTime.setWidth(100);
        tblclmnTime.setText(Messages.HistoryBrowseMultiPageEditor_TimeColumn);

        TableColumn tblclmnCCID = new TableColumn(table, SWT.BORDER);
        tblclmnCCID.setWidth(100);
        tblclmnCCID.setText(Messages.HistoryBrowseMultiPageEditor_CCIDColumn);

        TableColumn tblclmnComment = new TableColumn(table, SWT.BORDER);
        tblclmnComment.setWidth(100);
        tblclmnComment.setText(Messages.HistoryBrowseMultiPageEditor_CommentColumn);

        return table;
    }

    /**
     * Update {@link this.currentHistoryVersion} to the version that is currently selected in the
     * {@link this.historyVersionsTable}. Update source editor accordingly.
     */
    private void updateSelectedHistoryVersion() {
        // The table is single-select, so at most one item is read.
        TableItem[] selection = this.historyVersionsTable.getSelection();

        if (selection.length > 0) {
            // The "All changes" row has no data, so this yields null for it.
            this.currentHistoryVersion = (ChangeInfo) selection[0].getData();
        } else {
            this.currentHistoryVersion = null;
        }

        // Null sash: the nested editor is only given a new input, never created here.
        updateCurrentHistory(null);
        updateHistoryInfoText();
    }

    /**
     * Update {@link this.currentBrowseVersion} to the version that is currently selected in the
     * {@link this.browseVersionsTable}. Update source editor accordingly.
     */
    private void updateSelectedBrowseVersion() {
        // Same flow as the history table, but with no "All changes" row the version is null only
        // when nothing is selected.
        TableItem[] selection = this.browseVersionsTable.getSelection();

        if (selection.length > 0) {
            this.currentBrowseVersion = (ChangeInfo) selection[0].getData();
        } else {
            this.currentBrowseVersion = null;
        }

        // Null sash: only an existing browse editor is updated.
        updateCurrentBrowse(null);
        updateBrowseInfoText();
    }

    private HistoryChangesEditor createChangesEditor(IEditorInput input,
            Composite editorParentComposite)
            throws PartInitException {
        // The nested editor is not added as a page: it gets a site from createSite, is initialised
        // with the derived file, and its control is placed in a bordered composite filling the
        // rest of the grid. The caller owns disposal.
        HistoryChangesEditor changesEditor = new HistoryChangesEditor();

        IEditorSite site = createSite(changesEditor);
        changesEditor.init(site, input);

        Composite editorComposite = new Composite(editorParentComposite, SWT.BORDER);
        editorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        FillLayout fl_composite = new FillLayout();
        editorComposite.setLayout(fl_composite);

        changesEditor.createPartControl(editorComposite);

        return changesEditor;
    }

    private void updateHistoryInfoText() {
        // set text info
        if (this.currentHistoryVersion == null) {
            // Null version means the "All changes" row is selected.
            this.historyInfoText.setText(Messages.HistoryBrowseMultiPageEditor_AllChanges);
        } else {
            // Example: element full name "X" and version "0102" give "X - 0102"; without an
            // element the history file's base name is used.
            String changeFileName = this.element != null ? this.element.getFullName()
                    : FilenameUtils.getBaseName(this.historyFile.getName());
            this.historyInfoText.setText(changeFileName
                    + " - "
                    + this.currentHistoryVersion.getVvll());
        }
    }

    private void updateBrowseInfoText() {
        // set text info
        if (this.currentBrowseVersion == null) {
            // Falls back to the newest version and stores it, so the heading always names a
            // version.
            this.currentBrowseVersion = this.changes.get(this.changes.size() - 1);
        }

        // Unlike the history heading, this always uses the file base name, never the element name.
        String changeFileName = FilenameUtils.getBaseName(this.historyFile.getName());
        this.browseInfoText.setText(changeFileName + " - " + this.currentBrowseVersion.getVvll());
    }

    @Override
    public void dispose() {
        // Listeners are removed before the parts go away so no event reaches a disposed editor.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        if (this.workbenchListener != null) {
            getSite().getWorkbenchWindow().getWorkbench().removeWorkbenchListener(this.workbenchListener);
        }

        // Disposes the pages; the two nested change editors were never added as pages, so they are
        // handled below.
        super.dispose();

        // SafeRunner keeps a failure in nested editor disposal from stopping the file clean-up
        // that follows; handleException is empty, so such failures are swallowed.
        SafeRunner.run(new ISafeRunnable() {
            @Override
            public void run() {
                if (HistoryBrowseMultiPageEditor.this.historyChangesEditor != null) {
                    IWorkbenchPartSite historyPartSite =
                            HistoryBrowseMultiPageEditor.this.historyChangesEditor.getSite();
                    // The site is read before the editor is disposed, then disposed itself when it
                    // is a MultiPageEditorSite created by createSite.
                    HistoryBrowseMultiPageEditor.this.historyChangesEditor.dispose();

                    if (historyPartSite instanceof MultiPageEditorSite) {
                        ((MultiPageEditorSite) historyPartSite).dispose();
                    }
                }
                if (HistoryBrowseMultiPageEditor.this.browseChangesEditor != null) {
                    IWorkbenchPartSite browsePartSite = HistoryBrowseMultiPageEditor.this.browseChangesEditor.getSite();
                    HistoryBrowseMultiPageEditor.this.browseChangesEditor.dispose();

                    if (browsePartSite instanceof MultiPageEditorSite) {
                        ((MultiPageEditorSite) browsePartSite).dispose();
                    }
                }
            }

            @Override
            public void handleException(Throwable exception) {
            }
        });

        // remove change files
        this.changes.forEach(change -> {
            try {
                if (change.getChangeHistoryFile() != null) {
                    change.getChangeHistoryFile().delete(true, null);
                }
                if (change.getChangeBrowseFile() != null) {
                    change.getChangeBrowseFile().delete(true, null);
                }
            } catch (CoreException e) {
                // TODO UI logging
                e.printStackTrace();
            }
        });

        // The "All changes" file is tracked apart from changes, so it is deleted here.
        if (this.historyAllChangesFile != null) {
            try {
                this.historyAllChangesFile.delete(true, null);
            } catch (CoreException e) {
                // TODO UI logging
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the multi-page editor's document.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Only page 0 holds an editable document; the derived views are never saved.
        getEditor(0).doSave(monitor);
    }

    /**
     * Saves the multi-page editor's document as another file. Also updates the text for page 0's
     * tab, and updates this multi-page editor's input to correspond to the nested editor's.
     */
    @Override
    public void doSaveAs() {
        // Delegates to the source page, then renames its tab and takes over its new input.
        IEditorPart tempEditor = getEditor(0);
        tempEditor.doSaveAs();
        setPageText(0, tempEditor.getTitle());
        setInput(tempEditor.getEditorInput());
    }

    /**
     * Markers refer to the history file, so the source page is activated before revealing the
     * marker there.
     */
    public final void gotoMarker(IMarker marker) {
        setActivePage(0);
        IDE.gotoMarker(getEditor(0), marker);
    }

    /**
     * Checks that the input is an instance of <code>IFileEditorInput</code>.
     */
    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // getFile casts the editor input to IFileEditorInput, so any other input is refused here.
        if (!(editorInput instanceof IFileEditorInput))
            throw new PartInitException(
                    Messages.HistoryBrowseMultiPageEditor_InvalidInputError);
        super.init(site, editorInput);
    }

    @Override
    public final boolean isSaveAsAllowed() {
        // Save As is not offered even though doSaveAs is implemented.
        return false;
    }

    /**
     * Refreshes the history changes when page 2 is activated.
     */
    @Override
    protected void pageChange(int newPageIndex) {
        // Base handling must run first so the page is active before the refresh.
        super.pageChange(newPageIndex);
        if (newPageIndex == 2) {
            // Null sash: the nested history editor is only re-fed for currentHistoryVersion; the
            // cache keeps this cheap when nothing changed.
            updateCurrentHistory(null);
        }
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // PRE_CLOSE is sent before a project closes, with that project as the event resource.
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
            // Resource events can arrive off the UI thread, and closing editors needs it, so the
            // work is posted to the display.
            Display.getDefault().asyncExec(() -> {
                IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
                for (int i = 0; i < pages.length; i++) {
                    // Closes the editor only when the closing project is the one holding this
                    // editor's file; the editor is looked up on each workbench page and closed
                    // with save.
                    if (((FileEditorInput) this.editor.getEditorInput()).getFile().getProject()
                            .equals(event.getResource())) {
                        IEditorPart editorPart = pages[i].findEditor(this.editor.getEditorInput());
                        pages[i].closeEditor(editorPart, true);
                    }
                }
            });
        }
    }

    /**
     * Update current history version to what is currently selected in the table
     */
    private void updateCurrentHistory(Composite historySashForm) {
        // The file is generated or found first, even if no editor can show it yet.
        ChangeResource changeResource = createHistoryChangeFile();
        // && binds tighter than ||, so this returns when there is no resource, or when there is
        // neither an editor to reuse nor a sash to build one in.
        if (changeResource == null || this.historyChangesEditor == null && historySashForm == null) {
            return;
        }

        IFile changeIFile = changeResource.getFile();
        if (changeIFile == null) {
            return;
        }

        FileEditorInput fileEditorInput = new FileEditorInput(changeIFile);
        // The first call, from createPageHistory, builds the info text above the nested editor;
        // later calls only swap the input.
        if (this.historyChangesEditor == null) {
            // create nested composite and nested editor
            Composite editorParentComposite = new Composite(historySashForm, SWT.NONE);
            GridLayout editorParentlayout = new GridLayout(1, true);
            editorParentComposite.setLayout(editorParentlayout);

            this.historyInfoText = new Text(editorParentComposite, SWT.BORDER);
            this.historyInfoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
            this.historyInfoText.setEditable(false);

            try {
                this.historyChangesEditor = createChangesEditor(fileEditorInput, editorParentComposite);
                updateHistoryInfoText();
            } catch (PartInitException e) {
                // TODO UI logging
                UIPlugin.logError(e);
                // Without an editor there is nothing to give the blame list to.
                return;
            }
        } else {
            this.historyChangesEditor.setInput(fileEditorInput);
        }

        // The blame list comes from the cache filled by createHistoryChangeFile; with no entry,
        // the editor keeps its previous line info.
        if (this.changeResources.get(changeIFile) == null) {
            return;
        }

        // Blame entries line up with the generated file's lines by index.
        this.historyChangesEditor.setLineChangeInfos(this.changeResources.get(changeIFile).getBlameList());
    }

    /**
     * Update current browse version to what is currently selected in the table
     */
    private void updateCurrentBrowse(Composite browseSashForm) {
        // The file is built first, so a version with no editor yet still leaves its file on disk
        // for dispose to remove.
        IFile changeIFile = createBrowseChangeFile();
        if (changeIFile == null) {
            return;
        }

        // With no editor and no sash to build one in, nothing can be shown.
        if (this.browseChangesEditor == null && browseSashForm == null) {
            return;
        }

        // The first call, from createPageBrowse, builds the info text and nested editor; later
        // calls reuse the editor with a new input.
        FileEditorInput fileEditorInput = new FileEditorInput(changeIFile);
        if (this.browseChangesEditor == null) {
            // create nested composite and nested editor
            Composite editorParentComposite = new Composite(browseSashForm, SWT.NONE);
            GridLayout editorParentlayout = new GridLayout(1, true);
            editorParentComposite.setLayout(editorParentlayout);

            this.browseInfoText = new Text(editorParentComposite, SWT.BORDER);
            this.browseInfoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
            this.browseInfoText.setEditable(false);

            try {
                this.browseChangesEditor = createChangesEditor(fileEditorInput, editorParentComposite);
                updateBrowseInfoText();
            } catch (PartInitException e) {
                // TODO UI logging
                UIPlugin.logError(e);
            }
        } else {
            this.browseChangesEditor.setInput(fileEditorInput);
        }
    }

    private IFile createBrowseChangeFile() {
        // No version means there is nothing to reconstruct.
        if (this.currentBrowseVersion == null) {
            return null;
        }

        // A file already generated for this version and still on disk is reused as is.
        if (this.currentBrowseVersion != null && this.currentBrowseVersion.getChangeBrowseFile() != null
                && this.currentBrowseVersion.getChangeBrowseFile().exists()) {
            return this.currentBrowseVersion.getChangeBrowseFile();
        }

        StringWriter changeFileContent = new StringWriter();
        IContainer fileContainer = this.historyFile.getParent();

        String changeFileName = FilenameUtils.getBaseName(this.historyFile.getName());
        // Example: history file "A.txt" and version "0102" give "A.0102.browse" in the same
        // folder.
        String versionFileName = changeFileName + "."
                + this.currentBrowseVersion.getVvll() + ".browse";
        // The parent container is cast to IFolder, so the history file is expected to sit in a
        // folder.
        IFile changeIFile = ((IFolder) fileContainer).getFile(versionFileName);

        // associate file with the change info
        this.currentBrowseVersion.setChangeBrowseFile(changeIFile);

        // Unlike history files, an existing browse file is reused rather than rebuilt.
        if (changeIFile.exists()) {
            return changeIFile;
        }

        // Rebuilds the source as it stood at the browse version; versions are fixed-width
        // four-digit strings, so compareTo orders them numerically.
        for (HistoryLine historyLine : this.historyLines) {
            // if added version is bigger than current version, do not consider this line
            if (historyLine.getAddedVersion().compareTo(
                    this.currentBrowseVersion.getVvll()) > 0) {
                continue;
            }

            // if removed version of the line is present and is equal or older than
            // the currently selected version, consider it removed and do not consider this line
            String removedVersion = historyLine.getRemovedVersion();
            if (removedVersion != null
                    && !removedVersion.isEmpty()
                    && removedVersion.compareTo(this.currentBrowseVersion.getVvll()) <= 0) {
                continue;
            }

            String lineToBeWritten = historyLine.getLine();
            changeFileContent.write(lineToBeWritten);
            changeFileContent.write(System.getProperty("line.separator"));
        }

        // Bytes use the platform default charset; create is not forced and fails if the file
        // already exists, which the check above rules out.
        try (InputStream inputStream = new ByteArrayInputStream(changeFileContent.toString().getBytes());) {
            changeIFile.create(inputStream, false, null);
            changeFileContent.close();
        } catch (CoreException | IOException e) {
            // TODO UI logging
            e.printStackTrace();
        }

        return changeIFile;
    }

    /**
     * creates appropriate history change file according to the selected history version
     * 
     * @return created file
     */
    private ChangeResource createHistoryChangeFile() {
        // A version whose file already exists returns the cached resource for that file without
        // rebuilding it.
        if (this.currentHistoryVersion != null && this.currentHistoryVersion.getChangeHistoryFile() != null
                && this.currentHistoryVersion.getChangeHistoryFile().exists()) {
            return this.changeResources.get(this.currentHistoryVersion.getChangeHistoryFile());
        }

        StringWriter changeFileContent = new StringWriter();
        int currentOffset;

        List<MarkerInfo> removedMarkers = new ArrayList<>();
        List<MarkerInfo> addedMarkers = new ArrayList<>();
        List<ChangeInfo> changeInfoList = new ArrayList<>();

        int index = 0;

        IContainer fileContainer = this.historyFile.getParent();

        // Example: history file "A.hist" gives "A.0102.hist" for version 0102 and "A.all.hist" for
        // "All changes".
        String versionPart = this.currentHistoryVersion != null
                ? (this.currentHistoryVersion.getVvll() + ".") : "all.";
        String changeFileName = FilenameUtils.getBaseName(this.historyFile.getName());
        String versionFileName = changeFileName + "." + versionPart + this.historyFile
                .getFileExtension();
        IFile changeIFile = ((IFolder) fileContainer).getFile(versionFileName);

        // Recorded before creation so dispose deletes the file whether or not creation below
        // succeeds.
        if (this.currentHistoryVersion != null) {
            // associate file with the change info
            this.currentHistoryVersion.setChangeHistoryFile(changeIFile);
        } else {
            this.historyAllChangesFile = changeIFile;
        }

        // A cached resource means the file was already built this session.
        if (this.changeResources.get(changeIFile) != null) {
            return this.changeResources.get(changeIFile);
        }

        // A leftover file is deleted because create below is not forced and would fail on an
        // existing file.
        if (changeIFile.exists()) {
            try {
                changeIFile.delete(true, null);
            } catch (CoreException e) {
                // TODO UI logging
                e.printStackTrace();
            }
        }

        // Each line is either skipped, or written with its blame entry and possibly an added or
        // removed marker. Example with base 0100 and version 0102: a line removed at 0101 is
        // skipped, one removed at 0102 is marked removed, one added at 0102 is marked added, and
        // one added at 0103 is skipped.
        for (HistoryLine historyLine : this.historyLines) {
            // if removed version of the line is present and is older than
            // the currently selected version, consider it removed and do not consider this line

            String removedVersion = historyLine.getRemovedVersion();
            // Character offset where this line will start in the generated text, used for marker
            // ranges.
            currentOffset = changeFileContent.getBuffer().length();

            if (this.currentHistoryVersion != null) {
                // A removal after the selected version has not happened yet at that version, so
                // the line counts as present.
                if (historyLine.getRemovedVersion().compareTo(
                        this.currentHistoryVersion.getVvll()) > 0) {
                    removedVersion = "";
                }

                if (removedVersion != null && !removedVersion.isEmpty()) {
                    // Removed before the selected version: the line is gone, so it is not written.
                    if (removedVersion.compareTo(this.currentHistoryVersion.getVvll()) < 0) {
                        continue;
                    } else if (removedVersion.equals(this.currentHistoryVersion.getVvll())) {
                        removedMarkers.add(new MarkerInfo("ca.com.endevor.historyMarker.removed", index,
                                currentOffset, currentOffset + historyLine.getLine().length()));
                    }
                } else {
                    // Lines added after the selected version do not exist yet.
                    if (historyLine.getAddedVersion().compareTo(
                            this.currentHistoryVersion.getVvll()) > 0) {
                        continue;
                    } else {
                        // Added markers are skipped when the base version is selected, since there
                        // every line is new.
                        if (getBaseChangeInfo() != null && (!getBaseChangeInfo().getVvll().equals(
                                this.currentHistoryVersion.getVvll()))
                                && historyLine.getAddedVersion().equals(
                                        this.currentHistoryVersion.getVvll())) {
                            addedMarkers.add(new MarkerInfo("ca.com.endevor.historyMarker.added", index,
                                    currentOffset, currentOffset + historyLine.getLine().length()));
                        }
                    }
                }
            }

            // Blame goes to the removing version when the removal applies at this version or in
            // "All changes" mode, otherwise to the adding version; findChangeInfo returns null
            // when no header has that version.
            if (removedVersion != null && !removedVersion.isEmpty()
                    && (this.currentHistoryVersion == null || removedVersion.compareTo(
                            this.currentHistoryVersion.getVvll()) <= 0)) {
                changeInfoList.add(findChangeInfo(removedVersion));
            } else {
                changeInfoList.add(findChangeInfo(historyLine.getAddedVersion()));
            }

            String lineToBeWritten = historyLine.getLine();

            // "All changes" mode writes every line with a prefix. A changed line added at 0101 and
            // removed at 0103 becomes " +0101-0103 text", and an unchanged line with no removal
            // gets eleven spaces before its separating space.
            if (this.currentHistoryVersion == null) {
                String linePrefix = historyLine.isChanged() ? (" +" + historyLine
                        .getAddedVersion())
                        : "      ";
                if (removedVersion != null && !removedVersion.isEmpty()) {
                    linePrefix += "-" + removedVersion;
                } else {
                    linePrefix += "     ";
                }

                lineToBeWritten = linePrefix + " " + lineToBeWritten;
            }

            changeFileContent.write(lineToBeWritten);
            changeFileContent.write(System.getProperty("line.separator"));

            // Counts written lines only, so adjacent written lines have consecutive indexes and
            // blame entries match file lines.
            index++;
        }

        try (InputStream inputStream = new ByteArrayInputStream(changeFileContent.toString().getBytes());) {
            changeIFile.create(inputStream, false, null);
            // Clears any markers on the new file so only the ones added below remain.
            changeIFile.deleteMarkers(null, false, IResource.DEPTH_INFINITE);
            changeFileContent.close();
        } catch (CoreException | IOException e) {
            // TODO UI logging
            e.printStackTrace();
        }

        // Markers are added only after the file exists; removed ranges come before added ones.
        createMarkers(changeIFile, removedMarkers);
        createMarkers(changeIFile, addedMarkers);

        // associate file with the blame info
        this.changeResources.put(changeIFile, new ChangeResource(changeIFile, changeInfoList));

        return this.changeResources.get(changeIFile);
    }

    /**
     * Creates markers in a file
     * 
     * @param changeIFile
     *            file where markers are placed
     * @param markerList
     *            list of differences between the element versions
     */
    private void createMarkers(IFile changeIFile, List<MarkerInfo> markerList) {
        MarkerInfo previousMarkerInfo = null;
        MarkerInfo initialMarkerInfo = null;

        for (MarkerInfo markerInfo : markerList) {
            if (initialMarkerInfo == null) {
                initialMarkerInfo = markerInfo;
            }

            // The first entry only starts a run.
            if (previousMarkerInfo == null) {
                previousMarkerInfo = markerInfo;
                continue;
            }

            // A gap in indexes closes the run so far and starts a new one at this entry.
            if (previousMarkerInfo.getIndex() + 1 != markerInfo.getIndex()) {
                try {
                    // The marker type comes from the run's first entry.
                    IMarker marker = changeIFile.createMarker(initialMarkerInfo.getId());
                    marker.setAttribute(IMarker.CHAR_START, initialMarkerInfo.getCharStart());
                    marker.setAttribute(IMarker.CHAR_END, previousMarkerInfo.getCharEnd());
                } catch (CoreException e) {
                    // TODO UI logging
                    e.printStackTrace();
                }

                initialMarkerInfo = markerInfo;
            }

            previousMarkerInfo = markerInfo;
        }

        // The last open run is never closed inside the loop, so it is written here; an empty list
        // creates no marker.
        if (markerList.size() > 0) {
            try {
                IMarker marker = changeIFile.createMarker(initialMarkerInfo.getId());
                marker.setAttribute(IMarker.CHAR_START, initialMarkerInfo.getCharStart());
                marker.setAttribute(IMarker.CHAR_END, previousMarkerInfo.getCharEnd());
            } catch (CoreException e) {
                // TODO UI logging
                e.printStackTrace();
            }
        }
    }

    /**
     * Find change info matching the vvll
     * 
     * @param vvll
     *            vvll of the wanted change info
     * @return found change info, if any
     */
    private ChangeInfo findChangeInfo(String vvll) {
        // Linear scan returning the first header with this version string.
        for (ChangeInfo changeInfo : this.changes) {
            if (changeInfo.getVvll().equals(vvll)) {
                return changeInfo;
            }
        }

        // Null when no parsed header carries the version.
        return null;
    }

    private ChangeInfo getBaseChangeInfo() {
        // The first parsed header counts as the base version; null when no header was parsed.
        return this.changes != null && this.changes.size() > 0 ? this.changes.get(0) : null;
    }

    private boolean isComponentBrowse() {
        // Browse types 7 and 8 are component browse; all others are element browse.
        return this.browseType == 7 || this.browseType == 8;
    }

    /**
     * Returns the IFile opened in the MultiPageEditor
     * 
     * @return the IFile currently opened
     */
    private IFile getFile() {
        // Reads the source page's input, so it needs createPageSource to have run; the cast relies
        // on the check in init.
        return ((IFileEditorInput) this.editor.getEditorInput()).getFile();
    }

    public static void openResource(IWorkbenchPage activePage, final IFile resource, int browseType,
            BaseElement element) {
        // Nothing is opened without an active page.
        if (activePage != null) {
            Display display = Display.getDefault();
            // Opening is posted to the UI thread so callers on other threads can use this method.
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        EndevorFileEditorInput editorInput = new EndevorFileEditorInput(resource, element);
                        // createPages reads this value back to choose the starting tab and the
                        // component browse mode.
                        editorInput.setData(browseType);
                        final IEditorPart editorPart = IDE.openEditor(activePage, editorInput, ID);
                        // Opening an input that is already open returns the existing part, so the
                        // listener check keeps it from being registered twice.
                        if (editorPart instanceof HistoryBrowseMultiPageEditor
                                && ((HistoryBrowseMultiPageEditor) editorPart).workbenchListener == null) {
                        IWorkbenchListener listener =
                                new IWorkbenchListener() {
                                    @Override
                                    public boolean preShutdown(IWorkbench workbench, boolean forced) {
                                        // Closes the editor with save before shutdown and returns
                                        // true so shutdown goes on.
                                        activePage.closeEditor(editorPart, true);
                                        return true;
                                    }

                                    @Override
                                    public void postShutdown(IWorkbench workbench) {
                                    }
                                };
                        ((HistoryBrowseMultiPageEditor) editorPart).workbenchListener = listener;
                        // Stored on the editor first, so its dispose can unregister it.
                        activePage.getWorkbenchWindow().getWorkbench().addWorkbenchListener(listener);
                        }
                    } catch (PartInitException e) {
                        // With the two constants as defined this comparison is false, so a failure
                        // falls back to opening the plain file in the default text editor.
                        if (DEFAULT_EDITOR.equals(ID)) {
                            UIPlugin.logError(e);
                        } else {
                            try {
                                IFileEditorInput ei = new FileEditorInput(resource);
                                activePage.openEditor(ei, DEFAULT_EDITOR);
                            } catch (PartInitException e1) {
                                // When the fallback also fails, the error is logged and nothing is
                                // opened.
                                UIPlugin.logError(e);
                            }
                        }
                    }
                }
            });
        }
    }
}
