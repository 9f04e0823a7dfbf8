/*
 * Collects on one page the options for adding an existing element or for creating new ones, and
 * hands them back through getOptionList. The mode is told by createList: null in add mode, never
 * null in create mode, since the create constructor turns null into an empty list. The page fills
 * the location from the given options or from the project, lists types from the project's
 * connection, and on finish validates the fields. Add mode writes into the one options object it
 * was given, while create mode builds a fresh options object per item and replaces the list only
 * when every item passed; callers read getProject and getOptionList after the wizard finishes.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.core.utils.WSUtils;
import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.ui.Messages;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard that asks for the add options of an element. It serves two callers: the add of an
 * existing element, which edits the given options in place, and the creation of new elements,
 * which builds one options object per item to create (a tracked remote file, a data set member,
 * a USS file, or a single new element when there is no item).
 */
public class AddElementWizard extends Wizard {

	/** A data set name with a member in parentheses: "USER1.SOURCE(NEWPROG)". */
	private static final Pattern DSN_MEMBER = Pattern.compile("(.+)\\(([A-Za-z$#@][A-Za-z0-9$#@]{0,7})\\)"); //$NON-NLS-1$

	/**
	 * Not final: in create mode with no project given, the page's project combo sets it.
	 */
	private Project project;
	/**
	 * Add mode holds exactly the caller's options object; create mode fills it only in a
	 * successful finish.
	 */
	private final List<AddActionOptions> optionList = new ArrayList<AddActionOptions>();
	/** Items to create; null in add mode. */
	private final List<?> createList;
	private final BaseElement element;
	/**
	 * In create mode true when more than one item is given; applyCommon uses it to answer the
	 * signout question for all elements.
	 */
	private final boolean multipleElements;
	private final AddStyle addStyle;
	private final IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
	private AddElementPage page;

	/**
	 * Add mode: edits the options of the add of an existing element.
	 */
	public AddElementWizard(Project project, AddActionOptions options, BaseElement element, boolean yesToAll,
			boolean multipleElements, AddStyle addStyle) {
		this.project = project;
		this.optionList.add(options);
		this.createList = null;
		this.element = element;
		this.multipleElements = multipleElements;
		this.addStyle = addStyle;
		setWindowTitle(Messages.AddElementWizard_title_add);
	}

	/**
	 * Create mode: builds the options of the elements to create from the given items. The project
	 * may be null; the page then asks for it.
	 */
	public AddElementWizard(Project project, List<?> createList, AddStyle addStyle) {
		this.project = project;
		this.createList = (createList == null) ? new ArrayList<Object>() : createList;
		this.element = null;
		// An empty list counts as one element: finish then creates a single element named from the
		// name field.
		this.multipleElements = this.createList.size() > 1;
		this.addStyle = addStyle;
		setWindowTitle(Messages.AddElementWizard_title_create);
	}

	@Override
	public void addPages() {
		page = new AddElementPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		// page is made by addPages, which the wizard framework calls before the user can finish.
		return page.finish();
	}

	/**
	 * @return the project the elements go to; in create mode the one picked on the page
	 */
	public Project getProject() {
		return project;
	}

	/**
	 * @return one options object per element to add or create
	 */
	public List<AddActionOptions> getOptionList() {
		return optionList;
	}

	private boolean isCreate() {
		return createList != null;
	}

	/**
	 * The single page of the wizard.
	 */
	private class AddElementPage extends WizardPage {
		private Combo projectCombo;
		private Text nameField;
		private Combo typeCombo;
		private Text envField;
		private Text stageField;
		private Text systemField;
		private Text subsystemField;
		private Text localFileField;
		/** The data set member or USS file a new element is created from, when no remote item was given. */
		private Text remoteFileField;
		private Button btn_AddToEndevor;
		private Button btn_RetrieveToLocal;
		private Button btn_GenerateAfterAdd;
		private Button btn_OverrideSignout;
		private Button btn_OverrideCCID;
		private Text ccidField;
		private Text commentField;
		private Button[] truncateButtons;

		AddElementPage() {
			super("addElementPage"); //$NON-NLS-1$
			setTitle(isCreate() ? Messages.AddElementWizard_title_create : Messages.AddElementWizard_title_add);
			setDescription(isCreate() ? Messages.AddElementWizard_desc_create : Messages.AddElementWizard_desc_add);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(3, false));
			// Add mode shows the caller's options; create mode starts from blank fields and
			// preferences.
			AddActionOptions first = isCreate() ? null : optionList.get(0);

			// The combo appears only when no project was given; picking a project refills location
			// and types from it through fillLocation.
			if (isCreate() && project == null) {
				projectCombo = new Combo(createLabel(composite, Messages.AddElementWizard_lbl_Project), SWT.READ_ONLY);
				projectCombo.setItems(ProjectController.getInstance().getProjectList(false));
				projectCombo.setLayoutData(span(2));
				projectCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						project = (Project) ProjectController.getInstance().getProject(projectCombo.getText());
						fillLocation(null);
					}
				});
			}
			// In add mode the field is disabled and only shows the element name from the options.
			nameField = text(composite, Messages.AddElementWizard_lbl_Element, 8, first == null ? "" : first.getElementName()); //$NON-NLS-1$
			// One name field serves only a single element; several keep the names of their items.
			nameField.setEnabled(isCreate() && createList.size() <= 1);
			// A single item proposes its own name, e.g. a directory item named "hello.cbl" gives
			// "HELLO".
			if (isCreate() && createList.size() == 1) {
				nameField.setText(elementNameOf(createList.get(0)));
			}
			typeCombo = new Combo(createLabel(composite, Messages.AddElementWizard_lbl_Type), SWT.BORDER | SWT.DROP_DOWN);
			typeCombo.setLayoutData(span(2));
			typeCombo.setTextLimit(8);
			// The type can be chosen only when creating; in add mode the combo just shows the
			// options' type.
			typeCombo.setEnabled(isCreate());
			envField = text(composite, Messages.AddElementWizard_lbl_Environment, 8, null);
			stageField = text(composite, Messages.AddElementWizard_lbl_Stage, 1, null);
			systemField = text(composite, Messages.AddElementWizard_lbl_System, 8, null);
			subsystemField = text(composite, Messages.AddElementWizard_lbl_Subsystem, 8, null);
			// The add keeps the environment and stage the element is added at.
			envField.setEnabled(isCreate());
			stageField.setEnabled(isCreate());
			// Must come after every location field and the type combo exist, since fillLocation
			// writes into each of them.
			fillLocation(first);

			// Only a local create gets a file field with a browse button; the field takes one
			// column so the button fills the third.
			if (isCreate() && addStyle == AddStyle.CREATE_LOCAL) {
				localFileField = text(composite, Messages.AddElementWizard_lbl_LocalFile, 1024, null);
				((GridData) localFileField.getLayoutData()).horizontalSpan = 1;
				Button browse = new Button(composite, SWT.PUSH);
				browse.setText(Messages.AddElementWizard_btn_Browse);
				browse.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						String path = new FileDialog(getShell(), SWT.OPEN).open();
						if (path != null) {
							localFileField.setText(path);
							if (nameField.getText().isEmpty()) {
								// A chosen file also names the element while the name is still
								// empty, e.g. "payroll.cbl" gives "payroll", which finish
								// upper-cases.
								nameField.setText(baseName(new File(path).getName()));
							}
						}
					}
				});
			}

			// A free remote-file field is offered only for a remote create with no items to take
			// the source from.
			if (isCreate() && addStyle == AddStyle.CREATE_REMOTE && createList.isEmpty()) {
				remoteFileField = text(composite, Messages.AddElementWizard_lbl_RemoteFile, 1024, null);
				remoteFileField.setToolTipText(Messages.AddElementWizard_err_NoRemoteFile);
			}

			if (isCreate()) {
				btn_AddToEndevor = check(composite, Messages.AddElementWizard_btn_AddToEndevor, true);
				// Retrieve to local is offered only when the content comes from a remote place;
				// without the box finish sets it false.
				if (hasRemoteSource() || remoteFileField != null) {
					btn_RetrieveToLocal = check(composite, Messages.AddElementWizard_btn_RetrieveToLocal, true);
				}
			} else {
				// Add mode starts from the plug-in preference for generating after the add.
				btn_GenerateAfterAdd = check(composite, Messages.ADD_ActOptDialog_btn_generate_after_add_text,
						store.getBoolean("pref_ao_add_generate_afterwards")); //$NON-NLS-1$
				btn_GenerateAfterAdd.setToolTipText(Messages.ADD_ActOptDialog_btn_generate_after_add_ToolTip);
				Composite truncate = new Composite(createLabel(composite, Messages.CAPreferencesActionOptions_grpTrimFileBeing_text), SWT.NONE);
				truncate.setLayout(new GridLayout(3, false));
				truncate.setLayoutData(span(2));
				// Codes as in the preferences: 0 only spaces, 1 always, 2 never.
				truncateButtons = new Button[] { radio(truncate, Messages.CAPreferencesActionOptions_btnOnlySpaces_text),
						radio(truncate, Messages.CAPreferencesActionOptions_btnRadioButton_text),
						radio(truncate, Messages.CAPreferencesActionOptions_btnNever_text) };
				// Out-of-range codes select the first button, "only spaces"; e.g. 5 or -1 both
				// select index 0.
				int truncateLines = first.getTruncateLines();
				truncateButtons[(truncateLines >= 0 && truncateLines <= 2) ? truncateLines : 0].setSelection(true);
			}
			// Create mode takes the default from the preferences, add mode from the given options.
			btn_OverrideSignout = check(composite, Messages.ADD_ActOptDialog_btn_override_signout_text,
					first == null ? store.getBoolean("pref_ao_add_override_signout") : first.isOverrideSignout()); //$NON-NLS-1$
			btn_OverrideSignout.setToolTipText(Messages.ADD_ActOptDialog_btn_override_signout_ToolTip);

			// CCID and comment stay disabled until the override box is ticked, and applyCommon
			// copies them only when it is.
			btn_OverrideCCID = check(composite, Messages.Move_ActOptDialog_btn_OverrideCCIDCom, false);
			btn_OverrideCCID.setToolTipText(Messages.Move_ActOptDialog_btn_OverrideCCIDCom_ToolTip);
			ccidField = text(composite, Messages.Move_ActOptDialog_lbl_CCID, 12, first == null ? null : first.getCcid());
			commentField = text(composite, Messages.Move_ActOptDialog_lbl_Comment, 40, first == null ? null : first.getComment());
			ccidField.setEnabled(false);
			commentField.setEnabled(false);
			btn_OverrideCCID.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ccidField.setEnabled(btn_OverrideCCID.getSelection());
					commentField.setEnabled(btn_OverrideCCID.getSelection());
				}
			});
			setControl(composite);
		}

		/**
		 * Fills the location from the options, or in create mode from the project, and loads
		 * the types of a known system.
		 */
		private void fillLocation(AddActionOptions options) {
			if (options != null) {
				// Add mode: the options alone decide location and type.
				envField.setText(nonNull(options.getEnvironment()));
				stageField.setText(nonNull(options.getStage()));
				systemField.setText(nonNull(options.getSystem()));
				subsystemField.setText(nonNull(options.getSubsystem()));
				typeCombo.setText(nonNull(options.getTypeName()));
				return;
			}
			// Create mode with no project yet: the fields stay empty until the combo picks one.
			if (project == null) {
				return;
			}
			envField.setText(nonNull(project.getEnvironmentName()));
			stageField.setText(nonNull(project.getEntryStage()));
			// Wildcard names from the project are blanked, e.g. "FIN*" shows as empty, so the user
			// must enter a concrete name that finish will accept.
			systemField.setText(noWildcard(project.getSystemName()));
			subsystemField.setText(noWildcard(project.getSubsystemName()));
			typeCombo.removeAll();
			Connection conn = project.getConnectionObject();
			// Types are listed only for a system the connection finds in that environment.
			if (conn != null && conn.findSystem(envField.getText(), systemField.getText()) != null) {
				for (Type type : conn.loadAndGetTypes(envField.getText(), stageField.getText(), systemField.getText())) {
					typeCombo.add(type.getName());
				}
			}
			// A tracked remote item proposes its own type; only the first item counts.
			if (createList.size() > 0 && createList.get(0) instanceof RemoteMapperEntry) {
				typeCombo.setText(nonNull(((RemoteMapperEntry) createList.get(0)).getTypeName()));
			}
		}

		/**
		 * Checks the page and writes the options. Returns false to keep the wizard open.
		 */
		boolean finish() {
			// Clears any earlier error so only the current one shows.
			setErrorMessage(null);
			if (project == null) {
				setErrorMessage(Messages.AddElementWizard_err_NoProject);
				return false;
			}
			String sys = systemField.getText().trim().toUpperCase();
			String subsys = subsystemField.getText().trim().toUpperCase();
			// System and subsystem must be concrete in both modes; e.g. "*" or "FIN*" is rejected
			// and the wizard stays open.
			if (sys.isEmpty() || subsys.isEmpty() || sys.contains("*") || subsys.contains("*")) { //$NON-NLS-1$ //$NON-NLS-2$
				setErrorMessage(Messages.AddElementWizard_err_NoLocation);
				return false;
			}
			// Add mode ends here: environment, stage and type stay as the options already had
			// them.
			if (!isCreate()) {
				AddActionOptions options = optionList.get(0);
				applyCommon(options, sys, subsys);
				options.setGenerateAfterAdd(btn_GenerateAfterAdd.getSelection());
				// Radio buttons give at most one selection, and its index is the preference code
				// stored.
				for (int i = 0; i < truncateButtons.length; i++) {
					if (truncateButtons[i].getSelection()) {
						options.setTruncateLines(i);
					}
				}
				return true;
			}

			String env = envField.getText().trim().toUpperCase();
			String stage = stageField.getText().trim();
			Connection conn = project.getConnectionObject();
			Type type = null;
			// The type must resolve through the connection for the entered environment, stage and
			// system; a typed name not in the list still passes if loadAndGetType returns a type
			// for it.
			if (conn != null && conn.findSystem(env, sys) != null && !typeCombo.getText().trim().isEmpty()) {
				type = conn.loadAndGetType(typeCombo.getText().trim().toUpperCase(), env, stage, sys);
			}
			if (type == null) {
				setErrorMessage(Messages.AddElementWizard_err_NoType);
				return false;
			}
			// With no items one pass runs with a null item, so a single element is made from the
			// page fields alone.
			List<Object> items = new ArrayList<Object>(createList);
			if (items.isEmpty()) {
				items.add(null);
			}
			List<AddActionOptions> created = new ArrayList<AddActionOptions>();
			for (Object item : items) {
				// A single pass, from one item or none, takes the edited name field; several items
				// each take their derived name, so one item without a usable name stops the whole
				// finish.
				String name = (items.size() == 1) ? nameField.getText().trim().toUpperCase() : elementNameOf(item);
				if (name.isEmpty()) {
					setErrorMessage(Messages.AddElementWizard_err_NoName);
					return false;
				}
				AddActionOptions options = new AddActionOptions();
				// The field exists only when there were no items, so this check runs exactly once.
				if (remoteFileField != null && !setRemoteSource(options, remoteFileField.getText().trim())) {
					setErrorMessage(Messages.AddElementWizard_err_NoRemoteFile);
					return false;
				}
				// Default CCID and comment come from the project first, so applyCommon's override
				// can replace them afterwards.
				options.updateDefaultCcidComment(project);
				options.setElementName(name);
				options.setType(type);
				options.setEnvironment(env);
				options.setStage(stage);
				applyCommon(options, sys, subsys);
				options.setAddToEndevor(btn_AddToEndevor.getSelection());
				options.setRetrieveToLocal(btn_RetrieveToLocal != null && btn_RetrieveToLocal.getSelection());
				// With a null item and no local file field this leaves the source set from the
				// remote-file field untouched.
				setSource(options, item);
				created.add(options);
			}
			// The list is replaced only after every item passed, so a failed finish leaves it as
			// it was.
			optionList.clear();
			optionList.addAll(created);
			return true;
		}

		private void applyCommon(AddActionOptions options, String sys, String subsys) {
			options.setSystem(sys);
			options.setSubsystem(subsys);
			options.setOverrideSignout(btn_OverrideSignout.getSelection());
			// With several elements the choice also answers the signout question of the others.
			if (multipleElements && btn_OverrideSignout.getSelection()) {
				options.setOverrideSignoutForAll(ActionOption.OveSignType.YES);
			}
			// Without the override the CCID and comment are not touched, so the options keep the
			// values they already had.
			options.setOverrideCCID(btn_OverrideCCID.getSelection());
			if (btn_OverrideCCID.getSelection()) {
				options.setCcid(ccidField.getText().trim());
				options.setComment(commentField.getText().trim());
			}
		}

		/**
		 * Sets where the content of a new element comes from: a data set, a USS file or a local file.
		 */
		private void setSource(AddActionOptions options, Object item) {
			// A tracked entry gives its directory, a directory item is used as it is, and anything
			// else leaves dir null.
			ESEDirectory dir = (item instanceof RemoteMapperEntry) ? ((RemoteMapperEntry) item).getEseDirectory()
					: (item instanceof ESEDirectory) ? (ESEDirectory) item : null;
			if (dir instanceof ESEDsname) {
				ESEDsname dsn = (ESEDsname) dir;
				// A sequential data set has no member, so the member name passed is null.
				options.setFromDSNInfo(dsn.getDsname(), dsn.isSequential() ? null : dsn.getName());
			} else if (dir instanceof ESEUSSPath) {
				options.setFromUSSInfo(((ESEUSSPath) dir).getPath(), dir.getName());
			} else if (localFileField != null && !localFileField.getText().trim().isEmpty()) {
				// A local file is used only when no remote directory was found; e.g.
				// "/home/u/a.cbl" splits into "/home/u" and "a.cbl".
				File file = new File(localFileField.getText().trim());
				options.setFromLocalInfo(file.getParent(), file.getName());
			}
		}

		/**
		 * Sets the source of the new element from what the user entered: a USS file path
		 * ("/u/user1/src/hello.cbl") or a data set member ("USER1.SOURCE(NEWPROG)").
		 *
		 * @return false when it is neither
		 */
		private boolean setRemoteSource(AddActionOptions options, String remote) {
			// e.g. "/u/user1/src/hello.cbl" passes with the file "hello.cbl"; "/u/user1/" ends
			// with a slash and fails the path test.
			int slash = remote.lastIndexOf('/');
			if (remote.startsWith("/") && slash < remote.length() - 1) { //$NON-NLS-1$
				options.setFromUSSInfo(WSUtils.getUpUSSFolder(remote), remote.substring(slash + 1));
				return true;
			}
			// Upper-cased first, so "user1.source(newprog)" matches with data set "USER1.SOURCE"
			// and member "NEWPROG"; the member must be 1 to 8 characters starting with a letter,
			// $, # or @, and the data set part must also pass isDirectoryNameDSN.
			Matcher member = DSN_MEMBER.matcher(remote.toUpperCase());
			if (member.matches() && WSUtils.isDirectoryNameDSN(member.group(1))) {
				options.setFromDSNInfo(member.group(1), member.group(2));
				return true;
			}
			return false;
		}

		/**
		 * True when any item carries a remote source; a list of only other items, or an empty one,
		 * gives false.
		 */
		private boolean hasRemoteSource() {
			for (Object item : createList) {
				if (item instanceof RemoteMapperEntry || item instanceof ESEDsname || item instanceof ESEUSSPath) {
					return true;
				}
			}
			return false;
		}

		private Composite createLabel(Composite parent, String text) {
			new Label(parent, SWT.NONE).setText(text);
			// Returns the parent itself, so the next widget lands in the grid cell after the
			// label.
			return parent;
		}

		private Text text(Composite parent, String label, int limit, String value) {
			Text text = new Text(createLabel(parent, label), SWT.BORDER);
			text.setTextLimit(limit);
			text.setText(nonNull(value));
			// Spans the two cells after the label in the three-column grid.
			text.setLayoutData(span(2));
			return text;
		}

		private Button check(Composite parent, String label, boolean selected) {
			Button button = new Button(parent, SWT.CHECK);
			button.setText(label);
			button.setSelection(selected);
			button.setLayoutData(span(3));
			return button;
		}

		private Button radio(Composite parent, String label) {
			Button button = new Button(parent, SWT.RADIO);
			button.setText(label);
			return button;
		}

		private GridData span(int columns) {
			// Fills horizontally and takes spare width, but keeps its natural height.
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalSpan = columns;
			return data;
		}
	}

	/**
	 * The element name an item suggests: the tracked element, or the member or file name
	 * without extension, upper-cased and cut to 8 characters.
	 */
	private static String elementNameOf(Object item) {
		// Other item kinds give an empty name, which finish reports as missing when several items
		// are created.
		String name = ""; //$NON-NLS-1$
		if (item instanceof RemoteMapperEntry) {
			name = nonNull(((RemoteMapperEntry) item).getElementName());
		} else if (item instanceof ESEDsname && ((ESEDsname) item).isSequential()) {
			String dsn = ((ESEDsname) item).getDsname();
			// Takes the last qualifier, e.g. "USER1.COBOL.HELLO" gives "HELLO".
			name = dsn.substring(dsn.lastIndexOf('.') + 1);
		} else if (item instanceof ESEDirectory) {
			name = baseName(((ESEDirectory) item).getName());
		}
		name = name.toUpperCase();
		// e.g. "longprogram.cbl" becomes "LONGPROGRAM" after baseName and upper-casing, then
		// "LONGPROG".
		return name.length() > 8 ? name.substring(0, 8) : name;
	}

	private static String baseName(String fileName) {
		// Cuts at the first dot, e.g. "a.b.cbl" gives "a"; a leading dot as in ".profile" keeps
		// the whole name.
		int dot = fileName.indexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value; //$NON-NLS-1$
	}

	private static String noWildcard(String value) {
		// Blanks both null and any value containing "*", so only a concrete name reaches the
		// field.
		return (value == null || value.contains("*")) ? "" : value; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
