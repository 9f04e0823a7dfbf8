/*
 * A resizable dialog that gathers the inputs for one ACM query and hands them to the
 * ACMViewController singleton when OK is pressed. The constructor resolves a repository node from
 * the ACM view's connection or the selected project, and building the Element tab then fills the
 * system combo from that node, offering to load the repository first. Selecting or modifying one
 * of the four search combos cascades: the entries matching its wildcard pattern decide what the
 * next combo (system, subsystem, environment, stage) offers. The active tab, read by its label
 * text, chooses both the validation rule that enables OK and which list call okPressed makes.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.core.utils.GuiUtils;
import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Member;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.ui.RepositorySearchCombo;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.RepositoryViewContentProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for querying ACM information by element, member or object/comment.
 */
@SuppressWarnings("restriction")
public class ACMQueryDialog extends TitleAreaDialog
		implements SelectionListener, ModifyListener {

	/**
	 * Event kinds passed to processEventData; the auto-wildcard reset there is skipped when the
	 * kind is EVENT_MODIFY.
	 */
	private static final int EVENT_SELECTION = 0;
	private static final int EVENT_MODIFY = 1;

	/**
	 * Pieces used to turn a user wildcard into a regex: "*" becomes ".*", "?" becomes ".", and the
	 * result is wrapped in "^" and "$".
	 */
	private static final String ASTERISK = "*"; //$NON-NLS-1$
	private static final String DOLLAR = "$"; //$NON-NLS-1$
	private static final String Q_MARK = "?"; //$NON-NLS-1$
	private static final String ROOF_MARK = "^"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$

	/**
	 * Types read by applicableTypesFrom when stage nodes are matched; each type is filtered by its
	 * system and environment names against the current combo selections.
	 */
	private List<Type> repositoryTypes;
	/**
	 * Connection looked up by repository name in okPressed and passed to every list call made
	 * there.
	 */
	private Connection conn;

	/**
	 * Taken at construction because determineRepository reads its connection before any widget
	 * exists; okPressed fetches the singleton again before querying.
	 */
	private ACMViewController acmViewController = ACMViewController.getInstance();

	/**
	 * Set by processEventData whenever the matching combo's selection is a wildcard; any of the
	 * three being true keeps the wildcard warning in the title area. They persist between events,
	 * so one stays set until its own combo is handled again.
	 */
	private boolean isSystemWildcarded;
	private boolean isSubSystemWildcarded;
	private boolean isEnvWildcarded;

	private TabFolder tabFolder;
	private TabItem tbtItem_Element;
	private TabItem tbtItem_Member;
	private TabItem tbtItem_ObjCom;
	/**
	 * Starts as the Element tab and is updated by the tab folder listener; validate and okPressed
	 * compare its label text to decide which inputs matter.
	 */
	private TabItem activeTab;

	private Text elementNameText;
	private Text searchType;
	private Label lblType;

	// Members controls
	private Text memberName;
	private Text dsName;

	// ObjectComment controls
	private Text objCom;

	/**
	 * Read-only list of connection names; selecting one swaps repositoryNode and refills the
	 * system combo, and its text is the key okPressed uses to fetch the connection.
	 */
	private Combo repositoryCombo;

	// Element controls
	private Button btnRadioComponent;
	private Button btnRadioWhereUsed;

	// Object/Comment contols
	private Button btnRadioObject;
	private Button btnRadioComment;

	private Button btnCircularCheck;
	private Button btnIndirectCheck;
	private Button btnRelatedCheck;
	/**
	 * Stays null until createButtonsForButtonBar runs; validate returns early while it is null,
	 * which makes the listeners that fire while the dialog area is being built harmless.
	 */
	private Button okButton;

	// Common controls
	private RepositorySearchCombo searchSys;
	private RepositorySearchCombo searchSubSys;
	private RepositorySearchCombo searchEnv;
	private RepositorySearchCombo searchStage;

	/**
	 * Node of the chosen repository, shared by the constructor, the repository combo listener and
	 * populateCombos; null when no repository could be determined.
	 */
	private RepositoryTreeNode repositoryNode;

	/**
	 * The repository is resolved here, before createDialogArea, so that populateCombos, called
	 * while the Element tab is built, already has a node to load systems from.
	 */
	public ACMQueryDialog(Shell parentShell) {
		super(parentShell);
		determineRepository();
	}

	/**
	 * Builds the repository row, the three tabs and the exclusion check boxes in a FormLayout,
	 * then fills in defaults. The minimum size of 400 by 450 keeps the tab contents from
	 * collapsing when the resizable dialog is shrunk.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		setTitleImage(UIPlugin.getDefault().getImage("large/test_acm.png")); //$NON-NLS-1$
		setTitle(Messages.ACMQueryDialog_ACM_dialog_title);

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new FormLayout());
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_container.minimumWidth = 400;
		gd_container.minimumHeight = 450;
		container.setLayoutData(gd_container);

		// Repository name controls
		Label lblRepository = new Label(container, SWT.NONE);
		FormData fd_lblRepository = new FormData();
		fd_lblRepository.top = new FormAttachment(0);
		fd_lblRepository.left = new FormAttachment(0);
		lblRepository.setLayoutData(fd_lblRepository);
		lblRepository.setText(Messages.ACMQueryDialog_repository);

		repositoryCombo = new Combo(container, SWT.READ_ONLY);
		FormData fd_repositoryCombo = new FormData();
		fd_repositoryCombo.width = 150;
		fd_repositoryCombo.left = new FormAttachment(lblRepository, 5);
		fd_repositoryCombo.top = new FormAttachment(0);
		repositoryCombo.setLayoutData(fd_repositoryCombo);
		repositoryCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new repository means the whole system-to-stage chain must be reloaded, so the
				// node is fetched by the combo text and populateCombos rebuilds the system list.
				repositoryNode = RepositoryController.getInstance().fetchRepositoryNode(repositoryCombo.getText());
				populateCombos();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});

		repositoryCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Repository emptiness is one of the checks in validate, so any change of the
				// combo text re-runs it.
				validate();
			}
		});

		// Tab folder controls
		tabFolder = new TabFolder(container, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.right = new FormAttachment(100, -12);
		fd_tabFolder.left = new FormAttachment(0);
		fd_tabFolder.top = new FormAttachment(lblRepository, 10);
		tabFolder.setLayoutData(fd_tabFolder);

		// Element tab grop
		tbtItem_Element = new TabItem(tabFolder, SWT.NONE);
		tbtItem_Element.setText(Messages.ACMQueryDialog_element);
		tbtItem_Element.setControl(getElementTabControl(tabFolder));
		// The Element tab is the one shown first, so the tracked active tab must start here to
		// match what the tab folder displays.
		activeTab = tbtItem_Element;

		// Member tab group
		tbtItem_Member = new TabItem(tabFolder, SWT.NONE);
		tbtItem_Member.setText(Messages.ACMQueryDialog_member);
		tbtItem_Member.setControl(getMemberTabControl(tabFolder));

		// Object/Comment tab group
		tbtItem_ObjCom = new TabItem(tabFolder, SWT.NONE);
		tbtItem_ObjCom.setText(Messages.ACMQueryDialog_obj_com);
		tbtItem_ObjCom.setControl(getObjComTabControl(tabFolder));

		// tab listener to identify the active tab
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is the TabItem just shown; re-validating is needed because each tab has
				// its own required fields.
				activeTab = (TabItem) e.item;
				validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Common controls
		Group grpExclude = new Group(container, SWT.NONE);
		FormData fd_grpExlude = new FormData();
		fd_grpExlude.right = new FormAttachment(100, -12);
		fd_grpExlude.left = new FormAttachment(0, 10);
		fd_grpExlude.top = new FormAttachment(tabFolder, 10);
		grpExclude.setText(Messages.ACMQueryDialog_Excluded);
		grpExclude.setLayout(new FormLayout());
		grpExclude.setLayoutData(fd_grpExlude);

		// Exclude circulars
		btnCircularCheck = new Button(grpExclude, SWT.CHECK);
		FormData fd_btnCircularCheck = new FormData();
		fd_btnCircularCheck.bottom = new FormAttachment(100, -5);
		fd_btnCircularCheck.left = new FormAttachment(0, 10);
		fd_btnCircularCheck.top = new FormAttachment(0, 5);
		btnCircularCheck.setLayoutData(fd_btnCircularCheck);
		btnCircularCheck.setText(Messages.ACMQueryDialog_circular);
		btnCircularCheck.setToolTipText(Messages.ACMQueryDialog_circular_tooltip);

		// Exclude indirect
		btnIndirectCheck = new Button(grpExclude, SWT.CHECK);
		FormData fd_btnIndirectCheck = new FormData();
		// Left edges at 0, 35 and 70 percent of the group spread the three check boxes across one
		// row, all aligned to the top of the first.
		fd_btnIndirectCheck.left = new FormAttachment(35);
		fd_btnIndirectCheck.top = new FormAttachment(btnCircularCheck, 0, SWT.TOP);
		btnIndirectCheck.setLayoutData(fd_btnIndirectCheck);
		btnIndirectCheck.setText(Messages.ACMQueryDialog_indirect);
		btnIndirectCheck.setToolTipText(Messages.ACMQueryDialog_indirect_tooltip);

		// Exclude related
		btnRelatedCheck = new Button(grpExclude, SWT.CHECK);
		FormData fd_btnRelatedCheck = new FormData();
		fd_btnRelatedCheck.left = new FormAttachment(70);
		fd_btnRelatedCheck.top = new FormAttachment(btnCircularCheck, 0, SWT.TOP);
		btnRelatedCheck.setLayoutData(fd_btnRelatedCheck);
		btnRelatedCheck.setText(Messages.ACMQueryDialog_related);
		btnRelatedCheck.setToolTipText(Messages.ACMQueryDialog_related_tooltip);

		// Called last because it sets the repository combo and default radio selections on widgets
		// that only exist once every tab has been built.
		initializevalues();

		return container;
	}

	/**
	 * Builds the Element tab: element name, the four cascading search combos, the type filter and
	 * the component/where-used choice. Ends by filling the system combo, so this must run after
	 * the constructor has set repositoryNode.
	 */
	private Control getElementTabControl(TabFolder tabFol) {

		Composite composite_element = new Composite(tabFol, SWT.NONE);
		composite_element.setLayout(new FormLayout());

		// Forces typed text to upper case
		Listener upperCaseListenerPlus = new Listener() {
			// A Verify listener can replace event.text before it is inserted, so every character
			// entered or pasted lands upper case in the fields this is attached to.
			public void handleEvent(Event event) {
				event.text = event.text.toUpperCase();
			}
		};

		Group grpElementQueryInformation = new Group(composite_element, SWT.NONE);
		grpElementQueryInformation.setLayout(new FormLayout());
		grpElementQueryInformation.setText(Messages.ACMQueryDialog_Elm_query_information);
		FormData fd_grpElementQueryInformation = new FormData();
		fd_grpElementQueryInformation.top = new FormAttachment(0, 10);
		fd_grpElementQueryInformation.left = new FormAttachment(0, 10);
		fd_grpElementQueryInformation.right = new FormAttachment(100, -10);
		grpElementQueryInformation.setLayoutData(fd_grpElementQueryInformation);

		// Element controls
		Label lblElementName = new Label(grpElementQueryInformation, SWT.NONE);
		FormData fd_lblElementName = new FormData();
		fd_lblElementName.top = new FormAttachment(0, 10);
		fd_lblElementName.left = new FormAttachment(0, 10);
		lblElementName.setLayoutData(fd_lblElementName);
		lblElementName.setText(Messages.ACMQueryDialog_Element_name);

		// value based positioning
		int label_pixel_size = convertWidthInCharsToPixels(Messages.ACMQueryDialog_Element_name.toCharArray().length) + 10;

		elementNameText = new Text(grpElementQueryInformation, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(lblElementName, 2, SWT.BOTTOM);
		fd_text.left = new FormAttachment(lblElementName, label_pixel_size, SWT.LEFT);
		fd_text.width = 120;
		elementNameText.setLayoutData(fd_text);
		// Element names are limited to 10 characters; the location combos and the type field below
		// take at most 8.
		elementNameText.setTextLimit(10);
		elementNameText.addListener(SWT.Verify, upperCaseListenerPlus);

		// Repostory Search Combo controls
		Label lblSystem = new Label(grpElementQueryInformation, SWT.NONE);
		FormData fd_lblSystem = new FormData();
		fd_lblSystem.top = new FormAttachment(lblElementName, 5);
		fd_lblSystem.left = new FormAttachment(0, 10);
		lblSystem.setLayoutData(fd_lblSystem);
		lblSystem.setText(Messages.ACMQueryDialog_System);

		searchSys = new RepositorySearchCombo(grpElementQueryInformation, SWT.BORDER | SWT.V_SCROLL | SWT.DROP_DOWN, "SYSTEM COMBO"); //$NON-NLS-1$
		// The dialog itself listens to each search combo; widgetSelected forwards events whose
		// data is the combo to processEventData, which drives the cascade to the next combo.
		searchSys.addSelectionListener(this);
		searchSys.addModifyListener(this);
		searchSys.addListener(SWT.Verify, upperCaseListenerPlus);

		FormData fd_Combo_System = new FormData();
		fd_Combo_System.top = new FormAttachment(lblSystem, 0, SWT.TOP);
		fd_Combo_System.left = new FormAttachment(lblElementName, label_pixel_size, SWT.LEFT);
		fd_Combo_System.width = 100;
		searchSys.setLayoutData(fd_Combo_System);
		searchSys.setTextLimit(8);

		Label lblSubSystem = new Label(grpElementQueryInformation, SWT.NONE);
		FormData fd_lblSubSystem = new FormData();
		// Attaching the top with offset 5 to the previous label stacks each label under the one
		// above; -1 is passed as the alignment argument.
		fd_lblSubSystem.top = new FormAttachment(lblSystem, 5, -1);
		fd_lblSubSystem.left = new FormAttachment(0, 10);
		lblSubSystem.setLayoutData(fd_lblSubSystem);
		lblSubSystem.setText(Messages.ACMQueryDialog_Subsys);

		searchSubSys = new RepositorySearchCombo(grpElementQueryInformation, SWT.BORDER | SWT.V_SCROLL | SWT.DROP_DOWN, "SUBSYSTEM COMBO"); //$NON-NLS-1$
		searchSubSys.addSelectionListener(this);
		searchSubSys.addModifyListener(this);
		searchSubSys.addListener(SWT.Verify, upperCaseListenerPlus);

		FormData fd_Combo_Subsystem = new FormData();
		fd_Combo_Subsystem.top = new FormAttachment(lblSubSystem, 0, SWT.TOP);
		fd_Combo_Subsystem.left = new FormAttachment(lblElementName, label_pixel_size, SWT.LEFT);
		fd_Combo_Subsystem.width = 100;
		searchSubSys.setLayoutData(fd_Combo_Subsystem);
		searchSubSys.setTextLimit(8);

		Label lblEnv = new Label(grpElementQueryInformation, SWT.NONE);
		FormData fd_lblEnv = new FormData();
		fd_lblEnv.top = new FormAttachment(lblSubSystem, 5, -1);
		fd_lblEnv.left = new FormAttachment(0, 10);
		lblEnv.setLayoutData(fd_lblEnv);
		lblEnv.setText(Messages.ACMQueryDialog_Environment);

		searchEnv = new RepositorySearchCombo(grpElementQueryInformation, SWT.BORDER | SWT.V_SCROLL | SWT.DROP_DOWN, "ENV COMBO"); //$NON-NLS-1$
		searchEnv.addSelectionListener(this);
		searchEnv.addModifyListener(this);
		searchEnv.addListener(SWT.Verify, upperCaseListenerPlus);

		FormData fd_Combo_Env = new FormData();
		fd_Combo_Env.top = new FormAttachment(lblEnv, 0, SWT.TOP);
		fd_Combo_Env.left = new FormAttachment(lblElementName, label_pixel_size, SWT.LEFT);
		fd_Combo_Env.width = 100;
		searchEnv.setLayoutData(fd_Combo_Env);
		searchEnv.setTextLimit(8);

		Label lblStg = new Label(grpElementQueryInformation, SWT.NONE);
		FormData fd_lblStg = new FormData();
		fd_lblStg.top = new FormAttachment(lblEnv, 5, -1);
		fd_lblStg.left = new FormAttachment(0, 10);
		lblStg.setLayoutData(fd_lblStg);
		lblStg.setText(Messages.ACMQueryDialog_stage);

		searchStage = new RepositorySearchCombo(grpElementQueryInformation, SWT.BORDER | SWT.V_SCROLL | SWT.DROP_DOWN, "STAGE COMBO"); //$NON-NLS-1$
		searchStage.addSelectionListener(this);
		searchStage.addModifyListener(this);
		searchStage.addListener(SWT.Verify, upperCaseListenerPlus);

		FormData fd_Combo_Stg = new FormData();
		fd_Combo_Stg.top = new FormAttachment(lblStg, 0, SWT.TOP);
		fd_Combo_Stg.left = new FormAttachment(lblElementName, label_pixel_size, SWT.LEFT);
		fd_Combo_Stg.width = 100;
		searchStage.setLayoutData(fd_Combo_Stg);
		searchStage.setTextLimit(8);

		// Element controls
		lblType = new Label(grpElementQueryInformation, SWT.NONE);
		FormData fd_lblType = new FormData();
		fd_lblType.bottom = new FormAttachment(100, -12);
		fd_lblType.top = new FormAttachment(lblStg, 5, -1);
		fd_lblType.left = new FormAttachment(0, 10);
		lblType.setLayoutData(fd_lblType);
		lblType.setText(Messages.ACMQueryDialog_Type);

		searchType = new Text(grpElementQueryInformation, SWT.BORDER);
		FormData fd_text_Type = new FormData();
		fd_text_Type.bottom = new FormAttachment(100, -20);
		fd_text_Type.left = new FormAttachment(lblElementName, label_pixel_size, SWT.LEFT);
		fd_text_Type.top = new FormAttachment(lblType, 5, SWT.TOP);
		fd_text_Type.width = 120;
		searchType.setLayoutData(fd_text_Type);
		searchType.setTextLimit(8);
		// Type starts as a single asterisk, which matches every type, so a query can run without
		// naming one.
		searchType.setText(ASTERISK);
		searchType.addListener(SWT.Verify, upperCaseListenerPlus);

		// Element Query option
		Group grpOptions = new Group(composite_element, SWT.NONE);
		grpOptions.setText(Messages.ACMQueryDialog_Query_options);
		grpOptions.setLayout(new FormLayout());
		FormData fd_grpOptions = new FormData();
		fd_grpOptions.bottom = new FormAttachment(100, -12);
		fd_grpOptions.top = new FormAttachment(grpElementQueryInformation, 5);
		fd_grpOptions.left = new FormAttachment(grpElementQueryInformation, 0, SWT.LEFT);
		fd_grpOptions.right = new FormAttachment(100, -10);
		grpOptions.setLayoutData(fd_grpOptions);

		btnRadioComponent = new Button(grpOptions, SWT.RADIO);
		FormData fd_btnRadioComponent = new FormData();
		fd_btnRadioComponent.top = new FormAttachment(grpOptions, 5);
		fd_btnRadioComponent.left = new FormAttachment(0, 10);
		btnRadioComponent.setLayoutData(fd_btnRadioComponent);
		btnRadioComponent.setText(Messages.ACMQueryDialog_com_used);

		btnRadioWhereUsed = new Button(grpOptions, SWT.RADIO);
		FormData fd_btnRadioWhereUsed = new FormData();
		fd_btnRadioWhereUsed.bottom = new FormAttachment(100, -5);
		fd_btnRadioWhereUsed.top = new FormAttachment(btnRadioComponent, 5);
		fd_btnRadioWhereUsed.left = new FormAttachment(0, 10);
		btnRadioWhereUsed.setLayoutData(fd_btnRadioWhereUsed);
		btnRadioWhereUsed.setText(Messages.ACMQueryDialog_where_used);

		// Filling the system combo here, not in createDialogArea, guarantees the combo exists;
		// with a null repositoryNode it returns at once and the combo stays empty.
		populateCombos();
		
		return composite_element;
	}

	/**
	 * Builds the Member tab: a member name of at most 8 characters and a data set name of at most
	 * 44, both forced upper case. Each field re-validates on change because both must be non-empty
	 * for OK to be enabled on this tab.
	 */
	private Control getMemberTabControl(TabFolder tabFol) {

		Composite composite_member = new Composite(tabFol, SWT.NONE);
		composite_member.setLayout(new FormLayout());

		// Forces typed text to upper case
		Listener upperCaseListenerPlus = new Listener() {
			public void handleEvent(Event event) {
				event.text = event.text.toUpperCase();
			}
		};

		Group grpMemberQueryInformation = new Group(composite_member, SWT.NONE);
		grpMemberQueryInformation.setText(Messages.ACMQueryDialog_member_query_info);
		grpMemberQueryInformation.setLayout(new FormLayout());
		FormData fd_grpMemberQueryInformation = new FormData();
		fd_grpMemberQueryInformation.right = new FormAttachment(100, -10);
		fd_grpMemberQueryInformation.top = new FormAttachment(0, 10);
		fd_grpMemberQueryInformation.left = new FormAttachment(0, 10);
		grpMemberQueryInformation.setLayoutData(fd_grpMemberQueryInformation);

		// Member name controls
		Label lblMember = new Label(grpMemberQueryInformation, SWT.NONE);
		FormData fd_lblMember = new FormData();
		fd_lblMember.top = new FormAttachment(0, 6);
		fd_lblMember.left = new FormAttachment(0, 10);
		lblMember.setLayoutData(fd_lblMember);
		lblMember.setText(Messages.ACMQueryDialog_Member_name);

		memberName = new Text(grpMemberQueryInformation, SWT.BORDER);
		FormData fd_memberName = new FormData();
		fd_memberName.left = new FormAttachment(lblMember, 15);
		fd_memberName.width = 150;
		fd_memberName.top = new FormAttachment(lblMember, 0, SWT.TOP);
		memberName.setLayoutData(fd_memberName);
		memberName.setTextLimit(8);
		memberName.addListener(SWT.Verify, upperCaseListenerPlus);

		memberName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		// DS name controls
		Label lblDsName = new Label(grpMemberQueryInformation, SWT.NONE);
		FormData fd_lblDsName = new FormData();
		fd_lblDsName.bottom = new FormAttachment(100, -15);
		fd_lblDsName.left = new FormAttachment(0, 10);
		fd_lblDsName.top = new FormAttachment(lblMember, 10);
		lblDsName.setLayoutData(fd_lblDsName);
		lblDsName.setText(Messages.ACMQueryDialog_DS_name);

		dsName = new Text(grpMemberQueryInformation, SWT.BORDER);
		FormData fd_dsName = new FormData();
		fd_dsName.left = new FormAttachment(lblDsName, 9);
		fd_dsName.right = new FormAttachment(100, -12);
		fd_dsName.top = new FormAttachment(memberName, 6);
		dsName.setLayoutData(fd_dsName);
		dsName.setTextLimit(44); // Max 44 chars long
		dsName.addListener(SWT.Verify, upperCaseListenerPlus);

		dsName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		return composite_member;
	}

	/**
	 * Builds the Object/Comment tab: two radio buttons choosing whether the text is searched as an
	 * object or as a comment, and a wrapping text field of up to 70 characters. Unlike the other
	 * tabs, no upper-case listener is attached, so this text keeps the case it was entered in.
	 */
	private Control getObjComTabControl(TabFolder tabFol) {
		Composite composite_objcom = new Composite(tabFol, SWT.NONE);
		composite_objcom.setLayout(new FormLayout());

		Group grpObjectcommentInfrormation = new Group(composite_objcom, SWT.NONE);
		grpObjectcommentInfrormation.setText(Messages.ACMQueryDialog_obj_com_query_info);
		grpObjectcommentInfrormation.setLayout(new FormLayout());
		FormData fd_grpObjectcommentInfrormation = new FormData();
		fd_grpObjectcommentInfrormation.right = new FormAttachment(100, -10);
		fd_grpObjectcommentInfrormation.top = new FormAttachment(0, 10);
		fd_grpObjectcommentInfrormation.left = new FormAttachment(0, 10);
		grpObjectcommentInfrormation.setLayoutData(fd_grpObjectcommentInfrormation);

		// List by object or comment
		btnRadioObject = new Button(grpObjectcommentInfrormation, SWT.RADIO);
		FormData fd_btnRadioObject = new FormData();
		fd_btnRadioObject.top = new FormAttachment(0, 10);
		fd_btnRadioObject.left = new FormAttachment(0, 10);
		btnRadioObject.setLayoutData(fd_btnRadioObject);
		btnRadioObject.setText(Messages.ACMQueryDialog_obj_query_button_name);
		btnRadioComment = new Button(grpObjectcommentInfrormation, SWT.RADIO);
		FormData fd_btnRadioComment = new FormData();
		fd_btnRadioComment.top = new FormAttachment(0, 10);
		fd_btnRadioComment.left = new FormAttachment(50, 10);
		btnRadioComment.setLayoutData(fd_btnRadioComment);
		btnRadioComment.setText(Messages.ACMQueryDialog_com_query_button_name);

		// comment or object value
		Label lblObjCom = new Label(grpObjectcommentInfrormation, SWT.NONE);
		FormData fd_lblObjCom = new FormData();
		fd_lblObjCom.bottom = new FormAttachment(100, -15);
		fd_lblObjCom.top = new FormAttachment(btnRadioObject, 10);
		fd_lblObjCom.left = new FormAttachment(0, 10);
		lblObjCom.setLayoutData(fd_lblObjCom);
		lblObjCom.setText(Messages.ACMQueryDialog_obj_com_Text_name);

		// The field re-validates on every change; an empty value disables OK while this tab is
		// active.
		objCom = new Text(grpObjectcommentInfrormation, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		FormData fd_objCom = new FormData();

		fd_objCom.height = 60;
		fd_objCom.right = new FormAttachment(100, -10);
		fd_objCom.left = new FormAttachment(lblObjCom, 10);
		fd_objCom.top = new FormAttachment(lblObjCom, 0, SWT.TOP);
		objCom.setLayoutData(fd_objCom);
		objCom.setTextLimit(70); // Max 70 chars long

		objCom.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		return composite_objcom;
	}

	/**
	 * Fills the repository combo with every connection name, preselects a repository and sets the
	 * default radio buttons. The preselection uses the same precedence as determineRepository (ACM
	 * view connection first, then the selected project's connection), so the shown name matches
	 * the node already loaded.
	 */
	private void initializevalues() {

		//Load all repositories
		for(Connection con : RepositoryController.getInstance().getConnections()) {
			repositoryCombo.add(con.getConnectionName());
		}

		// Load current selected repository
		Project currentProject = (Project) ProjectController.getInstance().getSelectedProject();
		if (acmViewController.getConnection() != null) {
			// Setting the text here fires the repository modify listener, but validate does
			// nothing yet because the OK button has not been created.
			repositoryCombo.setText(acmViewController.getConnection().getConnectionName());
		} else if (currentProject != null && currentProject.getConnectionObject() != null) {
			repositoryCombo.setText(currentProject.getConnectionObject().getConnectionName());
		}

		// Box checked by default
		btnRadioComponent.setSelection(true);
		btnRadioObject.setSelection(true);
	}

	/**
	 * Refreshes the system combo from repositoryNode's children and selects the asterisk entry.
	 * When the node has no loaded content, the user is asked whether to load it; a yes runs the
	 * repository refresh under a cancellable progress dialog and blocks until it finishes.
	 */
	private void populateCombos() {
		// with no repository chosen yet there is nothing to load
		if (repositoryNode == null) {
			return;
		}
		// offer to load the repository when it has not been loaded yet
		if(repositoryNode.getRepo().isEmpty()) {
			// Declining leaves the repository unloaded; the code below still runs and fills the
			// system combo from whatever children the node has.
			boolean shouldLoadRepo = BasicMessageDialog.openQuestion(getShell(), 
					Messages.bind(Messages.ACMQueryDialog_RepoNotLoadedTitle, repositoryNode.getNodeName()),
					Messages.bind(Messages.ACMQueryDialog_RepoNotLoadedMessage, repositoryNode.getNodeName()));
			if(shouldLoadRepo) {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
				try {
					// The first argument runs the work off the UI thread and the second lets the
					// user cancel it through the monitor.
					dialog.run(true, true, new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							try {
								monitor.beginTask(Messages.bind(Messages.ACMQueryDialog_LoadingRepoTaskName, repositoryNode.getNodeName()), IProgressMonitor.UNKNOWN);
								// The refresh is an asynchronous Job; joining it with the monitor
								// keeps the progress dialog open until the job ends and lets a
								// cancel in the dialog interrupt the wait.
								Job refreshJob = RepositoryViewContentProvider.refresh(repositoryNode.getNodeName(), monitor);
								// Wait for refresh work to be finished
								refreshJob.join(0, monitor);
							} catch (OperationCanceledException e) {
								// Do nothing. The monitor should have already handled this.
							} catch (Exception e) {
								// Any other failure is wrapped so the progress dialog rethrows it
								// to the catch below, which logs it and shows the underlying
								// exception text to the user.
								throw new InvocationTargetException(e);
							}
						}
						
					});
				} catch (InvocationTargetException ex) {
					UIPlugin.logError(ex);
					MessageDialog.openError(getShell(),
							Messages.bind(Messages.ACMQueryDialog_RepoNotLoadedTitle, repositoryNode.getNodeName()),
							String.valueOf(ex.getTargetException()));
				} catch (InterruptedException ex) {
					// An interrupted wait is only logged; the combos are still refilled from the
					// node afterwards.
					UIPlugin.logError(ex);
				}
			}
		}

		// process system combo box
		LinkedList<IEndevorTreeNode> systems = repositoryNode.getChildren();
		// Old system entries are removed before adding the new repository's systems, so switching
		// repositories does not mix lists.
		searchSys.removeDynamicElements();
		for (IEndevorTreeNode system : systems) {
			searchSys.add(system);
		}
		// Starting from the asterisk means every system matches until the user narrows it.
		searchSys.select(ASTERISK);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, Messages.ACMQueryDialog_OK_button, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.ACMQueryDialog_can_button, false);
		// the fields set while the dialog area was built were not validated yet (no repository)
		validate();
	}

	/**
	 * Modify events from the four search combos arrive here and are ignored; the cascade is driven
	 * from widgetSelected.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected void okPressed() {
		LocationDescriptor location = null;

		// Get all the search options
		ListACMActionOptions options = new ListACMActionOptions();
		options.setExcCirculars(btnCircularCheck.getSelection());
		options.setExcIndirect(btnIndirectCheck.getSelection());
		options.setExcRelated(btnRelatedCheck.getSelection());

		// Establish the connection
		conn = RepositoryController.getInstance().getConnection(repositoryCombo.getText());
		acmViewController = ACMViewController.getInstance();
		location = new LocationDescriptor(searchEnv.getSelection(), searchSys.getSelection(),
											searchSubSys.getSelection(), 
											searchStage.getSelection(), conn);
		
		ACMViewController.getInstance().clearComponents(false);

		// Tabs are told apart by their label text, so the comparisons must use the same message
		// strings the tab items were given.
		if(activeTab.getText().equals(Messages.ACMQueryDialog_element)) {
			// Element tab action
			if(btnRadioWhereUsed.getSelection()) {
				// where_used option
				acmViewController
				.listElementsUsing(elementNameText.getText(), searchType.getText(), location, options, conn);
			} else if(btnRadioComponent.getSelection()) {
				// component_used option
				acmViewController
				.listComponents(elementNameText.getText(), searchType.getText(), location, options, conn);
			}
		} else if(activeTab.getText().equals(Messages.ACMQueryDialog_member)) {
			// Member tab action
			Member member = new Member(conn, memberName.getText(), dsName.getText());
			// The member query needs both the member name and the data set name; validate keeps OK
			// disabled on this tab unless both are filled.
			acmViewController.listMember(member, options, false);
		} else if(activeTab.getText().equals(Messages.ACMQueryDialog_obj_com)) {
			// Comment or Object tab
			if(btnRadioComment.getSelection()) {
				acmViewController.listComment(objCom.getText(), options, false, conn);
			} else if(btnRadioObject.getSelection()) {
				acmViewController.listObject(objCom.getText(), options, false, conn);
			}
		}

		// Closing via super happens only after the query call returns, so the view controller
		// already holds the new request.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		Point defaultSize = new Point(550,550);
		return GuiUtils.getSizeRelativeToWindowsFont(defaultSize);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Final so subclasses cannot bypass the cascade; only events whose data is a
	 * RepositorySearchCombo are processed, which makes the combo itself identify the source.
	 */
	@Override
	public final void widgetSelected(SelectionEvent e) {
		// since repository search combo does not differentiate between
		// selection and modifying events we need to process
		// specific data here..
		if (e.data != null && e.data instanceof RepositorySearchCombo) {
			processEventData(e.data, EVENT_SELECTION);
		}
	}

	/**
	 * Moves the cascade one step down: the source combo's pattern is matched against its own
	 * entries and the children of every match fill the next combo, keeping the next combo's
	 * current text if it had one. For example a system selection of "FIN*" matching FINANCE and
	 * FINREP loads the subsystems of both into the subsystem combo. Stage is the last level, so a
	 * stage event changes nothing.
	 */
	private void processEventData(Object data, int eventType) {
		// Need to determine the source..
		RepositorySearchCombo source = (RepositorySearchCombo) data;
		RepositorySearchCombo nextCombo = null;

		// The next combo's text is captured before it is cleared below; an empty selection falls
		// back to the asterisk so something is always selected afterwards.
		String nextComboCurrentSelection = ASTERISK;
		if (source == searchSys) {
			nextCombo = searchSubSys;
			nextComboCurrentSelection = 
					(searchSubSys.getSelection().equals("")) ? ASTERISK : searchSubSys.getSelection(); //$NON-NLS-1$
			isSystemWildcarded = 
					searchSys.getSelection().equals(ASTERISK);
		} else if (source == searchSubSys) {
			nextCombo = searchEnv;
			nextComboCurrentSelection = 
					(searchEnv.getSelection().equals("")) ? ASTERISK : searchEnv.getSelection(); //$NON-NLS-1$
			isSubSystemWildcarded = 
					searchSubSys.getSelection().equals(ASTERISK);
		} else if (source == searchEnv) {
			nextCombo = searchStage;
			nextComboCurrentSelection = 
					(searchStage.getSelection().equals("")) ? ASTERISK : searchStage.getSelection(); //$NON-NLS-1$
			isEnvWildcarded = 
					searchEnv.getSelection().endsWith(ASTERISK);
		} else if (source == searchStage) {
			return;
		} else {
			throw new RuntimeException("unknown source for widgetSelected method (" + source + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (isSystemWildcarded || isSubSystemWildcarded || isEnvWildcarded) {
			// The message is cleared first so the warning or its absence always reflects the three
			// flags as they are now.
			setMessage(null);
			setMessage(Messages.SearchDialog_Warning, IMessageProvider.WARNING);
		} else {
			setMessage(null);
		}

		// Retrieve the nodes (eg. all the endevor nodes or type/stage nodes)
		Vector<Object> currentMatches = populateMatches(source.getSelection(), source.getDynamicData());
		// Cleared before the early return below too, so a non-matching source always leaves the
		// next combo empty of dynamic entries.
		nextCombo.removeDynamicElements();

		// Auto wildcard the combo if there is no matching data
		if (source.getSelection() != null &&
			!source.getSelection().equals(ASTERISK) &&
			!source.getSelection().equals("") && eventType != EVENT_MODIFY && currentMatches.isEmpty()) { //$NON-NLS-1$
			source.select(ASTERISK);
			//Try to repopulate datas
			return;
		}

		// Repopulate the data and retain the next combo selection if it already exists
		for (Object obj : currentMatches) {
			// Stage matches fill the next combo with types filtered by the current system and
			// environment selections instead of with node children.
			if (obj instanceof StageTreeNode) {
				List<Type> types = applicableTypesFrom(repositoryTypes);
				for (Type t : types) {
					nextCombo.add(t);
				}
			} else if (obj instanceof IEndevorTreeNode) {
				// all other endevor nodes
				IEndevorTreeNode node = (IEndevorTreeNode) obj;
				for (IEndevorTreeNode nextElement : node.getChildren()) {
					nextCombo.add(nextElement);
				}

			} else if (obj instanceof Type) {
				// This works on whole list
				break;
			} else {
				throw new RuntimeException("Unsupported combo value object"); //$NON-NLS-1$
			}
		}
		// Finally retain selection for the new box
		nextCombo.select(nextComboCurrentSelection,
				false);
	}

	/**
	 * Returns the entries of source whose name matches the wildcard expression, keeping their
	 * order; stage nodes are matched on their stage number instead of their name. For example
	 * "AB?*" becomes the regex "^AB..*$", which matches ABC and ABCD but not AB. Entries that are
	 * not IEndevorTreeNode are never returned.
	 */
	private Vector<Object> populateMatches(String expression, Vector<Object> source) {
		Vector<Object> result = new Vector<Object>();
		String regex = ROOF_MARK + expression.replace(ASTERISK, DOT + ASTERISK).replace(Q_MARK, DOT) + DOLLAR;

		Pattern pattern = Pattern.compile(regex);
		// One Matcher is created with an empty input and reset onto each candidate, reusing the
		// compiled pattern across the loop.
		Matcher matcher = pattern.matcher(""); //$NON-NLS-1$
		for (Object candidate : source) {
			if (candidate instanceof IEndevorTreeNode) {
				if (candidate instanceof StageTreeNode) {
					matcher.reset(((StageTreeNode) candidate).getStageNumber());
				} else {
					matcher.reset(((IEndevorTreeNode) candidate).getNodeName());
				}
				if (matcher.matches()) {
					result.add(candidate);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps the types whose system and environment names match the system and environment combo
	 * patterns, and at most one type per name: the first matching one in input order. For example,
	 * with COBOL under systems FIN and HR and a system pattern of "*", only the first COBOL is
	 * kept.
	 */
	private List<Type> applicableTypesFrom(List<Type> inputTypes) {
		List<Type> result = new LinkedList<Type>();
		for (Type type : inputTypes) {
			boolean isCandidate = true;
			com.ca.endevor.model.entities.System system = type.getSystem();
			Environment env = system.getEnvironment();
			if (!isMatch(system.getName(), searchSys.getSelection()) || 
					!isMatch(env.getName(), searchEnv.getSelection())) {
				isCandidate = false;
			}
			// However we cannot report types with
			// same name..
			boolean found = false;
			// Duplicates are checked only against types already accepted, so a non-matching type
			// does not block a later matching type with the same name.
			for (Type t : result) {
				if (t.getName().equals(type.getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (isCandidate) {
					result.add(type);
				}
			}
		}
		return result;
	}

	/**
	 * Same wildcard translation as populateMatches, applied to a single name: "*" matches any run
	 * of characters and "?" exactly one, over the whole candidate. For example isMatch("PROD",
	 * "PR*") is true and isMatch("PROD", "P?D") is false.
	 */
	private boolean isMatch(String candidate, String expression) {
		String regexp =
				"^" + expression.replace("*", ".*").replace("?", ".") + "$"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		boolean result = candidate.matches(regexp);
		return result;
	}

	/**
	 * Runs validation for all active tab on each list action
	 */
	private void validate() {
		// Listeners can fire while the dialog area is built, before the button bar exists; there
		// is then nothing to enable or disable.
		if (okButton == null) {
			return;
		}
		boolean valid = true;
		setMessage(null);
		setErrorMessage(null);

		// Common processing is done here
		if(repositoryCombo.getText().isEmpty()) {
			setMessage(null);
			setErrorMessage(Messages.ACMQueryDialog_err_no_repository);
			valid = false;
		}

		if(activeTab.getText().equals(Messages.ACMQueryDialog_member)) {
			if(memberName.getText().isEmpty() || dsName.getText().isEmpty()) {
				setMessage(null);
				setErrorMessage(Messages.ACMQueryDialog_err_DS_or_member_no_specified);
				valid = false;
			}
		} else if(activeTab.getText().equals(Messages.ACMQueryDialog_obj_com)) {
			if(objCom.getText().isEmpty()) {
				setMessage(null);
				setErrorMessage(Messages.ACMQueryDialog_Obj_Com_no_provided);
				valid = false;
			}
		}

		if (valid) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Picks the repository name from the ACM view's connection, falling back to the selected
	 * project's connection, and fetches its node. When neither has a connection, repositoryNode
	 * stays null and populateCombos skips loading.
	 */
	private void determineRepository() {
		Project currentProject = (Project) ProjectController.getInstance().getSelectedProject();
		String repoName = null;
		if(acmViewController.getConnection() != null) {
			repoName = acmViewController.getConnection().getConnectionName();
		} else if (currentProject != null && currentProject.getConnectionObject() != null) {
			repoName = currentProject.getConnectionObject().getConnectionName();
		}
		if (repoName != null) {
			repositoryNode = RepositoryController.getInstance().fetchRepositoryNode(repoName);
		}
	}

}
