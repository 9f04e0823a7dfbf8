/*
 * Builds a tabbed preference page for action options (move, generate, delete, sign-in, add and
 * add-to-project) and keeps its widgets in step with the plugin preference store. createContents
 * asks one builder method per tab to create the controls and store them in fields, then
 * initializeValues copies stored values into those fields. performApply writes every widget back
 * under the same keys; performOk delegates to it, and performDefaults reloads the widgets from the
 * store's defaults without saving. Each three-way radio group is saved as an int: 0, 1 or 2.
 * Selection and modify listeners call validateFields and the toggle methods, which enable or
 * disable dependent fields and may fill the sign-in user field.
 */
package com.ca.endevor.ui.preferences;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.ui.Messages;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class is the Preference Page for Action Options
 */
public class CAPreferencesActionOptions extends PreferencePage implements
		IWorkbenchPreferencePage {

	// Widgets of the action option tabs
	private Button btn_MoveWithHistory;
	private Button btn_DelFromElem;
	private Button btn_Sync;
	private Button btn_AckElemJump;
	private Button btn_RetainSignout;
	/**
	 * Move-tab check box saved under "pref_ao_move_always_open_ao_dialog"; the _Gen, _Del, _Sign
	 * and _Add fields are the matching check boxes on the other tabs, each with its own key.
	 */
	private Button btn_AlwaysOpenAODialog;
	private Button btn_AlwaysOpenAODialog_Gen;
	private Button btn_AlwaysOpenAODialog_Del;
	private Button btn_AlwaysOpenAODialog_Sign;
	/**
	 * Generate-tab override check box, saved under "pref_ao_gen_override_signout"; the delete tab
	 * uses btn_OverrideSignout and the add tab uses btn_OverrideSignoutonAdd.
	 */
	private Button btn_OverrideSignoutGen;
	/**
	 * This radio and btn_ProjectGenerate share one parent group, so SWT makes them mutually
	 * exclusive when the user clicks. Each is saved under its own boolean key.
	 */
	private Button btn_CurrentLocGenerate;
	private Button btn_ProjectGenerate;
	/**
	 * btn_NoSource and btn_Copyback are both driven by the single key "pref_ao_gen_nosource": true
	 * selects NoSource and false selects Copyback.
	 */
	private Button btn_NoSource;
	private Button btn_Copyback;
	private Button btn_SignOutCurrentUser;
	private Button btn_GenerateAfterAdd;
	private Button btn_OverrideSignoutonAdd;
	private Button btn_AppendToPackage;
	private Button btn_AlwaysOpenAODialog_Add;
	/**
	 * Move-tab sign-out user field and sign-in-tab sign-out user field. Both are capped at eight
	 * typed characters by setTextLimit.
	 */
	private Text text_SignoutTo;
	private Text text_Singin_SignoutTo;
	/**
	 * Kept as a field so toggleCurrentUser can dim the label while the current-user box is
	 * checked.
	 */
	private Label lbl_SignOutTo;
	/**
	 * Separate parent for the two source radios. Because SWT groups radios by parent, this keeps
	 * them independent of the generate-location pair.
	 */
	private Composite composite_generate_options;

	/**
	 * User name of the selected project's connection, refreshed by each toggleCurrentUser call; it
	 * is "" when the lookup fails.
	 */
	private String currentuser = null;
	private Group grpAddBeforeGen;
	/**
	 * Each Always/Never/Prompt trio is saved as an int: 0 is Prompt, 1 is Always, 2 is Never.
	 */
	private Button btnAddBeforeGenAlways;
	private Button btnAddBeforeGenNever;
	private Button btnAddBeforeGenPrompt;
	private Button btnAddBeforeMoveAlways;
	private Button btnAddBeforeMoveNever;
	private Button btnAddBeforeMovePrompt;
	private Group grpTruncateLines;
	/**
	 * The truncate trio uses its own mapping: 0 is only spaces, 1 is always, 2 is never.
	 */
	private Button btnTruncateAlways;
	private Button btnTruncateOnlySpaces;
	private Button btnTruncateNever;
	private Button btnAddAfterRetAlways;
	private Button btnAddAfterRetNever;
	private Button btnAddAfterRetPrompt;
	private Button btn_OverrideSignout;

	/**
	 * Method to create the page for Options Preference Page
	 * 
	 * @param parent
	 *            The parent control
	 * @return Control The required UI control for the Preference Page
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Outer composite for the page. Its FormLayout lets the tab folder below stretch to every
		// edge.
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new FormLayout());

		// Attachments at 0 and 100 percent on all four sides make the tab folder fill the
		// composite.
		TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100);
		fd_tabFolder.right = new FormAttachment(100);
		fd_tabFolder.top = new FormAttachment(0);
		fd_tabFolder.left = new FormAttachment(0);
		tabFolder.setLayoutData(fd_tabFolder);

		// Tabs appear in the order their TabItems are created. Each builder both returns the tab's
		// control and assigns the widget fields that later methods read.
		TabItem tabItem_Move = new TabItem(tabFolder, SWT.NONE);
		tabItem_Move.setText(Messages.Pref_ActOpt_Move);
		tabItem_Move.setControl(getMoveTabControl(tabFolder));

		TabItem tbtmGenerate = new TabItem(tabFolder, SWT.NONE);
		tbtmGenerate.setText(Messages.CAPreferencesActionOptions_Generate);

		tbtmGenerate.setControl(getGenerateTabControl(tabFolder));

		TabItem tbtmDelete = new TabItem(tabFolder, SWT.NONE);
		tbtmDelete.setText(Messages.CAPreferencesActionOptions_Delete);
		tbtmDelete.setControl(getDeleteTabControl(tabFolder));

		TabItem tabItem_Signin = new TabItem(tabFolder, SWT.NONE);
		tabItem_Signin.setText(Messages.CAPreferencesActionOptions_Signin);
		tabItem_Signin.setControl(getSigninTabControl(tabFolder));

		TabItem tbtmAddupdate = new TabItem(tabFolder, SWT.NONE);
		tbtmAddupdate.setText(Messages.CAPreferencesActionOptions_AddUpdate);
		tbtmAddupdate.setControl(getAddTabControl(tabFolder));

		TabItem tbtmAddToProject = new TabItem(tabFolder, SWT.NONE);
		tbtmAddToProject
				.setText(Messages.CAPreferencesActionOptions_AddToProject);
		tbtmAddToProject
				.setControl(getAddToProjectTabControl(tabFolder));

		
		// Must run after every builder has finished, because it reads widgets from all six tabs.
		// An earlier call would hit still-null fields and throw NullPointerException.
		initializeValues();
		return composite;
	}

	private Control getMoveTabControl(TabFolder tabFolder) {

		// Construct the Parent composite includes all groups
		Composite composite_inner = new Composite(tabFolder, SWT.NONE);
		composite_inner.setLayout(new FormLayout());

		// Construct the groups controls
		Group grpGeneralOptions = new Group(composite_inner, SWT.NONE);
		grpGeneralOptions.setText(Messages.Pref_ActOpt_GenOpt);
		grpGeneralOptions.setLayout(new FormLayout());
		FormData fd_grpGeneralOptions = new FormData();
		// The group spans the tab width with 5-pixel margins. Later groups copy its left and right
		// edges so the columns line up.
		fd_grpGeneralOptions.left = new FormAttachment(0, 5);
		fd_grpGeneralOptions.right = new FormAttachment(100, -5);
		fd_grpGeneralOptions.top = new FormAttachment(0, 5);
		grpGeneralOptions.setLayoutData(fd_grpGeneralOptions);

		// Sync
		btn_Sync = new Button(grpGeneralOptions, SWT.CHECK);
		btn_Sync.setToolTipText(Messages.Pref_ActOpt_btn_Sync_toolTipText);
		FormData fd_btn_Sync = new FormData();
		fd_btn_Sync.top = new FormAttachment(0, 10);
		fd_btn_Sync.left = new FormAttachment(0, 12);
		btn_Sync.setLayoutData(fd_btn_Sync);
		btn_Sync.setText(Messages.Pref_ActOpt_btn_Sync);

		// Delete from elemnts
		btn_DelFromElem = new Button(grpGeneralOptions, SWT.CHECK);
		btn_DelFromElem
				.setToolTipText(Messages.Pref_ActOpt_btn_DelFromElem_toolTipText);
		FormData fd_btn_DelFromElem = new FormData();
		fd_btn_DelFromElem.bottom = new FormAttachment(100, -10);
		// Left-aligned with btn_Sync and 6 pixels below it. The bottom attachment, 10 pixels above
		// the group's bottom edge, fixes the group's height.
		fd_btn_DelFromElem.left = new FormAttachment(btn_Sync, 0, SWT.LEFT);
		fd_btn_DelFromElem.top = new FormAttachment(btn_Sync, 6);
		btn_DelFromElem.setLayoutData(fd_btn_DelFromElem);
		btn_DelFromElem.setText(Messages.Pref_ActOpt_btn_DelFromElem);

		// Ack elem jump
		btn_AckElemJump = new Button(grpGeneralOptions, SWT.CHECK);
		btn_AckElemJump
				.setToolTipText(Messages.Pref_ActOpt_btn_AckElemJump_toolTipText);
		FormData fd_btn_AckElemJump = new FormData();
		// The left edge sits at half the group width plus 25 pixels; a 400-pixel group puts it at
		// 225. The top matches btn_DelFromElem, so both sit on the second row.
		fd_btn_AckElemJump.left = new FormAttachment(50, 25);
		fd_btn_AckElemJump.top = new FormAttachment(btn_DelFromElem,
				0, SWT.TOP);
		fd_btn_AckElemJump.right = new FormAttachment(100, -10);
		btn_AckElemJump.setLayoutData(fd_btn_AckElemJump);
		btn_AckElemJump.setText(Messages.Pref_ActOpt_btn_AckElemJump);

		// Move with history
		btn_MoveWithHistory = new Button(grpGeneralOptions, SWT.CHECK);
		btn_MoveWithHistory.setToolTipText(
				Messages.Pref_ActOpt_btn_MoveWithHistory_toolTipText);
		FormData fd_btn_MoveWithHistory = new FormData();
		// Takes AckElemJump's left edge and Sync's top, giving a 2x2 grid: Sync and
		// MoveWithHistory on the first row, DelFromElem and AckElemJump on the second.
		fd_btn_MoveWithHistory.left = new FormAttachment(btn_AckElemJump, 0, SWT.LEFT);
		fd_btn_MoveWithHistory.top = new FormAttachment(btn_Sync, 0, SWT.TOP);
		btn_MoveWithHistory.setLayoutData(fd_btn_MoveWithHistory);
		btn_MoveWithHistory.setText(Messages.Pref_ActOpt_btn_MoveWithHistory);

		Group grpSignoutSignin = new Group(composite_inner, SWT.NONE);
		grpSignoutSignin.setText(Messages.Pref_ActOpt_SingOI);
		grpSignoutSignin.setLayout(new FormLayout());
		FormData fd_grpSignoutSignin = new FormData();
		// The sign-out group takes the general group's left and right edges and sits 10 pixels
		// below it.
		fd_grpSignoutSignin.right = new FormAttachment(grpGeneralOptions, 0, SWT.RIGHT);
		fd_grpSignoutSignin.top = new FormAttachment(grpGeneralOptions, 10);
		fd_grpSignoutSignin.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);

		// Explicit tab order for the general options
		grpGeneralOptions.setTabList(new Control[] { btn_Sync,
				btn_MoveWithHistory, btn_DelFromElem, btn_AckElemJump });

		grpSignoutSignin.setLayoutData(fd_grpSignoutSignin);

		// Retain signout
		btn_RetainSignout = new Button(grpSignoutSignin, SWT.CHECK);
		btn_RetainSignout
				.setToolTipText(Messages.Pref_ActOpt_btn_RetSignout_toolTipText);
		FormData fd_btn_RetainSignout = new FormData();
		fd_btn_RetainSignout.bottom = new FormAttachment(100, -10);
		fd_btn_RetainSignout.top = new FormAttachment(0, 10);
		fd_btn_RetainSignout.left = new FormAttachment(0, 12);
		btn_RetainSignout.setLayoutData(fd_btn_RetainSignout);
		btn_RetainSignout.setText(Messages.Pref_ActOpt_btn_RetSignout);
		// Toggling retain-signout reruns validateFields, which disables text_SignoutTo while the
		// box is checked and re-enables it when unchecked.
		btn_RetainSignout.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				validateFields();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
				validateFields();
			}
		});

		// Signout To
		text_SignoutTo = new Text(grpSignoutSignin, SWT.BORDER);
		text_SignoutTo
				.setToolTipText(Messages.Pref_ActOpt_text_SignoutTo_toolTipText);
		FormData fd_text_SignoutTo = new FormData();
		// Fixed width of 130 pixels, right edge 10 pixels inside the group. The -2 top offset
		// raises the field 2 pixels above the check box's top.
		fd_text_SignoutTo.width = 130;
		fd_text_SignoutTo.right = new FormAttachment(100, -10);
		fd_text_SignoutTo.top = new FormAttachment(btn_RetainSignout, -2, SWT.TOP);
		text_SignoutTo.setLayoutData(fd_text_SignoutTo);
		text_SignoutTo.setTextLimit(8);
		// Every change to the text reruns validateFields, which checks the eight-character maximum
		// and recomputes the enabled states.
		text_SignoutTo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateFields();

			}
		});

		// Signout to Label
		Label lbl_SignoutTo = new Label(grpSignoutSignin, SWT.NONE);
		lbl_SignoutTo.setToolTipText(Messages.Pref_ActOpt_lbl_SignoutTo_toolTipText);
		FormData fd_lbl_SignoutTo = new FormData();
		// The label's right edge sits 10 pixels left of the text field, so the label is positioned
		// relative to the field rather than the group edge.
		fd_lbl_SignoutTo.right = new FormAttachment(text_SignoutTo, -10);
		fd_lbl_SignoutTo.top = new FormAttachment(btn_RetainSignout, 0, SWT.TOP);
		lbl_SignoutTo.setLayoutData(fd_lbl_SignoutTo);
		lbl_SignoutTo.setText(Messages.Pref_ActOpt_lbl_SignoutTo);

		// new group
		Group grp_Package = new Group(composite_inner, SWT.NONE);
		grp_Package.setText(Messages.Pref_ActOpt_grp_Package);
		grp_Package.setLayout(new FormLayout());
		FormData fd_grp_Package = new FormData();
		// The package group stacks 10 pixels below the sign-out group and copies its left and
		// right edges.
		fd_grp_Package.right = new FormAttachment(grpSignoutSignin, 0, SWT.RIGHT);
		fd_grp_Package.top = new FormAttachment(grpSignoutSignin, 10);
		fd_grp_Package.left = new FormAttachment(grpSignoutSignin, 0, SWT.LEFT);

		grp_Package.setLayoutData(fd_grp_Package);

		// append to Package
		btn_AppendToPackage = new Button(grp_Package, SWT.CHECK);
		FormData fd_btn_AppendToPackage = new FormData();
		fd_btn_AppendToPackage.top = new FormAttachment(0, 10);
		fd_btn_AppendToPackage.left = new FormAttachment(0, 10);
		btn_AppendToPackage.setLayoutData(fd_btn_AppendToPackage);
		btn_AppendToPackage
				.setToolTipText(Messages.Pref_ActOpt_btn_AppendToPackage_toolTipText);
		btn_AppendToPackage
				.setText(Messages.Pref_ActOpt_btn_AppendToPackage);

		// Always open action objects dialog check box
		btn_AlwaysOpenAODialog = new Button(composite_inner, SWT.CHECK);
		// Placed directly on the tab composite, not inside a group. Its top is attached further
		// down, once grpAddBeforeMove exists.
		btn_AlwaysOpenAODialog
				.setToolTipText(Messages.Pref_ActOpt_btn_AlwaysOpenAODialog_ToolTip);
		// This initial selection is only a construction-time value; initializeValues replaces it
		// with the stored preference.
		btn_AlwaysOpenAODialog.setSelection(true);
		FormData fd_btn_AlwaysOpenAODialog = new FormData();

		fd_btn_AlwaysOpenAODialog.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);

		// Explicit tab order for the signout options
		grpSignoutSignin.setTabList(new Control[] { btn_RetainSignout,
				text_SignoutTo });

		btn_AlwaysOpenAODialog.setLayoutData(fd_btn_AlwaysOpenAODialog);

		btn_AlwaysOpenAODialog
				.setText(Messages.Pref_ActOpt_btn_AlwaysOpenAODialog);
		
		Group grpAddBeforeMove = new Group(composite_inner, SWT.NONE);
		// The top is attached here because the group it hangs from is only created on the line
		// above. FormLayout reads the FormData at layout time, so changing it after setLayoutData
		// still takes effect.
		fd_btn_AlwaysOpenAODialog.top = new FormAttachment(grpAddBeforeMove, 6);
		grpAddBeforeMove.setText(Messages.CAPreferencesActionOptions_grpAddBeforeMove_text);
		grpAddBeforeMove.setLayout(new FormLayout());
		FormData fd_grpAddBeforeMove = new FormData();
		
		fd_grpAddBeforeMove.right = new FormAttachment(grpGeneralOptions, 0, SWT.RIGHT);
		// The add-before-move group sits 6 pixels below the package group and spans the same
		// columns as the general group.
		fd_grpAddBeforeMove.top = new FormAttachment(grp_Package, 6);
		fd_grpAddBeforeMove.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);
		grpAddBeforeMove.setLayoutData(fd_grpAddBeforeMove);
		
		// The three radios share grpAddBeforeMove as parent, so user clicks keep exactly one
		// selected.
		btnAddBeforeMoveAlways = new Button(grpAddBeforeMove, SWT.RADIO);
		FormData fd_btnAddBeforeMoveAlways = new FormData();
		fd_btnAddBeforeMoveAlways.top = new FormAttachment(0, 10);
		fd_btnAddBeforeMoveAlways.left = new FormAttachment(0, 10);
		btnAddBeforeMoveAlways.setLayoutData(fd_btnAddBeforeMoveAlways);
		btnAddBeforeMoveAlways.setText(Messages.CAPreferencesActionOptions_btnYes_text);
		
		btnAddBeforeMoveNever = new Button(grpAddBeforeMove, SWT.RADIO);
		FormData fd_btnAddBeforeMoveNever = new FormData();
		// Never is bottom-aligned with Always and 6 pixels to its right; Prompt is top-aligned
		// with Always and 6 pixels right of Never, forming one row.
		fd_btnAddBeforeMoveNever.bottom = new FormAttachment(btnAddBeforeMoveAlways, 0, SWT.BOTTOM);
		fd_btnAddBeforeMoveNever.left = new FormAttachment(btnAddBeforeMoveAlways, 6);
		btnAddBeforeMoveNever.setLayoutData(fd_btnAddBeforeMoveNever);
		btnAddBeforeMoveNever.setText(Messages.CAPreferencesActionOptions_btnNo_text);
		
		btnAddBeforeMovePrompt = new Button(grpAddBeforeMove, SWT.RADIO);
		// Prompt is preselected to match stored value 0. initializeValues clears all three before
		// applying the stored choice.
		btnAddBeforeMovePrompt.setSelection(true);
		FormData fd_btnAddBeforeMovePrompt = new FormData();
		fd_btnAddBeforeMovePrompt.top = new FormAttachment(btnAddBeforeMoveAlways, 0, SWT.TOP);
		fd_btnAddBeforeMovePrompt.left = new FormAttachment(btnAddBeforeMoveNever, 6);
		btnAddBeforeMovePrompt.setLayoutData(fd_btnAddBeforeMovePrompt);
		btnAddBeforeMovePrompt.setText(Messages.CAPreferencesActionOptions_btnPrompt_text);
		
		return composite_inner;
	}

	private Control getGenerateTabControl(TabFolder tabFolder) {

		// Layout for generate tab controls

		// construct the composite for generate tab
		Composite composite_generate = new Composite(tabFolder, SWT.NONE);
		// Builds the generate tab: a group with the location radios and nested source radios, the
		// add-before-generate trio, then two check boxes stacked below.
		composite_generate.setLayout(new FormLayout());

		// Construct the controls for GeneralOptions Group
		Group grpGeneralOptions = new Group(composite_generate, SWT.NONE);
		grpGeneralOptions.setText(Messages.Pref_ActOpt_GenOpt);
		grpGeneralOptions.setLayout(new FormLayout());
		FormData fd_grpGeneralOptions = new FormData();
		fd_grpGeneralOptions.left = new FormAttachment(0, 5);
		fd_grpGeneralOptions.right = new FormAttachment(100, -5);
		fd_grpGeneralOptions.top = new FormAttachment(0, 5);
		grpGeneralOptions.setLayoutData(fd_grpGeneralOptions);
		
		btn_CurrentLocGenerate = new Button(grpGeneralOptions, SWT.RADIO);
		btn_CurrentLocGenerate
				.setToolTipText(Messages.Gen_ActOptDialog_btn_GenerateInPlace_tooltipText);
		FormData fd_btn_CopyBack = new FormData();
		fd_btn_CopyBack.top = new FormAttachment(0, 10);
		fd_btn_CopyBack.left = new FormAttachment(0, 12);
		btn_CurrentLocGenerate.setLayoutData(fd_btn_CopyBack);
		btn_CurrentLocGenerate.setText(Messages.Gen_ActOptDialog_btn_GenerateInPlace);
		
		// Listens on both selected and default-selected events. SWT also sends a selection event
		// to the radio being deselected, so toggleGenInPlace checks the selection itself rather
		// than assuming it was turned on.
		btn_CurrentLocGenerate.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				toggleGenInPlace();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				toggleGenInPlace();
			}
		});

		btn_ProjectGenerate = new Button(grpGeneralOptions, SWT.RADIO);
		btn_ProjectGenerate
				.setToolTipText(Messages.Gen_ActOptDialog_btn_ProjectGenerate_tooltipText);
		FormData fd_btn_ProjectGenerate = new FormData();
		fd_btn_ProjectGenerate.left = new FormAttachment(0, 12);
		fd_btn_ProjectGenerate.top = new FormAttachment(btn_CurrentLocGenerate, 6);
		btn_ProjectGenerate.setLayoutData(fd_btn_ProjectGenerate);
		btn_ProjectGenerate.setText(Messages.Gen_ActOptDialog_btn_ProjectGenerate);
		
		// Selecting project generation calls toggleProjectGen, which re-enables the source radios
		// that in-place generation disabled.
		btn_ProjectGenerate.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				toggleProjectGen();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				toggleProjectGen();
			}
		});

		// The first FormData set here is replaced a few lines down by
		// fd_composite_generate_options, which places the composite 6 pixels below
		// btn_ProjectGenerate.
		composite_generate_options = new Composite(grpGeneralOptions, SWT.NONE);
		composite_generate_options.setLayoutData(new FormData());
		composite_generate_options.setLayout(new FormLayout());
		FormData fd_composite_generate_options = new FormData();
		fd_composite_generate_options.left = new FormAttachment(0, 5);
		fd_composite_generate_options.right = new FormAttachment(100, -5);
		fd_composite_generate_options.top = new FormAttachment(
				btn_ProjectGenerate, 6);
		composite_generate_options.setLayoutData(fd_composite_generate_options);

		btn_NoSource = new Button(composite_generate_options, SWT.RADIO);
		btn_NoSource.setLayoutData(new FormData());
		btn_NoSource
				.setToolTipText(Messages.Gen_ActOptDialog_btn_NoSource_tooltipText);
		FormData fd_btn_btn_NoSource = new FormData();
		fd_btn_btn_NoSource.top = new FormAttachment(btn_ProjectGenerate, 6);
		// A left offset of 30 pixels indents the source radios beneath the location radios.
		fd_btn_btn_NoSource.left = new FormAttachment(0, 30);
		btn_NoSource.setLayoutData(fd_btn_btn_NoSource);
		btn_NoSource.setText(Messages.Gen_ActOptDialog_btn_NoSource);

		btn_Copyback = new Button(composite_generate_options, SWT.RADIO);
		btn_Copyback.setLayoutData(new FormData());
		btn_Copyback
				.setToolTipText(Messages.Gen_ActOptDialog_btn_Copyback_tooltipText);
		FormData fd_btn_Copybackx = new FormData();
		fd_btn_Copybackx.top = new FormAttachment(btn_NoSource, 6);
		fd_btn_Copybackx.left = new FormAttachment(0, 30);
		// The bottom attachment, 10 pixels above the composite's bottom, sets the nested
		// composite's height and through it the group's height.
		fd_btn_Copybackx.bottom = new FormAttachment(100, -10);
		btn_Copyback.setLayoutData(fd_btn_Copybackx);
		btn_Copyback.setText(Messages.Gen_ActOptDialog_btn_Copyback);
		
		// The add-before-generate group sits 6 pixels below the general group and copies its left
		// and right edges.
		grpAddBeforeGen = new Group(composite_generate, SWT.NONE);
		grpAddBeforeGen.setText(Messages.CAPreferencesActionOptions_grpAddBeforeGen_text);
		grpAddBeforeGen.setLayout(new FormLayout());
		FormData fd_grpAddBeforeGen = new FormData();
		fd_grpAddBeforeGen.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);
		fd_grpAddBeforeGen.top = new FormAttachment(grpGeneralOptions, 6);
		fd_grpAddBeforeGen.right = new FormAttachment(grpGeneralOptions, 0, SWT.RIGHT);
		grpAddBeforeGen.setLayoutData(fd_grpAddBeforeGen);
		
		btnAddBeforeGenAlways = new Button(grpAddBeforeGen, SWT.RADIO);
		btnAddBeforeGenAlways.setText(Messages.CAPreferencesActionOptions_btnAddBeforeGenYes_text);
		FormData fd_btnAddBeforeGenAlways = new FormData();
		fd_btnAddBeforeGenAlways.top = new FormAttachment(0, 10);
		fd_btnAddBeforeGenAlways.left = new FormAttachment(0, 10);
		btnAddBeforeGenAlways.setLayoutData(fd_btnAddBeforeGenAlways);
		
		btnAddBeforeGenNever = new Button(grpAddBeforeGen, SWT.RADIO);
		btnAddBeforeGenNever.setText(Messages.CAPreferencesActionOptions_btnAddBeforeGenNo_text);
		FormData fd_btnAddBeforeGenNever = new FormData();
		fd_btnAddBeforeGenNever.bottom = new FormAttachment(btnAddBeforeGenAlways, 0, SWT.BOTTOM);
		fd_btnAddBeforeGenNever.left = new FormAttachment(btnAddBeforeGenAlways, 6);
		btnAddBeforeGenNever.setLayoutData(fd_btnAddBeforeGenNever);
		
		btnAddBeforeGenPrompt = new Button(grpAddBeforeGen, SWT.RADIO);
		// Prompt is preselected, which corresponds to stored value 0.
		btnAddBeforeGenPrompt.setSelection(true);
		btnAddBeforeGenPrompt.setText(Messages.CAPreferencesActionOptions_btnAddBeforeGenPrompt_text);
		FormData fd_btnAddBeforeGenPrompt = new FormData();
		fd_btnAddBeforeGenPrompt.top = new FormAttachment(btnAddBeforeGenAlways, 0, SWT.TOP);
		fd_btnAddBeforeGenPrompt.left = new FormAttachment(btnAddBeforeGenNever, 6);
		btnAddBeforeGenPrompt.setLayoutData(fd_btnAddBeforeGenPrompt);
		
		// Placed on the tab composite 10 pixels below grpAddBeforeGen and aligned with the general
		// group's left edge.
		btn_OverrideSignoutGen = new Button(composite_generate, SWT.CHECK);
		btn_OverrideSignoutGen
				.setText(Messages.GenerateActionOptionsDialog_btn_override_signout_text);
		FormData fd_btn_OverrideSignoutGen = new FormData();
		fd_btn_OverrideSignoutGen.top = new FormAttachment(grpAddBeforeGen, 10);
		fd_btn_OverrideSignoutGen.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);
		btn_OverrideSignoutGen.setLayoutData(fd_btn_OverrideSignoutGen);

		// Always open action objects dialog check box
		btn_AlwaysOpenAODialog_Gen = new Button(composite_generate, SWT.CHECK);
		btn_AlwaysOpenAODialog_Gen
				.setToolTipText(Messages.Pref_ActOpt_Generate_btn_AlwaysOpenAODialog_ToolTip);
		btn_AlwaysOpenAODialog_Gen.setSelection(true);
		FormData fd_btn_AlwaysOpenAODialog = new FormData();

		// The always-open check box sits 10 pixels under the override check box, so the bottom of
		// the tab stacks in this order.
		fd_btn_AlwaysOpenAODialog.top = new FormAttachment(
				btn_OverrideSignoutGen, 10);
		fd_btn_AlwaysOpenAODialog.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);
		btn_AlwaysOpenAODialog_Gen.setLayoutData(fd_btn_AlwaysOpenAODialog);

		btn_AlwaysOpenAODialog_Gen
				.setText(Messages.Pref_ActOpt_Generate_btn_AlwaysOpenAODialog);

		return composite_generate;
	}

	private Control getDeleteTabControl(TabFolder tabFolder) {
		// Layout for Delete tab controls

		// construct the composite for delete tab
		Composite composite_generate = new Composite(tabFolder, SWT.NONE);
		composite_generate.setLayout(new FormLayout());

		// Override signout check box
		btn_OverrideSignout = new Button(composite_generate, SWT.CHECK);
		btn_OverrideSignout
				.setText(Messages.DeleteActionOptionsDialog_btn_override_signout_text);
		FormData fd_btn_OverrideSignout = new FormData();
		fd_btn_OverrideSignout.top = new FormAttachment(0, 12);
		fd_btn_OverrideSignout.left = new FormAttachment(0, 12);
		btn_OverrideSignout.setLayoutData(fd_btn_OverrideSignout);

		// Always open action objects dialog check box
		btn_AlwaysOpenAODialog_Del = new Button(composite_generate, SWT.CHECK);
		btn_AlwaysOpenAODialog_Del
				.setToolTipText(Messages.Pref_ActOpt_Delete_btn_AlwaysOpenAODialog_ToolTip);
		btn_AlwaysOpenAODialog_Del.setSelection(true);
		FormData fd_btn_AlwaysOpenAODialog = new FormData();

		// The top is an absolute 32 pixels, not attached to btn_OverrideSignout, so the gap
		// between the two rows stays 20 pixels whatever the font size.
		fd_btn_AlwaysOpenAODialog.top = new FormAttachment(0, 32);
		fd_btn_AlwaysOpenAODialog.left = new FormAttachment(0, 12);
		btn_AlwaysOpenAODialog_Del.setLayoutData(fd_btn_AlwaysOpenAODialog);

		btn_AlwaysOpenAODialog_Del
				.setText(Messages.Pref_ActOpt_Delete_btn_AlwaysOpenAODialog);

		return composite_generate;
	}

	private Control getSigninTabControl(TabFolder tabFolder) {

		// construct the composite for signin tab
		Composite composite_signin = new Composite(tabFolder, SWT.NONE);
		composite_signin.setLayout(new FormLayout());

		// Construct the controls for GeneralOptions Group

		Group grpGeneralOptions = new Group(composite_signin, SWT.NONE);
		grpGeneralOptions.setText(Messages.Pref_ActOpt_GenOpt);
		grpGeneralOptions.setLayout(new FormLayout());
		FormData fd_grpGeneralOptions = new FormData();
		fd_grpGeneralOptions.left = new FormAttachment(0, 5);
		fd_grpGeneralOptions.right = new FormAttachment(100, -5);
		fd_grpGeneralOptions.top = new FormAttachment(0, 5);
		grpGeneralOptions.setLayoutData(fd_grpGeneralOptions);

		// Stored in a field, unlike the move tab's label, because toggleCurrentUser enables and
		// disables it.
		lbl_SignOutTo = new Label(grpGeneralOptions, SWT.NONE);
		lbl_SignOutTo
				.setToolTipText(Messages.SignIn_ActOptDialog_lbl_SignOutTo_tooltipText);
		FormData fd_lbl_SignOutTo = new FormData();
		fd_lbl_SignOutTo.left = new FormAttachment(0, 12);
		fd_lbl_SignOutTo.top = new FormAttachment(0, 10);
		// The label's bottom attachment, 12 pixels above the group bottom, sets the group's
		// height.
		fd_lbl_SignOutTo.bottom = new FormAttachment(100, -12);
		lbl_SignOutTo.setLayoutData(fd_lbl_SignOutTo);
		lbl_SignOutTo
				.setText(Messages.SignIn_ActOptDialog_lbl_SignOutTo);

		text_Singin_SignoutTo = new Text(grpGeneralOptions, SWT.BORDER);
		FormData fd_text_Singin_SignoutTo = new FormData();
		// The text field sits 8 pixels right of the label, raised 2 pixels relative to the label's
		// top.
		fd_text_Singin_SignoutTo.top = new FormAttachment(lbl_SignOutTo, -2, SWT.TOP);
		fd_text_Singin_SignoutTo.left = new FormAttachment(lbl_SignOutTo, 8);
		fd_text_Singin_SignoutTo.width = 130;
		text_Singin_SignoutTo.setLayoutData(fd_text_Singin_SignoutTo);
		text_Singin_SignoutTo
				.setToolTipText(Messages.SignIn_ActOptDialog_lbl_SignOutTo_tooltipText);
		// Caps typed input at eight characters. This field has no listener; its contents and
		// enabled state come from toggleCurrentUser and validateFields.
		text_Singin_SignoutTo.setTextLimit(8);

		btn_SignOutCurrentUser = new Button(grpGeneralOptions, SWT.CHECK);
		FormData fd_btnCheckButton = new FormData();
		// The check box is pinned to the group's right edge, 12 pixels in, and top-aligned with
		// the label, so all three controls share one row.
		fd_btnCheckButton.right = new FormAttachment(100, -12);
		fd_btnCheckButton.top = new FormAttachment(lbl_SignOutTo, 0, SWT.TOP);
		btn_SignOutCurrentUser.setLayoutData(fd_btnCheckButton);
		btn_SignOutCurrentUser
				.setText(Messages.Singin_ActOptDialog_btn_SignOutToCurrent);
		btn_SignOutCurrentUser
				.setToolTipText(Messages.Singin_ActOptDialog_btn_SignOutToCurrent_tooltipText);
		// Toggling calls toggleCurrentUser. Checked, it fills the field with the connection's user
		// name and disables it. Unchecked, it reloads the stored sign-out value and re-enables the
		// field.
		btn_SignOutCurrentUser.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				toggleCurrentUser();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				toggleCurrentUser();
			}
		});

		// Always open action objects dialog check box
		btn_AlwaysOpenAODialog_Sign = new Button(composite_signin, SWT.CHECK);
		btn_AlwaysOpenAODialog_Sign
				.setToolTipText(Messages.Pref_ActOpt_Signin_btn_AlwaysOpenAODialog_ToolTip);
		btn_AlwaysOpenAODialog_Sign.setSelection(true);
		FormData fd_btn_AlwaysOpenAODialog = new FormData();

		// The always-open check box sits 12 pixels below the sign-in group.
		fd_btn_AlwaysOpenAODialog.top = new FormAttachment(grpGeneralOptions, 12);
		fd_btn_AlwaysOpenAODialog.left = new FormAttachment(0, 12);
		btn_AlwaysOpenAODialog_Sign.setLayoutData(fd_btn_AlwaysOpenAODialog);

		btn_AlwaysOpenAODialog_Sign
				.setText(Messages.Pref_ActOpt_Signin_btn_AlwaysOpenAODialog);

		return composite_signin;
	}

	private Control getAddTabControl(TabFolder tabFolder) {

		// Layout for add tab controls

		// construct the composite for add tab
		Composite composite_generate = new Composite(tabFolder, SWT.NONE);
		composite_generate.setLayout(new FormLayout());

		/*
		 * Construct the controls for GeneralOptions Group
		 */
		Group grpGeneralOptions = new Group(composite_generate, SWT.NONE);
		grpGeneralOptions.setText(Messages.Pref_ActOpt_GenOpt);
		grpGeneralOptions.setLayout(new FormLayout());
		FormData fd_grpGeneralOptions = new FormData();
		fd_grpGeneralOptions.left = new FormAttachment(0, 5);
		fd_grpGeneralOptions.right = new FormAttachment(100, -5);
		fd_grpGeneralOptions.top = new FormAttachment(0, 5);
		grpGeneralOptions.setLayoutData(fd_grpGeneralOptions);

		btn_GenerateAfterAdd = new Button(grpGeneralOptions, SWT.CHECK);
		btn_GenerateAfterAdd.setLayoutData(new FormData());
		btn_GenerateAfterAdd
				.setToolTipText(Messages.ADD_ActOptDialog_btn_generate_after_add_ToolTip);
		FormData fd_btn_GenerateAfterAdd = new FormData();
		fd_btn_GenerateAfterAdd.top = new FormAttachment(0, 10);
		fd_btn_GenerateAfterAdd.left = new FormAttachment(0, 12);
		btn_GenerateAfterAdd.setLayoutData(fd_btn_GenerateAfterAdd);
		btn_GenerateAfterAdd
				.setText(Messages.ADD_ActOptDialog_btn_generate_after_add_text);

		btn_OverrideSignoutonAdd = new Button(grpGeneralOptions, SWT.CHECK);
		btn_OverrideSignoutonAdd.setLayoutData(new FormData());
		btn_OverrideSignoutonAdd
				.setToolTipText(Messages.ADD_ActOptDialog_btn_override_signout_ToolTip);
		FormData fd_btn_OverrideSignoutonAdd = new FormData();
		// Sits 12 pixels below btn_GenerateAfterAdd. Its bottom attachment, 10 pixels above the
		// group bottom, fixes the group's height.
		fd_btn_OverrideSignoutonAdd.top = new FormAttachment(btn_GenerateAfterAdd, 12);
		fd_btn_OverrideSignoutonAdd.left = new FormAttachment(0, 12);
		fd_btn_OverrideSignoutonAdd.bottom = new FormAttachment(100, -10);
		btn_OverrideSignoutonAdd.setLayoutData(fd_btn_OverrideSignoutonAdd);
		btn_OverrideSignoutonAdd
				.setText(Messages.ADD_ActOptDialog_btn_override_signout_text);
		
		// Always open action objects dialog check box
		btn_AlwaysOpenAODialog_Add = new Button(composite_generate, SWT.CHECK);
		btn_AlwaysOpenAODialog_Add.setToolTipText(Messages.CAPreferencesActionOptions_btnAlwayOpenTooltip);
		btn_AlwaysOpenAODialog_Add.setText(Messages.CAPreferencesActionOptions_btnAlwayOpen);
		btn_AlwaysOpenAODialog_Add.setSelection(true);
		FormData fd_btn_AlwaysOpenAODialog_Add = new FormData();
		
		// Only the left edge is set now; the top is attached to grpTruncateLines once that group
		// exists.
		fd_btn_AlwaysOpenAODialog_Add.left = new FormAttachment(grpGeneralOptions, 0, SWT.LEFT);
		btn_AlwaysOpenAODialog_Add.setLayoutData(fd_btn_AlwaysOpenAODialog_Add);

		grpTruncateLines = new Group(composite_generate, SWT.NONE);
		// Same deferred attachment as on the move tab: the check box hangs 6 pixels below the
		// truncate group, which is created on the line above.
		fd_btn_AlwaysOpenAODialog_Add.top = new FormAttachment(grpTruncateLines, 6);
		grpTruncateLines.setText(Messages.CAPreferencesActionOptions_grpTrimFileBeing_text);
		grpTruncateLines.setLayout(new FormLayout());
		FormData fd_grpTruncateLines = new FormData();
		fd_grpTruncateLines.top = new FormAttachment(grpGeneralOptions, 6);
		fd_grpTruncateLines.right = new FormAttachment(grpGeneralOptions, 0, SWT.RIGHT);
		// The left edge is absolute at 5 pixels rather than attached to the general group. Because
		// that group also starts at 5, the two still line up.
		fd_grpTruncateLines.left = new FormAttachment(0, 5);
		grpTruncateLines.setLayoutData(fd_grpTruncateLines);
		
		btnTruncateAlways = new Button(grpTruncateLines, SWT.RADIO);
		FormData fd_btnTruncateAlways = new FormData();
		// All three radios attach to the top of the group (offset 0) and are spaced 18 pixels
		// apart horizontally.
		fd_btnTruncateAlways.top = new FormAttachment(0);
		fd_btnTruncateAlways.left = new FormAttachment(0, 9);
		btnTruncateAlways.setLayoutData(fd_btnTruncateAlways);
		btnTruncateAlways.setText(Messages.CAPreferencesActionOptions_btnRadioButton_text);
		
		btnTruncateOnlySpaces = new Button(grpTruncateLines, SWT.RADIO);
		FormData fd_btnTruncateOnlySpaces = new FormData();
		fd_btnTruncateOnlySpaces.top = new FormAttachment(0);
		fd_btnTruncateOnlySpaces.left = new FormAttachment(btnTruncateAlways, 18);
		btnTruncateOnlySpaces.setLayoutData(fd_btnTruncateOnlySpaces);
		// Only-spaces is preselected, matching stored value 0 in this trio's mapping.
		btnTruncateOnlySpaces.setSelection(true);
		btnTruncateOnlySpaces.setText(Messages.CAPreferencesActionOptions_btnOnlySpaces_text);
		
		btnTruncateNever = new Button(grpTruncateLines, SWT.RADIO);
		FormData fd_btnTruncateNever = new FormData();
		fd_btnTruncateNever.top = new FormAttachment(0);
		fd_btnTruncateNever.left = new FormAttachment(btnTruncateOnlySpaces, 18);
		btnTruncateNever.setLayoutData(fd_btnTruncateNever);
		btnTruncateNever.setText(Messages.CAPreferencesActionOptions_btnNever_text);

		return composite_generate;
	}
/**
 * This method is used to get the controls for AddToProject tab group
 * 
 * @param tabFolder
 * @return Control
 */
	private Control getAddToProjectTabControl(TabFolder tabFolder) {

		// Layout for add to project tab controls

		// construct the composite for add to project tab
		Composite composite_generate = new Composite(tabFolder, SWT.NONE);
		// Builds the add-to-project tab, which holds a single radio trio for adding after
		// retrieve.
		composite_generate.setLayout(new FormLayout());

		/*
		 * Construct the controls for the add after retrieve group
		 */
		Group grpAddAfterRetrieve = new Group(composite_generate, SWT.NONE);
		// The caption and the three button labels reuse the add-before-generate message keys from
		// the generate tab.
		grpAddAfterRetrieve.setText(Messages.CAPreferencesActionOptions_grpAddBeforeGen_text);
		grpAddAfterRetrieve.setLayout(new FormLayout());
		FormData fd_grpAddAfterRetrieve = new FormData();
		fd_grpAddAfterRetrieve.top = new FormAttachment(0, 10);
		fd_grpAddAfterRetrieve.right = new FormAttachment(100);
		// The group is held 335 pixels above the composite bottom, so its height is the composite
		// height minus 345; a 450-pixel composite gives 105 pixels.
		fd_grpAddAfterRetrieve.bottom = new FormAttachment(100, -335);
		fd_grpAddAfterRetrieve.left = new FormAttachment(0, 10);
		grpAddAfterRetrieve.setLayoutData(fd_grpAddAfterRetrieve);
		
		btnAddAfterRetAlways = new Button(grpAddAfterRetrieve, SWT.RADIO);
		btnAddAfterRetAlways.setText(Messages.CAPreferencesActionOptions_btnAddBeforeGenYes_text);
		FormData fd_btnAddAfterRetAlways = new FormData();
		fd_btnAddAfterRetAlways.top = new FormAttachment(0, 10);
		fd_btnAddAfterRetAlways.left = new FormAttachment(0, 10);
		btnAddAfterRetAlways.setLayoutData(fd_btnAddAfterRetAlways);
		
		btnAddAfterRetNever = new Button(grpAddAfterRetrieve, SWT.RADIO);
		btnAddAfterRetNever.setText(Messages.CAPreferencesActionOptions_btnAddBeforeGenNo_text);
		FormData fd_btnAddAfterRetNever = new FormData();
		fd_btnAddAfterRetNever.bottom = new FormAttachment(btnAddAfterRetAlways, 0, SWT.BOTTOM);
		fd_btnAddAfterRetNever.left = new FormAttachment(btnAddAfterRetAlways, 6);
		btnAddAfterRetNever.setLayoutData(fd_btnAddAfterRetNever);
		
		btnAddAfterRetPrompt = new Button(grpAddAfterRetrieve, SWT.RADIO);
		// Prompt is preselected, matching stored value 0.
		btnAddAfterRetPrompt.setSelection(true);
		btnAddAfterRetPrompt.setText(Messages.CAPreferencesActionOptions_btnAddBeforeGenPrompt_text);
		FormData fd_btnAddAfterRetPrompt = new FormData();
		fd_btnAddAfterRetPrompt.top = new FormAttachment(btnAddAfterRetAlways, 0, SWT.TOP);
		fd_btnAddAfterRetPrompt.left = new FormAttachment(btnAddAfterRetNever, 6);
		btnAddAfterRetPrompt.setLayoutData(fd_btnAddAfterRetPrompt);

		return composite_generate;
	}
	
	/**
	 * This method is used to Initialize the pane from the preference store.
	 */

	private void initializeValues() {

		// The get* calls return the stored value, or the registered default when nothing is
		// stored. JFace falls back to false or 0 when no default is registered either.
		IPreferenceStore store = doGetPreferenceStore();

		String sText = null;
		boolean bFlag = false;

		bFlag = store
				.getBoolean("pref_ao_move_move_with_history");
		btn_MoveWithHistory.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_move_del_from_element");
		btn_DelFromElem.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_move_sync");
		btn_Sync.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_move_ack_elem_jump");
		btn_AckElemJump.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_move_retain_signout");
		btn_RetainSignout.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_move_always_open_ao_dialog");
		btn_AlwaysOpenAODialog.setSelection(bFlag);
		
		// SWT's setSelection on a radio does not clear its siblings, so all three are cleared
		// first. Otherwise the preselected Prompt would stay checked next to the stored choice.
		btnAddBeforeMovePrompt.setSelection(false);
		btnAddBeforeMoveAlways.setSelection(false);
		btnAddBeforeMoveNever.setSelection(false);
		int radioStatus = store
				.getInt("pref_ao_move_add_changes_before");
		// Stored 0 selects Prompt, 1 selects Always, and 2 selects Never. Any other value leaves
		// all three cleared.
		switch (radioStatus) {
		case 0:
			btnAddBeforeMovePrompt.setSelection(true);
			break;
		case 1:
			btnAddBeforeMoveAlways.setSelection(true);
			break;
		case 2:
			btnAddBeforeMoveNever.setSelection(true);
			break;
		}

		sText = store
				.getString("pref_ao_move_signout_to");
		text_SignoutTo.setText(sText);

		bFlag = store
				.getBoolean("pref_ao_move_append_to_package");
		btn_AppendToPackage.setSelection(bFlag);

		// Generate Options
		
		bFlag = store
				.getBoolean("pref_ao_gen_override_signout");
		btn_OverrideSignoutGen.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_gen_gen_in_place");
		// The two location radios are set from separate keys, and setSelection does not clear
		// siblings. Both flags true leaves both selected; both false leaves neither.
		btn_CurrentLocGenerate.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_gen_gen_in_project");
		btn_ProjectGenerate.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_gen_nosource");
		btn_NoSource.setSelection(bFlag);
		// Both source radios come from one flag, so exactly one is selected: nosource true selects
		// NoSource, false selects Copyback.
		btn_Copyback.setSelection(!bFlag);
		// In-place generation disables both source radios. Otherwise they keep the enabled state
		// they were created with.
		if (btn_CurrentLocGenerate.getSelection()) {
			btn_NoSource.setEnabled(false);
			btn_Copyback.setEnabled(false);
		}

		bFlag = store
				.getBoolean("pref_ao_gen_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Gen.setSelection(bFlag);
		
		btnAddBeforeGenPrompt.setSelection(false);
		btnAddBeforeGenAlways.setSelection(false);
		btnAddBeforeGenNever.setSelection(false);
		radioStatus = store
				.getInt("pref_ao_gen_add_changes_before");
		// Same 0/1/2 mapping as the move trio, applied to the generate tab's add-before radios.
		switch (radioStatus) {
		case 0:
			btnAddBeforeGenPrompt.setSelection(true);
			break;
		case 1:
			btnAddBeforeGenAlways.setSelection(true);
			break;
		case 2:
			btnAddBeforeGenNever.setSelection(true);
			break;
		}

		// Delete options
		bFlag = store
				.getBoolean("pref_ao_del_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Del.setSelection(bFlag);
		
		bFlag = store.getBoolean("pref_ao_del_override_signout");
		btn_OverrideSignout.setSelection(bFlag);

		// Signin options
		sText = store.getString("pref_ao_signin_signout_to");
		// This value can be replaced a few lines below when toggleCurrentUser finds the
		// current-user box checked.
		text_Singin_SignoutTo.setText(sText);

		bFlag = store
				.getBoolean("pref_ao_signit_signout_current");
		btn_SignOutCurrentUser.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_signin_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Sign.setSelection(bFlag);

		// Must follow loading btn_SignOutCurrentUser. When checked, it overwrites the field with
		// the connection's user name and disables the field and label. When unchecked, it reloads
		// the stored sign-out value.
		toggleCurrentUser();


		/***********************************************************************
		 * Add options
		 **********************************************************************/
		bFlag = store
				.getBoolean("pref_ao_add_generate_afterwards");
		btn_GenerateAfterAdd.setSelection(bFlag);

		bFlag = store
				.getBoolean("pref_ao_add_override_signout");
		btn_OverrideSignoutonAdd.setSelection(bFlag);
		
		btnTruncateAlways.setSelection(false);
		btnTruncateOnlySpaces.setSelection(false);
		btnTruncateNever.setSelection(false);
		radioStatus = store
				.getInt("pref_ao_add_truncate_lines");
		// Unlike the other trios, 0 maps to only-spaces and 1 to always here.
		switch (radioStatus) {
		case 0:
			btnTruncateOnlySpaces.setSelection(true);
			break;
		case 1:
			btnTruncateAlways.setSelection(true);
			break;
		case 2:
			btnTruncateNever.setSelection(true);
			break;
		}
		
		bFlag = store
				.getBoolean("pref_ao_add_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Add.setSelection(bFlag);
		
		btnAddAfterRetPrompt.setSelection(false);
		btnAddAfterRetAlways.setSelection(false);
		btnAddAfterRetNever.setSelection(false);
		radioStatus = store
				.getInt("pref_ao_addtoproj_add_afterwards");
		// Add-to-project trio, decoded with the Prompt/Always/Never mapping.
		switch (radioStatus) {
		case 0:
			btnAddAfterRetPrompt.setSelection(true);
			break;
		case 1:
			btnAddAfterRetAlways.setSelection(true);
			break;
		case 2:
			btnAddAfterRetNever.setSelection(true);
			break;
		}
	}

	/**
	 * Required by IWorkbenchPreferencePage. There is nothing to set up, because the store is
	 * fetched on demand through doGetPreferenceStore.
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * This method is used when the Apply button is pressed
	 */
	@Override
	protected void performApply() {
		
		// Copies each widget into the store under the key initializeValues reads from. Keys are
		// written one by one, in tab order.
		IPreferenceStore store = doGetPreferenceStore();

		String sText = null;
		boolean bFlag = false;

		bFlag = btn_MoveWithHistory.getSelection();
		store.setValue("pref_ao_move_move_with_history", bFlag);

		bFlag = btn_DelFromElem.getSelection();
		store.setValue("pref_ao_move_del_from_element", bFlag);

		bFlag = btn_Sync.getSelection();
		store.setValue("pref_ao_move_sync", bFlag);

		bFlag = btn_AckElemJump.getSelection();
		store.setValue("pref_ao_move_ack_elem_jump", bFlag);

		bFlag = btn_RetainSignout.getSelection();
		store.setValue("pref_ao_move_retain_signout", bFlag);

		bFlag = btn_AlwaysOpenAODialog.getSelection();
		store.setValue("pref_ao_move_always_open_ao_dialog", bFlag);
		
		// Starts at 0 (Prompt), becomes 1 if Always is selected and 2 if Never is selected. With
		// Prompt or no radio selected, 0 is saved.
		int radioStatus = 0;
		if (btnAddBeforeMoveAlways.getSelection())
			radioStatus = 1;
		if (btnAddBeforeMoveNever.getSelection())
			radioStatus = 2;
		store.setValue("pref_ao_move_add_changes_before", radioStatus);

		sText = text_SignoutTo.getText();
		// Surrounding blanks are removed before saving, so "ab " is stored as "ab".
		sText = sText.trim();
		store.setValue("pref_ao_move_signout_to", sText);

		bFlag = btn_AppendToPackage.getSelection();
		store.setValue("pref_ao_move_append_to_package", bFlag);

		// Generate options saved
		bFlag = btn_CurrentLocGenerate.getSelection();
		store.setValue("pref_ao_gen_gen_in_place", bFlag);

		bFlag = btn_ProjectGenerate.getSelection();
		store.setValue("pref_ao_gen_gen_in_project",
				bFlag);

		// Only NoSource's state is saved; initializeValues derives Copyback as its opposite.
		bFlag = btn_NoSource.getSelection();
		store.setValue("pref_ao_gen_nosource", bFlag);
			
		bFlag = btn_OverrideSignoutGen.getSelection();
		store.setValue("pref_ao_gen_override_signout", bFlag);
		
		bFlag = btn_AlwaysOpenAODialog_Gen.getSelection();
		store.setValue("pref_ao_gen_always_open_ao_dialog",bFlag);

		radioStatus = 0;
		if (btnAddBeforeGenAlways.getSelection())
			radioStatus = 1;
		if (btnAddBeforeGenNever.getSelection())
			radioStatus = 2;
		store.setValue("pref_ao_gen_add_changes_before", radioStatus);

		// Delete options saved
		bFlag = btn_AlwaysOpenAODialog_Del.getSelection();
		store.setValue("pref_ao_del_always_open_ao_dialog", bFlag);

		bFlag = btn_OverrideSignout.getSelection();
		store.setValue("pref_ao_del_override_signout",	bFlag);

		// Signin options saved
		sText = text_Singin_SignoutTo.getText();

		// Saves whatever the field shows. While the current-user box is checked, that is the user
		// name toggleCurrentUser placed there.
		store.setValue("pref_ao_signin_signout_to",sText);

		bFlag = btn_SignOutCurrentUser.getSelection();
		store.setValue("pref_ao_signit_signout_current",bFlag);

		bFlag = btn_AlwaysOpenAODialog_Sign.getSelection();
		store.setValue("pref_ao_signin_always_open_ao_dialog",bFlag);

		// Add options saved
		bFlag = btn_GenerateAfterAdd.getSelection();
		store.setValue("pref_ao_add_generate_afterwards",bFlag);

		bFlag = btn_OverrideSignoutonAdd.getSelection();
		store.setValue("pref_ao_add_override_signout",bFlag);

		// Truncate encoding: 1 for Always, 2 for Never, otherwise 0, which initializeValues shows
		// as only-spaces.
		radioStatus = 0;
		if (btnTruncateAlways.getSelection())
			radioStatus = 1;
		if (btnTruncateNever.getSelection())
			radioStatus = 2;
		store.setValue("pref_ao_add_truncate_lines", radioStatus);

		bFlag = btn_AlwaysOpenAODialog_Add.getSelection();
		store.setValue("pref_ao_add_always_open_ao_dialog",bFlag);

		radioStatus = 0;
		if (btnAddAfterRetAlways.getSelection())
			radioStatus = 1;
		if (btnAddAfterRetNever.getSelection())
			radioStatus = 2;
		store.setValue("pref_ao_addtoproj_add_afterwards", radioStatus);
	}

	/**
	 * This method restores the default values when the defaults button is
	 * pressed
	 */
	@Override
	protected void performDefaults() {
		
		// The base class's defaults handling runs first. The code below then loads each widget
		// from getDefault* values; the store itself is only written when Apply or OK calls
		// performApply.
		super.performDefaults();
		
		IPreferenceStore store = doGetPreferenceStore();

		String sText = null;
		boolean bFlag = false;

		bFlag = store
				.getDefaultBoolean("pref_ao_move_move_with_history");
		btn_MoveWithHistory.setSelection(bFlag);

		bFlag = store
				.getDefaultBoolean("pref_ao_move_del_from_element");
		btn_DelFromElem.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_ao_move_sync");
		btn_Sync.setSelection(bFlag);

		bFlag = store
				.getDefaultBoolean("pref_ao_move_ack_elem_jump");
		btn_AckElemJump.setSelection(bFlag);

		bFlag = store
				.getDefaultBoolean("pref_ao_move_retain_signout");
		btn_RetainSignout.setSelection(bFlag);

		bFlag = store
				.getDefaultBoolean("pref_ao_move_always_open_ao_dialog");
		btn_AlwaysOpenAODialog.setSelection(bFlag);
		
		btnAddBeforeMovePrompt.setSelection(false);
		btnAddBeforeMoveAlways.setSelection(false);
		btnAddBeforeMoveNever.setSelection(false);
		// Same clear-then-select pattern as initializeValues, so a stale selection cannot survive
		// next to the default choice.
		int radioStatus = store
				.getDefaultInt("pref_ao_move_add_changes_before");
		switch (radioStatus) {
		case 0:
			btnAddBeforeMovePrompt.setSelection(true);
			break;
		case 1:
			btnAddBeforeMoveAlways.setSelection(true);
			break;
		case 2:
			btnAddBeforeMoveNever.setSelection(true);
			break;
		}

		sText = store.getDefaultString("pref_ao_move_signout_to");
		text_SignoutTo.setText(sText);

		bFlag = store
				.getDefaultBoolean("pref_ao_move_append_to_package");
		btn_AppendToPackage.setSelection(bFlag);

		// Generate Options
		bFlag = store
				.getDefaultBoolean("pref_ao_gen_gen_in_place");
		btn_CurrentLocGenerate.setSelection(bFlag);
		
		bFlag = store
				.getDefaultBoolean("pref_ao_gen_gen_in_project");
		btn_ProjectGenerate.setSelection(bFlag);

		bFlag = store
				.getDefaultBoolean("pref_ao_gen_nosource");
		// As in initializeValues, the single nosource default selects exactly one of the two
		// source radios.
		btn_NoSource.setSelection(bFlag);
		btn_Copyback.setSelection(!bFlag);
		// Restoring the defaults fires no selection events, so the in-place disable and the
		// project enable are repeated here.
		if (btn_CurrentLocGenerate.getSelection()) {
			btn_NoSource.setEnabled(false);
			btn_Copyback.setEnabled(false);
		}
		toggleProjectGen();

		bFlag = store
				.getDefaultBoolean("pref_ao_gen_override_signout");
		btn_OverrideSignoutGen.setSelection(bFlag);

		bFlag = store.getDefaultBoolean(
				"pref_ao_gen_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Gen.setSelection(bFlag);
		
		btnAddBeforeGenPrompt.setSelection(false);
		btnAddBeforeGenAlways.setSelection(false);
		btnAddBeforeGenNever.setSelection(false);
		radioStatus = store
				.getDefaultInt("pref_ao_gen_add_changes_before");
		switch (radioStatus) {
		case 0:
			btnAddBeforeGenPrompt.setSelection(true);
			break;
		case 1:
			btnAddBeforeGenAlways.setSelection(true);
			break;
		case 2:
			btnAddBeforeGenNever.setSelection(true);
			break;
		}

		// Delete options
		bFlag = store.getDefaultBoolean("pref_ao_del_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Del.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_ao_del_override_signout");
		btn_OverrideSignout.setSelection(bFlag);

		// Signin options
		sText = store.getDefaultString("pref_ao_signin_signout_to");
		text_Singin_SignoutTo.setText(sText);

		bFlag = store.getDefaultBoolean("pref_ao_signit_signout_current");
		btn_SignOutCurrentUser.setSelection(bFlag);
		// In the unchecked branch, toggleCurrentUser loads the stored current value, not the
		// default. The next step therefore re-applies the default text when the box is unchecked;
		// when checked, the user name stays.
		toggleCurrentUser();
		if (!bFlag)
			text_Singin_SignoutTo.setText(sText);

		bFlag = store.getDefaultBoolean("pref_ao_signin_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Sign.setSelection(bFlag);

		// Add options
		bFlag = store.getDefaultBoolean("pref_ao_add_generate_afterwards");
		btn_GenerateAfterAdd.setSelection(bFlag);

		bFlag = store.getDefaultBoolean("pref_ao_add_override_signout");
		btn_OverrideSignoutonAdd.setSelection(bFlag);

		btnTruncateOnlySpaces.setSelection(false);
		btnTruncateAlways.setSelection(false);
		btnTruncateNever.setSelection(false);
		radioStatus = store
				.getDefaultInt("pref_ao_add_truncate_lines");
		// Truncate trio defaults, decoded with only-spaces as 0.
		switch (radioStatus) {
		case 0:
			btnTruncateOnlySpaces.setSelection(true);
			break;
		case 1:
			btnTruncateAlways.setSelection(true);
			break;
		case 2:
			btnTruncateNever.setSelection(true);
			break;
		}
		
		bFlag = store.getDefaultBoolean("pref_ao_add_always_open_ao_dialog");
		btn_AlwaysOpenAODialog_Add.setSelection(bFlag);
		
		btnAddAfterRetPrompt.setSelection(false);
		btnAddAfterRetAlways.setSelection(false);
		btnAddAfterRetNever.setSelection(false);
		radioStatus = store
				.getDefaultInt("pref_ao_addtoproj_add_afterwards");
		// Add-to-project trio defaults, decoded with Prompt as 0.
		switch (radioStatus) {
		case 0:
			btnAddAfterRetPrompt.setSelection(true);
			break;
		case 1:
			btnAddAfterRetAlways.setSelection(true);
			break;
		case 2:
			btnAddAfterRetNever.setSelection(true);
			break;
		}
	
	}

	/**
	 * This method is used when the OK button is pressed in the Preference
	 * Dialog
	 * 
	 * @return boolean
	 */
	@Override
	public boolean performOk() {
		// Saves every setting through performApply, then returns true so the preference dialog
		// proceeds with closing.
		performApply();
		return true;
	}

	/**
	 * This method is used to get the Preference Store.
	 * 
	 * @return IPreferenceStore
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		// Overrides PreferencePage's store hook, so reads, writes and defaults on this page all go
		// to the plugin's shared preference store.
		return UIPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * This method is used to validate input field
	 */
	private void validateFields() {

		// Set the Error message & page valid attributes to default values
		setValid(true);
		// Resets validity and the error message first, so each call recomputes from scratch.
		// Without this, an earlier error would remain after the field is corrected.
		setErrorMessage(null);
		
		/**
		 * enable the signout text boxes unless their check box is selected
		 */
		text_SignoutTo.setEnabled(true);
		// The move-tab sign-out field is disabled while retain-signout is checked.
		if (btn_RetainSignout.getSelection()) {
			text_SignoutTo.setEnabled(false);
		}
		text_Singin_SignoutTo.setEnabled(true);
		// The sign-in field's enabled state is also recomputed here, even though only move-tab
		// controls call this method.
		if (btn_SignOutCurrentUser.getSelection()){
			text_Singin_SignoutTo.setEnabled(false);
		}
		

		// check the maximum length of the signout to value
		if (text_SignoutTo.getText().length() > 8) {
			// Over eight characters, an error box opens on the active shell each time the check
			// fails. The same message is shown on the page, and setValid(false) marks the page
			// invalid.
			MessageBox mb = new MessageBox(Display.getDefault()
					.getActiveShell(), SWT.ICON_ERROR);
			mb.setText(Messages.Pref_ActOpt_Msgbox_ActOptPref);
			mb.setMessage(Messages.Pref_ActOpt_Msg_SignoutTo_exceeded_length);
			mb.open();
			setErrorMessage(Messages.Pref_ActOpt_Msg_SignoutTo_exceeded_length);
			setValid(false);
		}
		

	}
	
	/*
	 * Enable/Disable controls while generate in place value changes
	 */
	private void toggleGenInPlace() {

		// Only disables the source radios. They are re-enabled by toggleProjectGen when the other
		// location radio is selected.
		if (btn_CurrentLocGenerate.getSelection()) {
			btn_NoSource.setEnabled(false);
			btn_Copyback.setEnabled(false);
		}
	}
	
	/*
	 * Enable/Disable controls while generate to project value changes
	 */
	private void toggleProjectGen() {

		// Re-enables the source radios when generating into the project. Deselection events pass
		// through without any change.
		if (btn_ProjectGenerate.getSelection()) {
			btn_NoSource.setEnabled(true);
			btn_Copyback.setEnabled(true);
		}
	}
	/*
	 * Enable/Disable controls while signout to value changes
	 */
	private void toggleCurrentUser() {

		// Follows the chain selected project, then its connection, then that connection's user
		// name. A null anywhere raises NullPointerException, which is caught so currentuser
		// becomes "".
		IPreferenceStore store = doGetPreferenceStore();
		try {
			Project p = (Project) ProjectController.getInstance().getSelectedProject();
			Connection c = RepositoryController.getInstance().getConnection(
					p.getConnection());				
			currentuser = c.getUserName();
		} catch (NullPointerException e) {
			currentuser = "";
		}

		// When checked, the field shows the current user and both the field and its label are
		// dimmed, so the user cannot type a different name.
		if (btn_SignOutCurrentUser.getSelection()) {
			text_Singin_SignoutTo.setEnabled(false);
			text_Singin_SignoutTo.setText(currentuser);
			lbl_SignOutTo.setEnabled(false);
		} else {
			text_Singin_SignoutTo.setEnabled(true);
			// When unchecked, the field shows the stored preference value, not the default, and
			// falls back to "" if the store returns null.
			String sText = store.getString("pref_ao_signin_signout_to");
			if (sText != null)
				text_Singin_SignoutTo.setText(sText);
			else
				text_Singin_SignoutTo.setText("");
			lbl_SignOutTo.setEnabled(true);
		}
	}

}
