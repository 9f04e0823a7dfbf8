/*
 * Shows the component trees held by the ACMViewController singleton in a workbench tree view.
 * Above the tree are two status rows and a quick-filter panel that can be folded away. The view
 * subscribes to the controller's property changes in its constructor and unsubscribes in dispose.
 * Named events from the controller trigger refreshes, which are posted to the UI thread with
 * Display.asyncExec. Filter widgets pass trimmed text or check states to an ACMViewFilter, refresh
 * the viewer, and then reapply the controller's set of expanded components. That set is kept up to
 * date by a tree listener, by the double-click handler and by the "expand" event.
 * createPartControl must run first, because the refresh, filter and status methods all use the
 * widgets it builds.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.ui.ICAUIConstants;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ACMTreeViewContentProvider;
import com.ca.endevor.ui.views.sorting.ElementTreeSorter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Both listener roles are implemented here. Property changes come from the controller subscription
 * made in the constructor. selectionChanged only acts when the first selected element is a
 * Project.
 */
public class ACMView extends AbstractViewer implements ISelectionListener, PropertyChangeListener {

    /**
     * Id of the context-menu separator that receives the properties action. fillContextMenu adds
     * this separator before calling appendToGroup with the same id, so the group exists when the
     * action is appended.
     */
    private static final String GROUP_PROPERTIES = "propertiesGroup"; //$NON-NLS-1$

    /**
     * Loaded once when the class is initialised and shared by every instance. updateInfoText shows
     * it in the status row only while the controller has a project.
     */
    private static final Image PROJECT_ICON = UIPlugin.getDefault().getImage("small/projectFull.png"); //$NON-NLS-1$

    // UI attributes
    private Text compElmMember_fld;
    /**
     * Type filter; initializeLocationCombos rebuilds its items from the type names found in the
     * whole component tree.
     */
    private Combo type_combo;
    /**
     * Assigned in createPartControl before the tree viewer gets it; it stays null until then.
     */
    private ACMTreeViewContentProvider contentProvider = null;
    /**
     * Set as the viewer's comparator, so children are ordered by it rather than in list order.
     */
    private ElementTreeSorter elementTreeSorter = new ElementTreeSorter();
    /**
     * The ProjectTreeNode most recently expanded through treeItemExpanded. It lets that method
     * collapse the previous project node when a different one is expanded.
     */
    private Object lastExpanded = null;
    /**
     * The four location combos are filled with the distinct trimmed values collected by
     * initializeLocationCombos; each one filters on its own criterion.
     */
    private Combo locEnvironment_combo;
    private Combo locStage_combo;
    private Combo locSystem_combo;
    private Combo locSubSystem_combo;
    /**
     * The three relation check boxes each write one flag of the filter's status criteria when
     * toggled; resetFilter unchecks all three.
     */
    private Button btnRelated;
    private Button btnIndirect;
    private Button btnCircular;
    /**
     * First status row with nine columns. updateInfoText sets all of its children visible or
     * hidden together, depending on whether a connection exists.
     */
    private Composite infoTextComposite;
    private Label repoLabel = null;
    private Label delimiter = null;
    private Label projectIcon = null;
    private Label projectLabel = null;
    /**
     * Shows whether the listing holds components or elements using a type, chosen from the
     * controller's comp type 0 or 1.
     */
    private Label compTypeText = null;

    /**
     * Shows the size of the controller's top-level list only. Nested children are not counted.
     */
    private Label numResultsText = null;

    /**
     * Second status row. It shows either the processing indicator with its cancel control, or the
     * parameters of the last query.
     */
    private Composite infoQueryComposite;
    private Label processingText;
    /**
     * A Label with an image that acts as a button: the mouse listeners below give it hover
     * colouring and a cancel action.
     */
    private Label cancelButton;
    private Label queryEMOCLabel;
    /**
     * Its caption and value describe an element, a member or an object comment, depending on which
     * query field the controller holds.
     */
    private Label queryEMOCText;

    private Label queryTypeOrDSNLabel;

    /**
     * Holds the query type for element queries and the member's DSN for member queries.
     */
    private Label queryTypeOrDSNText;

    /**
     * The four location texts below are filled and shown only for element queries.
     */
    private Label queryEnvText;

    private Label querySystemText;

    private Label querySubsystemText;

    private Label queryStageText;

    /**
     * Kept so updateInfoText can lay out the whole view again after it changes exclude flags in
     * either status row.
     */
    private Composite mainParent;
    /**
     * Built in createPartControl from the tree viewer. setPattern, the check-box listeners and
     * resetFilter all go through it.
     */
    private ACMViewFilter compFilter;
    /**
     * Kept in a field after hookListeners creates it, so the same instance stays reachable.
     */
    private TreeListener treeListener=null;

    public ACMView() {

        // This registration is paired with the removal in dispose.
        ACMViewController.getInstance().addPropertyChangeListener(this);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(final Composite parent) {

        // Stored for the relayouts done by updateInfoText.
        mainParent = parent;
        // A single column stacks the children in creation order: the two status rows from
        // createStatusBar, the expand toggle, the filter panel, then the tree.
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 2;
        parent.setLayout(layout);


        // status bar
          createStatusBar(parent);

        // expand collapse area
        final GridLayout in_layout = new GridLayout();
        // Used only as a clickable header. The filter panel is a sibling rather than its client,
        // so the expansion listener shows and hides the panel by hand.
        final ExpandableComposite expand = new ExpandableComposite(parent, SWT.NONE);

        final Composite filterComposite = new Composite(parent, SWT.NONE);
        filterComposite.setLayout(in_layout);

        final GridData filter_gd = new GridData();
        filter_gd.horizontalAlignment = SWT.FILL;
        filter_gd.grabExcessHorizontalSpace = true;
        // The panel starts both excluded and invisible. exclude removes it from GridLayout's size
        // calculation, and setVisible hides it; with only one of the two, it would either leave an
        // empty gap or be drawn over.
        filterComposite.setLayoutData(filter_gd);
        ((GridData) filterComposite.getLayoutData()).exclude = true;
        filterComposite.setVisible(false);

        expand.setText(UIPlugin.bind("ACMView.QuickFilterName"));
        // The toggle flips the panel's current visibility instead of reading the event's expanded
        // state. This keeps them in step only because both start collapsed and hidden.
        expand.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(final ExpansionEvent e) {
                final boolean nowVisible = filterComposite.getVisible();
                filterComposite.setVisible(!nowVisible);
                // hide the panel
                ((GridData) filterComposite.getLayoutData()).exclude = nowVisible;
                // A recursive relayout lets the tree below grow or shrink into the space the panel
                // frees or takes.
                parent.layout(true, true);

            }
        });

        // Two columns are declared, but only the grid of filter widgets is placed inside.
        final Composite outer = new Composite(filterComposite, SWT.NONE);
        // Add layout to table composite
        final GridLayout outerLayout = new GridLayout();
        outerLayout.numColumns = 2;
        outer.setLayout(outerLayout);

        final GridData data = new GridData();
        outer.setLayoutData(data);
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        ((GridData) outer.getLayoutData()).exclude = false;
        outer.setVisible(true);

        final Composite grpFilteringGrid = new Composite(outer, SWT.NONE);
        // Each filter row adds up to six cells. Row one is the element/member label (1), the text
        // (span 3), the type label (1) and the type combo (1), which makes 6. The
        // environment/stage and system/subsystem rows follow the same pattern. The relation row
        // uses four cells: a label and three check boxes.
        grpFilteringGrid.setLayout(new GridLayout(6, false));

        final Label compElmMember = new Label(grpFilteringGrid, SWT.NONE);
        final GridData fd_caption1 = new GridData(SWT.DEFAULT, SWT.DEFAULT);
        compElmMember.setLayoutData(fd_caption1);
        compElmMember.setText(UIPlugin.bind("ACMView.ElementMemberName")); //$NON-NLS-1$
        compElmMember.setToolTipText(UIPlugin.bind("ACMView.elmMemberTooltip"));

        // Filters on element or member name. It has only a key listener, so the filter is
        // recomputed on every key release.
        compElmMember_fld = new Text(grpFilteringGrid, SWT.BORDER);
        final GridData gd_elmMember_fld = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gd_elmMember_fld.widthHint = 200;
        compElmMember_fld.setLayoutData(gd_elmMember_fld);

        // keyReleased fires after the key has changed the text, so getText already includes the
        // typed character.
        compElmMember_fld.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent ke) {
                setPattern(compElmMember_fld.getText(), ACMViewFilter.FilterOptions.ELMEMBERNAME);
            }
        });
        final Label compType = new Label(grpFilteringGrid, SWT.NONE);
        final GridData fd_compType = new GridData(SWT.DEFAULT, SWT.DEFAULT);
        compType.setLayoutData(fd_compType);
        compType.setText(UIPlugin.bind("ACMView.TypeLabel")); //$NON-NLS-1$
        compType.setToolTipText(UIPlugin.bind("ACMView.typeTooltip"));

        // The combo is editable (not SWT.READ_ONLY), so a pattern can be typed or picked. The key
        // listener handles typing and the selection listener handles picking.
        type_combo = new Combo(grpFilteringGrid, SWT.BORDER);
        final GridData gd_type_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_type_combo.widthHint = 200;
        type_combo.setLayoutData(gd_type_combo);

        type_combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent ke) {

                setPattern(type_combo.getText(), ACMViewFilter.FilterOptions.TYPE);
            }
        });
        // Picking an item and pressing Enter (default selection) both apply the combo text as the
        // type pattern.
        type_combo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                setPattern(type_combo.getText(), ACMViewFilter.FilterOptions.TYPE);
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                setPattern(type_combo.getText(), ACMViewFilter.FilterOptions.TYPE);

            }
        });
        // End type section

        // Environment section
        final Label locEnvironment_lbl = new Label(grpFilteringGrid, SWT.NONE);
        locEnvironment_lbl.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
        locEnvironment_lbl.setText(UIPlugin.bind("ACMView.Environment")); //$NON-NLS-1$
        locEnvironment_lbl.setToolTipText(UIPlugin.bind("ACMView.environmentTooltip"));

        // Same wiring as the type combo: typing or picking sets the environment pattern.
        locEnvironment_combo = new Combo(grpFilteringGrid, SWT.BORDER);
        final GridData gd_locEnv_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gd_locEnv_combo.widthHint = 200;
        locEnvironment_combo.setLayoutData(gd_locEnv_combo);

        locEnvironment_combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent ke) {
                setPattern(locEnvironment_combo.getText(), ACMViewFilter.FilterOptions.ENVIRONMENT);
            }
        });
        locEnvironment_combo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                setPattern(locEnvironment_combo.getText(), ACMViewFilter.FilterOptions.ENVIRONMENT);
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                setPattern(locEnvironment_combo.getText(), ACMViewFilter.FilterOptions.ENVIRONMENT);

            }
        });

        // end of environment section

        // Stage section
        final Label locStage_lbl = new Label(grpFilteringGrid, SWT.NONE);
        locStage_lbl.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
        locStage_lbl.setText(UIPlugin.bind("ACMView.Stage")); //$NON-NLS-1$
        locStage_lbl.setToolTipText(UIPlugin.bind("ACMView.stageTooltip"));

        // Stage filter. Its items mix stage sequence numbers and stage names, because
        // initializeLocationCombos puts both into one set.
        locStage_combo = new Combo(grpFilteringGrid, SWT.BORDER);
        final GridData gd_locStage_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_locStage_combo.widthHint = 200;
        locStage_combo.setLayoutData(gd_locStage_combo);

        locStage_combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent ke) {
                setPattern(locStage_combo.getText(), ACMViewFilter.FilterOptions.STAGE);
            }
        });
        locStage_combo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                setPattern(locStage_combo.getText(), ACMViewFilter.FilterOptions.STAGE);
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                setPattern(locStage_combo.getText(), ACMViewFilter.FilterOptions.STAGE);

            }
        });

        // end of stage section

        // System section
        final Label locSystem_lbl = new Label(grpFilteringGrid, SWT.NONE);
        locSystem_lbl.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
        locSystem_lbl.setText(UIPlugin.bind("ACMView.System")); //$NON-NLS-1$
        locSystem_lbl.setToolTipText(UIPlugin.bind("ACMView.systemTooltip"));

        // Same wiring as the other combos, applied to the system criterion.
        locSystem_combo = new Combo(grpFilteringGrid, SWT.BORDER);
        final GridData gd_locSystem_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gd_locSystem_combo.widthHint = 200;
        locSystem_combo.setLayoutData(gd_locSystem_combo);

        locSystem_combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent ke) {
                setPattern(locSystem_combo.getText(), ACMViewFilter.FilterOptions.SYSTEM);
            }
        });
        locSystem_combo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                setPattern(locSystem_combo.getText(), ACMViewFilter.FilterOptions.SYSTEM);
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                setPattern(locSystem_combo.getText(), ACMViewFilter.FilterOptions.SYSTEM);

            }
        });

        // end of system section

        // Sub-system section
        final Label locSubSystem_lbl = new Label(grpFilteringGrid, SWT.NONE);
        locSubSystem_lbl.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
        locSubSystem_lbl.setText(UIPlugin.bind("ACMView.Subsystem")); //$NON-NLS-1$
        locSubSystem_lbl.setToolTipText(UIPlugin.bind("ACMView.subsystemTooltip"));

        // Same wiring as the other combos, applied to the subsystem criterion.
        locSubSystem_combo = new Combo(grpFilteringGrid, SWT.BORDER);
        final GridData gd_locSubSystem_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_locSubSystem_combo.widthHint = 200;
        locSubSystem_combo.setLayoutData(gd_locSubSystem_combo);

        locSubSystem_combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent ke) {
                setPattern(locSubSystem_combo.getText(), ACMViewFilter.FilterOptions.SUBSYSTEM);
            }
        });
        locSubSystem_combo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                setPattern(locSubSystem_combo.getText(), ACMViewFilter.FilterOptions.SUBSYSTEM);
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                setPattern(locSubSystem_combo.getText(), ACMViewFilter.FilterOptions.SUBSYSTEM);
            }
        });

        // end of sub-system section

        // Related, indirect and circular
        final Label lblStatus = new Label(grpFilteringGrid, SWT.NONE);
        lblStatus.setText(UIPlugin.bind("ACMView.Relation"));

        // Each check box copies its current state into the filter's status criteria. It then
        // refreshes the viewer and restores expansion, as setPattern does for text criteria.
        btnCircular = new Button(grpFilteringGrid, SWT.CHECK);
        btnCircular.setText(UIPlugin.bind("ACMView.Circular")); //$NON-NLS-1$
        btnCircular.setToolTipText(UIPlugin.bind("ACMView.circularTooltip"));
        btnCircular.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                compFilter.getStatusCriteria().setCircularFlag(btnCircular.getSelection());
                viewer.refresh();
                refreshExpandedState();
            }
        });

        btnIndirect = new Button(grpFilteringGrid, SWT.CHECK);
        btnIndirect.setText(UIPlugin.bind("ACMView.Indirect")); //$NON-NLS-1$
        btnIndirect.setToolTipText(UIPlugin.bind("ACMView.indirectTooltip"));

        btnIndirect.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                compFilter.getStatusCriteria().setIndirectFlag(btnIndirect.getSelection());
                viewer.refresh();
                refreshExpandedState();
            }
        });

        btnRelated = new Button(grpFilteringGrid, SWT.CHECK);
        btnRelated.setText(UIPlugin.bind("ACMView.Related"));
        btnRelated.setToolTipText(UIPlugin.bind("ACMView.relatedTooltip"));

        btnRelated.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                compFilter.getStatusCriteria().setRelatedFlag(btnRelated.getSelection());
                viewer.refresh();
                refreshExpandedState();
            }
        });


        // end of filtering box

        contentProvider = new ACMTreeViewContentProvider();

        // Created after the filter panel so it sits below it in the parent's one-column grid. It
        // is the only child given extra vertical space.
        final TreeViewer treeViewer = new TreeViewer(parent, SWT.FULL_SELECTION);

        treeViewer.setComparator(elementTreeSorter);

        treeViewer.setContentProvider(contentProvider);

        // Registering the viewer as selection provider lets workbench actions, such as the
        // properties dialog in fillContextMenu, see the tree selection.
        getSite().setSelectionProvider(treeViewer);

        // Hash lookup maps elements to tree items through equals and hashCode. Components must
        // therefore keep both stable while they are shown.
        treeViewer.setUseHashlookup(true);
        // setViewer fills the inherited viewer field. createColumns, createContextMenu,
        // hookDoubleClickAction and hookListeners read that field, so they must run after this
        // line.
        setViewer(treeViewer);

        final Tree tree = treeViewer.getTree();
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);

        createColumns();

        // Layout the viewer
        final GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.verticalAlignment = GridData.FILL;
        treeViewer.getControl().setLayoutData(layoutData);

        // The filter is built from the viewer, so it can only be created once the viewer exists.
        // The filter widgets only reach compFilter through later user input.
        compFilter = new ACMViewFilter(treeViewer);

        createContextMenu();

        hookDoubleClickAction();
        hookListeners();

        // Filling the combos with keepSelection false leaves every filter text blank at start.
        initializeLocationCombos(false);

        // The input is the controller's list itself, the same object that initializeLocationCombos
        // locks while walking it.
        treeViewer.setInput(ACMViewController.getInstance().getListedComponents());
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        // Runs last because it uses both status rows and mainParent, all of which exist by now.
        updateInfoText();
    }

    /**
     * Builds both status rows. Row one has nine children for nine columns, so it always fits on
     * one line. Row two has 14 children for 12 columns. updateInfoText excludes the two processing
     * controls for element queries, which leaves exactly 12 included cells in one line, and shows
     * only those two while a job runs.
     */
    private void createStatusBar(final Composite parent) {
        final GridLayout info_layout = new GridLayout();
        info_layout.numColumns = 9;
        infoTextComposite = new Composite(parent, SWT.NONE);
        final GridData info_gridData = new GridData();
        info_gridData.horizontalAlignment = SWT.FILL;
        info_gridData.grabExcessHorizontalSpace = true;
        infoTextComposite.setLayoutData(info_gridData);
        infoTextComposite.setLayout(info_layout);

        final Label repoIcon = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_repoIcon = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        repoIcon.setLayoutData(gd_repoIcon);
        repoIcon.setImage(UIPlugin.getDefault().getImage("small/repository.png")); //$NON-NLS-1$

        repoLabel = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_repoLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        repoLabel.setLayoutData(gd_repoLabel);

        // Separates the repository name from the project name. It is hidden together with the
        // project parts when there is no project.
        delimiter = new Label(infoTextComposite, SWT.NONE);
        delimiter.setLayoutData(new GridData());
        delimiter.setText(" > ");

        // Left without an image here; updateInfoText sets PROJECT_ICON or null.
        projectIcon = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_projectIcon = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        projectIcon.setLayoutData(gd_projectIcon);

        projectLabel = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_projectLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        projectLabel.setLayoutData(gd_projectLabel);

        final Label compTypeLabel = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_compTypeLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        compTypeLabel.setLayoutData(gd_compTypeLabel);
        compTypeLabel.setText(UIPlugin.bind("ACMView.QueryTypeInfo"));

        compTypeText = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_compTypeText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        compTypeText.setLayoutData(gd_compTypeText);

        final Label numResultsLabel = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_numResultsLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        numResultsLabel.setLayoutData(gd_numResultsLabel);
        numResultsLabel.setText(UIPlugin.bind("ACMView.NumOfResultsInfo"));

        numResultsText = new Label(infoTextComposite, SWT.NONE);
        final GridData gd_numResultsText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        numResultsText.setLayoutData(gd_numResultsText);

        // New composite that would display the processing text during the type processing job
        final GridLayout query_layout = new GridLayout();
        query_layout.numColumns = 12;
        infoQueryComposite = new Composite(parent, SWT.NONE);
        final GridData query_gridData = new GridData();
        query_gridData.horizontalAlignment = SWT.FILL;
        query_gridData.grabExcessHorizontalSpace = true;
        infoQueryComposite.setLayoutData(query_gridData);
        infoQueryComposite.setLayout(query_layout);

        processingText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_processingText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        processingText.setLayoutData(gd_processingText);
        processingText.setText(UIPlugin.bind("ACMView.ProcessingACMRequest"));

        // Cancel control for the running processing job. Mouse enter and exit change its
        // background as hover feedback, and a mouse-up asks the controller to cancel.
        cancelButton = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_cancelButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        cancelButton.setLayoutData(gd_cancelButton);
        cancelButton.setImage(UIPlugin.getDefault().getImage("small/delete.png")); //$NON-NLS-1$
        cancelButton.setToolTipText(UIPlugin.bind("ACMView.CancelRequest"));
        cancelButton.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(final MouseEvent e) {
            }

            @Override
            public void mouseExit(final MouseEvent e) {
                // A null background restores the control's default colour after the hover
                // highlight.
                cancelButton.setBackground(null);
            }

            @Override
            public void mouseEnter(final MouseEvent e) {
                cancelButton.setBackground(ICAUIConstants.ERROR_BG_COLOR);
            }
        });
        cancelButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(final MouseEvent e) {
                // Only sends the cancel request to the controller; this handler does not change
                // the status row itself.
                final ACMViewController acmc = ACMViewController.getInstance();
                acmc.cancelProcessingJob();

            }

            @Override
            public void mouseDown(final MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(final MouseEvent e) {
            }
        });

        queryEMOCLabel = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_queryElementLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        queryEMOCLabel.setLayoutData(gd_queryElementLabel);
        // Placeholder caption. Every updateInfoText branch that makes this label visible sets its
        // text first.
        queryEMOCLabel.setText("Element:");

        queryEMOCText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_queryElementText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        queryEMOCText.setLayoutData(gd_queryElementText);

        queryTypeOrDSNLabel = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_queryTypeLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        queryTypeOrDSNLabel.setLayoutData(gd_queryTypeLabel);
        // Placeholder caption; updateInfoText sets it to the type or DSN caption before showing
        // it.
        queryTypeOrDSNLabel.setText("Type:");

        queryTypeOrDSNText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_queryTypeText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        queryTypeOrDSNText.setLayoutData(gd_queryTypeText);

        final Label envIcon = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_envIcon = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        envIcon.setLayoutData(gd_envIcon);
        envIcon.setToolTipText(UIPlugin.bind("ACMView.EnvIconToolTip"));
        // The four location icons carry tooltips but never change their text. Visibility is their
        // only state.
        envIcon.setImage(UIPlugin.getDefault().getImage("small/environment.png")); //$NON-NLS-1$

        queryEnvText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_queryEnvText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        queryEnvText.setLayoutData(gd_queryEnvText);

        final Label systemIcon = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_systemIcon = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        systemIcon.setLayoutData(gd_systemIcon);
        systemIcon.setToolTipText(UIPlugin.bind("ACMView.SysIconToolTip"));
        systemIcon.setImage(UIPlugin.getDefault().getImage("small/system.png")); //$NON-NLS-1$

        querySystemText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_querySystemText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        querySystemText.setLayoutData(gd_querySystemText);

        final Label subsystemIcon = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_subsystemIcon = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        subsystemIcon.setLayoutData(gd_subsystemIcon);
        subsystemIcon.setToolTipText(UIPlugin.bind("ACMView.SubsysIconToolTip"));
        subsystemIcon.setImage(UIPlugin.getDefault().getImage("small/subsystem.png")); //$NON-NLS-1$

        querySubsystemText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_querySubsystemText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        querySubsystemText.setLayoutData(gd_querySubsystemText);

        final Label stageIcon = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_stageIcon = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        stageIcon.setLayoutData(gd_stageIcon);
        stageIcon.setToolTipText(UIPlugin.bind("ACMView.StageIconToolTip"));
        stageIcon.setImage(UIPlugin.getDefault().getImage("small/stage_b.png")); //$NON-NLS-1$

        queryStageText = new Label(infoQueryComposite, SWT.NONE);
        final GridData gd_queryStageText = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        queryStageText.setLayoutData(gd_queryStageText);
    }

    /**
     * Flattens a component tree depth-first, adding each parent before its children. For example,
     * A with child B, which has child C, gives [A, B, C]. getComponents must not return null.
     */
    private void recursiveComboInit(final ACMComponent acmComp, final List<ACMComponent> compList) {

        compList.add(acmComp);
        if (!acmComp.getComponents().isEmpty()) {

            acmComp.getComponents().forEach(comp -> recursiveComboInit(comp, compList));
        }

    }

    /**
     * Rebuilds all five filter combos from the distinct trimmed values found anywhere in the
     * controller's component tree, each list sorted. With keepSelection true, the text typed or
     * chosen before the rebuild is put back. With false, every combo ends blank.
     */
    private void initializeLocationCombos(final boolean keepSelection) {

        final Set<String> envSet = new HashSet<>();
        final Set<String> stgSet = new HashSet<>();
        final Set<String> sysSet = new HashSet<>();
        final Set<String> subSet = new HashSet<>();
        final Set<String> typeSet = new HashSet<>();
        final List<ACMComponent> objectList = new ArrayList<ACMComponent>();

        // empty entry so the combo can be cleared by selecting it
        envSet.add("");
        stgSet.add("");
        sysSet.add("");
        subSet.add("");
        typeSet.add("");

        final List<ACMComponent> listedComps = ACMViewController.getInstance().getListedComponents();
        // hold the lock on the shared list while collecting its components

        synchronized (listedComps) {
            // Only the walk over the shared list is inside the block. The value collection below
            // works on the flattened list built here.
            listedComps.forEach(acmComp -> recursiveComboInit(acmComp, objectList));
        }

        objectList.forEach(acmComp -> {
            if (acmComp.getLocation() != null) {
                if (acmComp.getLocation().getEnvironmentName() != null) {
                    envSet.add(acmComp.getLocation().getEnvironmentName().trim());
                }
                // The location's stage sequence number and, further down, the component's stage
                // name both go into the same set. The stage combo can therefore offer both kinds
                // of value.
                if (acmComp.getLocation().getStage().getSequenceNumberAsString() != null) {
                    stgSet.add(acmComp.getLocation().getStage().getSequenceNumberAsString().trim());
                }
                if (acmComp.getLocation().getSystemName() != null) {
                    sysSet.add(acmComp.getLocation().getSystemName().trim());
                }
                if (acmComp.getLocation().getSubsystemName() != null) {
                    subSet.add(acmComp.getLocation().getSubsystemName().trim());
                }
            }
            // The stage and type names are read even when the location is null, so components
            // without a location still supply these values.
            if (acmComp.getStgName() != null) {
                stgSet.add(acmComp.getStgName().trim());
            }
            if (acmComp.getTypeName() != null) {
                typeSet.add(acmComp.getTypeName().trim());
            }

        });

        // A HashSet has no order, so each list is sorted after copying. The natural String order
        // is case-sensitive: "Zeta" sorts before "alpha".
        final List<String> envList = envSet.stream().collect(Collectors.toList());
        Collections.sort(envList);
        final List<String> stgList = stgSet.stream().collect(Collectors.toList());
        Collections.sort(stgList);
        final List<String> sysList = sysSet.stream().collect(Collectors.toList());
        Collections.sort(sysList);
        final List<String> subList = subSet.stream().collect(Collectors.toList());
        Collections.sort(subList);
        final List<String> typeList = typeSet.stream().collect(Collectors.toList());
        Collections.sort(typeList);

        // The texts are read before setItems replaces the items and written back after it, so the
        // current filter text survives the reset.
        final String saveEnvText = keepSelection ? locEnvironment_combo.getText() : "";
        final String saveStgText = keepSelection ? locStage_combo.getText() : "";
        final String saveSysText = keepSelection ? locSystem_combo.getText() : "";
        final String saveSubText = keepSelection ? locSubSystem_combo.getText() : "";
        final String saveTypeText = keepSelection ? type_combo.getText() : "";

        locEnvironment_combo.setItems(envList.toArray(new String[envList.size()]));
        locEnvironment_combo.setText(saveEnvText);

        locStage_combo.setItems(stgList.toArray(new String[stgList.size()]));
        locStage_combo.setText(saveStgText);

        locSystem_combo.setItems(sysList.toArray(new String[sysList.size()]));
        locSystem_combo.setText(saveSysText);

        locSubSystem_combo.setItems(subList.toArray(new String[subList.size()]));
        locSubSystem_combo.setText(saveSubText);

        type_combo.setItems(typeList.toArray(new String[typeList.size()]));
        type_combo.setText(saveTypeText);

    }

    /**
     * Central handler for the text and combo filters. The pattern is trimmed first, so "  ABC "
     * and "ABC" filter the same way, and the option tells the filter which criterion it replaces.
     * After the refresh, the controller's expansion set is reapplied to the tree.
     */
    private void setPattern(final String pattern, final ACMViewFilter.FilterOptions option) {

        compFilter.setPattern(pattern.trim(), option);
        viewer.refresh();
        refreshExpandedState();
    }

    /**
     * Brings both status rows in line with the controller state: no connection, a running job, an
     * element, member or object-comment query, or none of these. It touches widgets, so it needs
     * the UI thread. refresh posts it through asyncExec, while the "processing" event calls it
     * directly.
     */
    private void updateInfoText() {

        final ACMViewController acmc = ACMViewController.getInstance();

        // the main info is only shown when a connection is present
        final boolean mainInfoVisible = acmc.getConnection() != null;

        // All of row one follows the connection state first. The project branch below then adjusts
        // the delimiter, icon and label on their own.
        for (final Control child : infoTextComposite.getChildren()) {
            child.setVisible(mainInfoVisible);
        }

        // Without a connection, only repoLabel stays visible, showing the not-loaded message. The
        // processing controls are excluded, and row two stays visible with every child hidden.
        if (!mainInfoVisible) {

            repoLabel.setText(UIPlugin.bind("ACMView.NoACMLoadedMessage"));
            repoLabel.setVisible(true);
            // hide cancel and processing
            ((GridData) processingText.getLayoutData()).exclude = true;
            ((GridData) cancelButton.getLayoutData()).exclude = true;

            infoQueryComposite.setVisible(true);
            for (final Control child : infoQueryComposite.getChildren()) {
                child.setVisible(false);
            }
            // A relayout is needed here as well, because exclude flags changed before this early
            // return.
            mainParent.layout(true, true);
            return;
        }

        repoLabel.setText(acmc.getConnection().getName());
        final List<ACMComponent> listedComps = acmc.getListedComponents();
        final Project project = acmc.getProject();
        // With no project, the delimiter, icon and label are hidden, and the text and image are
        // cleared so no stale project name remains.
        if (project != null) {
            delimiter.setVisible(true);
            projectIcon.setVisible(true);
            projectLabel.setVisible(true);
            projectIcon.setImage(PROJECT_ICON);
            projectLabel.setText(project.getName());

        } else {
            delimiter.setVisible(false);
            projectIcon.setVisible(false);
            projectLabel.setVisible(false);
            projectIcon.setImage(null);
            projectLabel.setText(""); //$NON-NLS-1$
        }
        // Only comp types 0 and 1 set a caption. Any other value leaves whatever text the label
        // had before.
        if (acmc.getCompType() == 0) {
            compTypeText.setText(UIPlugin.bind("ACMView.ComponentsTypeInfo"));
        }
        if (acmc.getCompType() == 1) {
            compTypeText.setText(UIPlugin.bind("ACMView.ElementsUsingTypeInfo"));
        }

        // For example, 3 root components with 10 nested children show "3".
        numResultsText.setText(Integer.toString(listedComps.size()));

        // Update second sub-panel for Acm processed query text
        if (acmc.getProcessingJob() != null) {
            // A running processing job takes priority over any stored query. Only the processing
            // text and the cancel control are shown and included; every other child is hidden and
            // excluded.
            infoQueryComposite.setVisible(true);
            for (final Control child : infoQueryComposite.getChildren()) {
                final boolean isProcessingControl = (child == processingText || child == cancelButton);
                child.setVisible(isProcessingControl);
                ((GridData) child.getLayoutData()).exclude = !isProcessingControl;
            }
        } else if (acmc.getQueryElement() != null || acmc.getQueryMember() != null || acmc.getQueryObjComment() != null) {
            // When more than one query field is set, element wins over member, and member wins
            // over object comment.
            infoQueryComposite.setVisible(true);
            // Everything is hidden first, so no label of an earlier kind of query stays shown;
            // each branch below shows its own.
            for (final Control child : infoQueryComposite.getChildren()) {
                child.setVisible(false);
                ((GridData) child.getLayoutData()).exclude = true;
            }

            // The element branch shows all 12 query controls, which fill the 12 columns of row
            // two. The "  | " and "  > " suffixes separate the parts visually. getQueryLocation
            // must be non-null here.
            if (acmc.getQueryElement() != null) {
                queryEMOCLabel.setText(UIPlugin.bind("ACMView.ElementLabel"));
                queryEMOCText.setText((acmc.getQueryElement()) + "  | ");

                queryTypeOrDSNLabel.setText(UIPlugin.bind("ACMView.TypeLabel"));
                queryTypeOrDSNText.setText((acmc.getQueryType()) + "  | ");
                queryEnvText.setText((acmc.getQueryLocation().getEnvironmentName()) + "  > ");
                querySystemText.setText((acmc.getQueryLocation().getSystemName()) + "  > ");
                querySubsystemText.setText((acmc.getQueryLocation().getSubsystemName()) + "  > ");
                queryStageText.setText((acmc.getQueryLocation().getStageName()));
                for (final Control child : infoQueryComposite.getChildren()) {
                    // Shows every child except the processing text and cancel control, and sets
                    // each exclude flag to match.
                    final boolean isProcessingControl = (child == processingText || child == cancelButton);
                    child.setVisible(!isProcessingControl);
                    ((GridData) child.getLayoutData()).exclude = isProcessingControl;
                }
            } else if (acmc.getQueryMember() != null) {

                // Member queries show only the caption and value pairs. The location icons and
                // texts stay hidden and excluded from the reset loop above.
                queryEMOCLabel.setText(UIPlugin.bind("ACMView.MemberLabel"));
                queryEMOCText.setText((acmc.getQueryMember()) + "  | ");

                queryTypeOrDSNLabel.setText(UIPlugin.bind("ACMView.DSNLabel"));
                queryTypeOrDSNText.setText(acmc.getQueryMemberDSN());

                queryEMOCLabel.setVisible(true);
                queryEMOCText.setVisible(true);
                queryTypeOrDSNLabel.setVisible(true);
                queryTypeOrDSNText.setVisible(true);
                ((GridData) queryEMOCLabel.getLayoutData()).exclude = false;
                ((GridData) queryEMOCText.getLayoutData()).exclude = false;
                ((GridData) queryTypeOrDSNLabel.getLayoutData()).exclude = false;
                ((GridData) queryTypeOrDSNText.getLayoutData()).exclude = false;

            } else {
                // Object-comment queries show just the caption and the comment. The type/DSN pair
                // and the location stay hidden.
                queryEMOCLabel.setText(UIPlugin.bind("ACMView.ObjectCommentLabel"));
                queryEMOCText.setText(acmc.getQueryObjComment());

                queryEMOCLabel.setVisible(true);
                queryEMOCText.setVisible(true);
                ((GridData) queryEMOCLabel.getLayoutData()).exclude = false;
                ((GridData) queryEMOCText.getLayoutData()).exclude = false;
            }

        } else {
            // With no job and no query, only visibility is cleared. The exclude flags and the
            // row's own visibility keep their earlier values.
            for (final Control child : infoQueryComposite.getChildren()) {
                child.setVisible(false);
            }
        }
        // Recursive relayout so the changed exclude flags and visibilities in both rows take
        // effect.
        mainParent.layout(true, true);

    }


    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        // viewer is null until createPartControl has run, so focus requests before that do
        // nothing.
        if (viewer != null) {
            viewer.getControl().setFocus();
        }
    }

    /**
     * JFace setExpandedElements expands the given elements and collapses all other nodes. This
     * makes the controller's expanded set the single record of expansion after every refresh.
     */
    private void refreshExpandedState() {

        getTreeViewer().setExpandedElements(ACMViewController.getInstance().getExpandedComponents().toArray());
    }

    /**
     * Mirrors user expand and collapse into the controller's expanded set, which
     * refreshExpandedState later reads back. Item data is cast to ACMComponent, so every
     * expandable element must be one.
     */
    protected final void hookListeners() {

    	treeListener = new  TreeListener() {

			@Override
			public void treeExpanded(final TreeEvent e) {
				ACMViewController.getInstance().addExpandedComponent((ACMComponent) e.item.getData());
			}

			@Override
			public void treeCollapsed(final TreeEvent e) {
				ACMViewController.getInstance().removeExpandedComponent((ACMComponent) e.item.getData());
			}
		};
        getTreeViewer().getTree().addTreeListener(treeListener);

        // Repack the first column after an item is expanded so it fits the newly shown children

        getTreeViewer().getTree().addListener(SWT.Expand, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                final TreeItem treeItem = (TreeItem) event.item;
                final TreeColumn[] treeColumns = treeItem.getParent().getColumns();
                // Packing is deferred with asyncExec so it runs after the current expand event has
                // been handled, when the new child rows can be measured.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // With no columns there is nothing to pack.
                        if (treeColumns.length > 0) {
                            treeColumns[0].pack();
                        }
                    }
                });
            }
        });

    }

    /**
     * Called by the double-click handler only after a node has become expanded. A ProjectTreeNode
     * is opened to all levels and selected, and the previously expanded project node is collapsed.
     * For example, expanding P1 then P2 leaves only P2 open and selected. Expanding P1 again while
     * it is lastExpanded changes nothing. A LocalProjectTreeNode is only opened to all levels.
     */
    private void treeItemExpanded(final Object element) {

        if (element instanceof ProjectTreeNode) {

            getTreeViewer().expandToLevel(element, TreeViewer.ALL_LEVELS);
            if (lastExpanded == null) {
                lastExpanded = element;
                viewer.setSelection(new StructuredSelection(lastExpanded));
            } else if (lastExpanded != element) {
                getTreeViewer().setExpandedState(lastExpanded, false);
                lastExpanded = element;
                viewer.setSelection(new StructuredSelection(lastExpanded));
            }
        }
        if (element instanceof LocalProjectTreeNode) {

            getTreeViewer().expandToLevel(element, TreeViewer.ALL_LEVELS);

        }
    }

    @Override
    public void init(final IViewSite site) throws PartInitException {
        // Adds nothing to the inherited initialisation.
        super.init(site);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removing the listener stops further controller events from reaching this disposed view.
        ACMViewController.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {

        // Refreshes only when the first selected element is a Project. Other selections are
        // ignored.
        if (selection instanceof IStructuredSelection) {
            final Object first = ((IStructuredSelection) selection).getFirstElement();
            if (first instanceof Project) {
                getViewer().refresh();
            }
        }
    }

    /**
     * With remove-all-when-shown set, the menu is emptied and rebuilt by fillContextMenu each time
     * it opens. Registering it with the site lets menu contributions target the "additions" group.
     */
    private void createContextMenu() {
        final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$ //
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(final IMenuManager m) {
                fillContextMenu(m);
            }
        });

        final Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Rebuilds the menu groups on every opening. The properties action is added only when the
     * first selected element's class is exactly ProjectTreeNode; subclasses do not match this
     * comparison. The global properties handler is replaced each time this happens.
     */
    protected void fillContextMenu(final IMenuManager menuMgr) {

        // The cast holds because the selection comes from a TreeViewer, which returns structured
        // selections.
        final IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();

        menuMgr.add(new GroupMarker("refreshGroup")); //$NON-NLS-1$
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$

        final Separator propertiesGroup = new Separator(GROUP_PROPERTIES);
        menuMgr.add(propertiesGroup);
        PropertyDialogAction m_propertiesAction;

        if (sel.size() > 0) {
            final Object first = sel.getFirstElement();

            final Class<? extends Object> elementClass = first.getClass();
            if (elementClass == ProjectTreeNode.class) {

                m_propertiesAction = new PropertyDialogAction(getSite(), getSite().getSelectionProvider());
                getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PROPERTIES.getId(),
                        m_propertiesAction);
                menuMgr.appendToGroup(GROUP_PROPERTIES, m_propertiesAction);
            }

        }

    }

    /**
     * Acts only on a single-element selection. An expandable element has its expansion toggled. A
     * non-expandable ACMComponent triggers a new listing from the controller instead.
     */
    private void hookDoubleClickAction() {
        viewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(final DoubleClickEvent event) {
                final ISelection selection = event.getSelection();

                if (selection instanceof IStructuredSelection) {
                    final IStructuredSelection structured = (IStructuredSelection) selection;

                    // With several elements selected, a double-click does nothing.
                    if (structured.size() == 1) {

                        final Object first = structured.getFirstElement();
                        if (getTreeViewer().isExpandable(first)) {
                            // Setting the expanded state from code fires no tree event, so the
                            // controller's set is updated directly below to match.
                            getTreeViewer().setExpandedState(first, !getTreeViewer().getExpandedState(first));
                            // Toggling here fires no tree event, so the controller's expanded set
                            // is updated directly.
                            if (first instanceof ACMComponent) {
                                if (getTreeViewer().getExpandedState(first)) {
                                    ACMViewController.getInstance().addExpandedComponent((ACMComponent) first);
                                } else {
                                    ACMViewController.getInstance().removeExpandedComponent((ACMComponent) first);
                                }
                            }
                            // treeItemExpanded is only called when the toggle left the node open,
                            // never on collapse.
                            if (getTreeViewer().getExpandedState(first)) {
                                treeItemExpanded(first);
                            }
                        } else if (first instanceof ACMComponent) {
                            // Asks the controller to list the leaf component using the current
                            // comp type with default options. The callback expands the component
                            // in this view once listing is done.
                            ACMViewController.getInstance().listBasedOnCurrentType(
                                    (ACMComponent) first,
                                    new ListACMActionOptions(),
                                    component -> ACMViewController.getInstance().expandComponentInACMView(
                                            component));
                        }

                    }
                }

            }

        });
    }

    /**
     * Dispatches on the event name. "acmcomponents" refreshes and resets all filters.
     * "acmcompexpand" refreshes but keeps the filter selections. "expand" opens the component
     * given as the new value. "resetfilter" clears the filters at once. "processing" redraws the
     * status rows. Any other name is ignored.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (event.getPropertyName().equals("acmcomponents")) {
            refresh(true);
        } else if (event.getPropertyName().equals("acmcompexpand")) {
            // keep the current filter selections while refreshing
            refresh(false);
        } else if (event.getPropertyName().equals("expand")) {
            // The new value must be an ACMComponent. It is opened to all levels, recorded as
            // expanded, and the first column is repacked to fit it.
            final Runnable run = new Runnable() {

                @Override
                public void run() {
                    ((TreeViewer) viewer).expandToLevel(event.getNewValue(), AbstractTreeViewer.ALL_LEVELS);
                    ACMViewController.getInstance().addExpandedComponent((ACMComponent) event.getNewValue());
                    final TreeColumn[] columns = ((TreeViewer) viewer).getTree().getColumns();
                    if (columns.length > 0) {
                        columns[0].pack();
                    }
                }
            };

            // Posted to the UI thread, so the event may come from any thread.
            Display.getDefault().asyncExec(run);

        } else if (event.getPropertyName().equals("resetfilter")) {

           // Clears the filter widgets and criteria directly, without a viewer refresh.
           resetFilter();

        } else if (event.getPropertyName().equals("processing")) {
            // processing state changed
        	updateInfoText();

        }

    }

    /**
     * Safe to call from any thread, because all widget work is posted with asyncExec. The filter
     * reset or combo rebuild runs first, then the status rows, then the viewer refresh. The
     * expansion restore comes last so it applies to the refreshed items.
     */
    public final void refresh(final boolean resetFilter) {
        final Runnable run = new Runnable() {

            @Override
            public void run() {

                if (resetFilter) {
                    resetFilter();
                } else {
                    // Rebuilds the combo items from the new list while keeping each combo's
                    // current text.
                    initializeLocationCombos(true);
                }
                updateInfoText();

                viewer.refresh();
                refreshExpandedState();
            }
        };

        Display.getDefault().asyncExec(run);

    }

    /**
     * Returns every filter control and the filter itself to the empty state: blank text, blank
     * combos with fresh items, and unchecked boxes. It does not refresh the viewer; in
     * refresh(true) that happens right after.
     */
    private void resetFilter() {
        compElmMember_fld.setText("");
        initializeLocationCombos(false);
        compFilter.resetFilter();
        btnIndirect.setSelection(false);
        btnRelated.setSelection(false);
        btnCircular.setSelection(false);
    }

    /**
     * @return the Tree viewer in aims of better casting
     */
    public final TreeViewer getTreeViewer() {
        // setViewer only accepts a TreeViewer, so the cast holds for any viewer set through it.
        return (TreeViewer) viewer;
    }

    /**
     * @param viewer
     *            the viewer to set
     */
    public final void setViewer(final TreeViewer viewer) {
        this.viewer = viewer;
    }

    private void createColumns() {
        // Column creation is handed to the ACMViewColumns singleton, which receives this view.
        ACMViewColumns.getInstance().createColumns(this);
    }

}
