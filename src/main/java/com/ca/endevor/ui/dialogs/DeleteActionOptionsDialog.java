/*
 * Collects delete options in a modal dialog: an optional CCID and comment override and, when a
 * target package name is given, an override-signout choice with Append or Overwrite buttons.
 * createDialogArea builds the widgets and initializeValues seeds them from the ActionOption and
 * the plugin preference store. loadAndValidateForm checks the fields on every edit and again when
 * OK, Append or Overwrite is pressed. Accepted values are written into the same ActionOption
 * object passed in and into preference keys. Callers read the return code and the getters after
 * the dialog closes.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.core.utils.TextUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.ui.Messages;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DeleteActionOptionsDialog extends Dialog {
	public static final int OK = Window.OK;
	/**
	 * Shares Window.OK with OK, so the Append button created with this id is routed by
	 * Dialog.buttonPressed to okPressed and closes with the same return code as OK.
	 */
	public static final int APPEND = Window.OK;
	/**
	 * A custom id outside the JFace OK (0) and CANCEL (1) ids, so super.buttonPressed ignores it
	 * and buttonPressed handles it, closing with return code 10.
	 */
	public static final int OVERWRITE = 10;
	public static final int CANCEL = Window.CANCEL;
	/**
	 * A custom id handled in buttonPressed, closing with return code 6; the button only exists
	 * when multipleElements is true and there is no target package.
	 */
	public static final int CANCEL_ALL = 6;

	// --------------------.Private-Data.-------------------------------------
	private Text ccidField;
	private Text commentField;
	private Button overrideCCIDComButton;
	/**
	 * Rewritten on every loadAndValidateForm run; getCCidOverride reports the value from the last
	 * run.
	 */
	private boolean ccidOverride = false;
	/**
	 * Seeded from options in createDialogArea, replaced by the field text while the override box
	 * is checked, and reset from options by doOverride when it is unchecked.
	 */
	private String ccid = "";
	private String comment = "";
	/**
	 * Never null after construction, because a null argument is replaced by a new
	 * DeleteActionOptions; accepted values are written into this same object.
	 */
	private ActionOption options;
	/**
	 * Foreground for a field whose text fails validation; setting a null foreground restores the
	 * default.
	 */
	private Color color = Display.getDefault().getSystemColor(SWT.COLOR_RED);

	/*
	 * Includes the New option button Always Open After Delete dialog
	 */
	private Button btn_AlwaysOpenAODialog;
	
	private boolean multipleElements = false;

	/*
	 * Target package; when set, the override signout and remember options are
	 * shown
	 */
	private String toPackage = "";

	/**
	 * Created only when toPackage is non-empty and null otherwise, like btn_OverrideSignout below.
	 */
	private Button btn_RememberOption;
	
	private Button btn_OverrideSignout;
	
	/**
	 * The plugin preference store, read for defaults and written with remembered choices.
	 */
	private IPreferenceStore store = null;

	// --------------------.Constructors.-------------------------------------
	public DeleteActionOptionsDialog(Shell parentShell, ActionOption options, boolean multipleElements, String toPackage) {
		super(parentShell);
		this.options = (options == null) ? new DeleteActionOptions() : options;
		this.multipleElements = multipleElements;
		this.toPackage = toPackage;
		// Normalising null to an empty string lets every later check use isEmpty() alone to decide
		// whether the package controls exist.
		if (this.toPackage == null) {
			this.toPackage = "";
		}
		store = UIPlugin.getDefault().getPreferenceStore();

	}

	// --------------------.Button listener.---------------------------------
	@Override
	protected void okPressed() {
		// An invalid form returns without calling super.okPressed, so the dialog stays open with
		// the failing field shown in red.
		boolean valid = loadAndValidateForm();
		if (!valid) {
			return;
		} else {
			if (overrideCCIDComButton.getSelection()) {
				options.setCcid(ccidField.getText());
				options.setComment(commentField.getText());
			}

			// Saved on every accepted OK or Append, whether or not the box was changed.
			boolean bFlag = btn_AlwaysOpenAODialog.getSelection();
			UIPlugin.getDefault().getPreferenceStore().setValue("pref_ao_del_always_open_ao_dialog",
					bFlag);

			// For Override signout option
			if (!this.toPackage.isEmpty()) {
				bFlag = btn_OverrideSignout.getSelection();
				options.setOverrideSignout(bFlag);
				// The signout choice always goes into options, but becomes the stored default only
				// when the remember box is checked.
				if(btn_RememberOption.getSelection()) {
					store.setValue("pref_ao_del_override_signout", bFlag);
				}
			}

			super.okPressed();
		}
	}

	@Override
	final protected void buttonPressed(int buttonId) {
		// Dialog dispatches its own ids first: OK (shared by Append) reaches okPressed and CANCEL
		// reaches cancelPressed, while the custom ids fall through to the checks below.
		super.buttonPressed(buttonId);
		if (buttonId == CANCEL) {
			setReturnCode(CANCEL);
			close();
		}
		if (buttonId == CANCEL_ALL) {
			setReturnCode(CANCEL_ALL);
			close();
		}
		if (buttonId == OVERWRITE) {
			// Repeats the okPressed steps because Dialog does not map OVERWRITE to okPressed.
			boolean valid = loadAndValidateForm();
			if (!valid) {
				return;
			} else {
				if (overrideCCIDComButton.getSelection()) {
					options.setCcid(ccidField.getText());
					options.setComment(commentField.getText());
				}

				boolean bFlag = btn_AlwaysOpenAODialog.getSelection();
				UIPlugin.getDefault().getPreferenceStore()
						.setValue("pref_ao_del_always_open_ao_dialog", bFlag);

				// For Override signout option
				bFlag = btn_OverrideSignout.getSelection();
				// Used without the toPackage test: the Overwrite button exists only when toPackage
				// is non-empty, which is also when the signout and remember buttons are created.
				options.setOverrideSignout(bFlag);
				if(btn_RememberOption.getSelection()) {
					store.setValue("pref_ao_del_override_signout", bFlag);
				}

				setReturnCode(OVERWRITE);
				close();
			}
		}
	}

	@Override
	final protected void cancelPressed() {
		super.cancelPressed();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		final FormLayout rootLayout = new FormLayout();
		composite.setLayout(rootLayout);

		final Group cCIDComGroup = new Group(composite, SWT.NONE);
		cCIDComGroup.setText(Messages.Move_ActOptDialog_grp_CCIDComment);
		cCIDComGroup.setLayout(new FormLayout());
		final FormData cCIDComFD = new FormData();
		cCIDComFD.left = new FormAttachment(0, 5);
		cCIDComFD.right = new FormAttachment(100, -5);
		cCIDComFD.top = new FormAttachment(0, 12);
		cCIDComGroup.setLayoutData(cCIDComFD);

		// OverrideCCidComment
		this.overrideCCIDComButton = new Button(cCIDComGroup, SWT.CHECK);
		overrideCCIDComButton.setToolTipText(Messages.Move_ActOptDialog_btn_OverrideCCIDCom_ToolTip);
		final FormData fd_btn_OverrideCCIDCom = new FormData();
		fd_btn_OverrideCCIDCom.top = new FormAttachment(0, 10);
		fd_btn_OverrideCCIDCom.left = new FormAttachment(0, 12);
		overrideCCIDComButton.setLayoutData(fd_btn_OverrideCCIDCom);
		overrideCCIDComButton.setText(Messages.Move_ActOptDialog_btn_OverrideCCIDCom);
		overrideCCIDComButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				doOverride();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				doOverride();
			}
		});

		// Width of the comment label, used to align both fields
		int comment_pixel_size = convertWidthInCharsToPixels(Messages.Move_ActOptDialog_lbl_Comment.toCharArray().length);

		// CCID
		Label ccidLabel = new Label(cCIDComGroup, SWT.NONE);
		ccidLabel.setToolTipText(Messages.Move_ActOptDialog_lbl_CCID_ToolTip);
		FormData formData = new FormData();
		formData.top = new FormAttachment(overrideCCIDComButton, 10);
		formData.left = new FormAttachment(overrideCCIDComButton, 0, SWT.LEFT);
		ccidLabel.setLayoutData(formData);
		ccidLabel.setText(Messages.Move_ActOptDialog_lbl_CCID);

		// SWT Text.setText rejects null, so options must return a non-null CCID and comment here.
		ccid = options.getCcid();
		ccidField = new Text(cCIDComGroup, SWT.BORDER);
		formData = new FormData();
		// Both fields start comment_pixel_size + 15 pixels from their label's left edge; with a
		// 7-character comment label and a 6-pixel average character width that is 42 + 15 = 57
		// pixels.
		formData.left = new FormAttachment(ccidLabel, comment_pixel_size + 15, SWT.LEFT);
		formData.top = new FormAttachment(ccidLabel, -2, SWT.TOP);
		formData.width = 135;
		ccidField.setLayoutData(formData);
		// Limits typing to 12 characters; the 135-pixel width is only a layout hint.
		ccidField.setTextLimit(12);
		ccidField.setText(ccid);
		// Each edit revalidates so the field turns red or back at once; the returned flag is
		// ignored here.
		ccidField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				loadAndValidateForm();
			}
		});

		// Comment
		Label commentLabel = new Label(cCIDComGroup, SWT.NONE);
		commentLabel.setToolTipText(Messages.Move_ActOptDialog_lbl_Comment_ToolTip);
		formData = new FormData();
		formData.bottom = new FormAttachment(100, -10);
		formData.top = new FormAttachment(ccidLabel, 10);
		formData.left = new FormAttachment(overrideCCIDComButton, 0, SWT.LEFT);
		commentLabel.setLayoutData(formData);
		commentLabel.setText(Messages.Move_ActOptDialog_lbl_Comment);

		comment = options.getComment();
		commentField = new Text(cCIDComGroup, SWT.BORDER);
		formData = new FormData();
		formData.bottom = new FormAttachment(100, -10);
		formData.left = new FormAttachment(commentLabel, comment_pixel_size + 15, SWT.LEFT);
		formData.top = new FormAttachment(commentLabel, -2, SWT.TOP);
		formData.right = new FormAttachment(100, -10);
		formData.width = 350;
		commentField.setLayoutData(formData);
		// Limits the comment to 40 characters.
		commentField.setTextLimit(40);
		commentField.setText(comment);
		commentField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				loadAndValidateForm();
			}
		});
		// Both fields start disabled; only doOverride enables them, when the override box is
		// checked.
		ccidField.setEnabled(false);
		commentField.setEnabled(false);

		cCIDComGroup.setTabList(new Control[] { overrideCCIDComButton, ccidField, commentField });

		// Override Signout for Delete from Package functionality
		if (!this.toPackage.isEmpty()) {
			btn_OverrideSignout = new Button(composite, SWT.CHECK);
			btn_OverrideSignout.setText(Messages.DeleteActionOptionsDialog_btn_override_signout_text);
			final FormData fd_btn_OverrideSignout = new FormData();
			fd_btn_OverrideSignout.top = new FormAttachment(cCIDComGroup, 10);
			fd_btn_OverrideSignout.left = new FormAttachment(cCIDComGroup, 0, SWT.LEFT);
			btn_OverrideSignout.setLayoutData(fd_btn_OverrideSignout);

			btn_RememberOption = new Button(composite, SWT.CHECK);
			btn_RememberOption.setText(Messages.DeleteActionOptionsDialog_btnsetAsDefault_text);
			FormData fd_btn_RememberOption = new FormData();
			// Offsets of 10 and 30 pixels below the group stack the two package checkboxes.
			fd_btn_RememberOption.top = new FormAttachment(cCIDComGroup, 30);
			fd_btn_RememberOption.left = new FormAttachment(cCIDComGroup, 0, SWT.LEFT);
			btn_RememberOption.setLayoutData(fd_btn_RememberOption);
		}

		// Always Open After Delete dialog
		this.btn_AlwaysOpenAODialog = new Button(composite, SWT.CHECK);
		btn_AlwaysOpenAODialog.setText(Messages.DeleteActionOptionsDialog_btnAlwaysOpen);
		// This default is replaced by the stored preference in initializeValues.
		btn_AlwaysOpenAODialog.setSelection(true);
		final FormData fd_btn_AlwaysOpenAODialog = new FormData();
		if (!this.toPackage.isEmpty()) {
			// Placed 50 pixels down to clear the two package checkboxes, or 10 pixels when they
			// are absent.
			fd_btn_AlwaysOpenAODialog.top = new FormAttachment(cCIDComGroup, 50);
		} else {
			fd_btn_AlwaysOpenAODialog.top = new FormAttachment(cCIDComGroup, 10);
		}
		fd_btn_AlwaysOpenAODialog.left = new FormAttachment(cCIDComGroup, 0, SWT.LEFT);
		btn_AlwaysOpenAODialog.setLayoutData(fd_btn_AlwaysOpenAODialog);
		if (!this.toPackage.isEmpty()) {
			// In the package case the box is shown but disabled, yet its selection is still saved
			// on OK or Overwrite.
			btn_AlwaysOpenAODialog.setEnabled(false);
		}
		// Must run after every button exists, since it sets their selections.
		initializeValues();

		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (!this.toPackage.isEmpty()) {
			// Append is created with the OK id, so pressing it follows the okPressed path.
			final Button btnAppend = createButton(parent, APPEND, Messages.ActionOptionsDialog_btnAppend_label, false);
			btnAppend.setText(Messages.ActionOptionsDialog_btnAppend_text);
			btnAppend.setSelection(true);
			btnAppend.setFocus();
			btnAppend.setToolTipText(Messages.ActionOptionsDialog_btnAppend_toolTipText);
			final Button btnOverwrite = createButton(parent, OVERWRITE,
					Messages.ActionOptionsDialog_btnOverwrite_label, false);
			btnOverwrite.setText(Messages.ActionOptionsDialog_btnOverwrite_text);
			btnOverwrite.setToolTipText(Messages.ActionOptionsDialog_btnOverwrite_toolTipText);
		} else {
			final Button btnok = createButton(parent, OK, IDialogConstants.OK_LABEL, false);
			btnok.setText(Messages.MoveActionOptionsDialog_btnok_text);
			btnok.setSelection(true);
			btnok.setFocus();
		}
		final Button button = createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		button.setText(Messages.MoveActionOptionsDialog_button_text);
		// Cancel All is offered only for several elements outside the package case, so the package
		// dialog has just Append, Overwrite and Cancel.
		if (multipleElements && this.toPackage.isEmpty()) {
			createButton(parent, CANCEL_ALL, Messages.MoveActionOptionsDialog_button_cancelall_text, false);
		}
	}


	/**
	 * Unchecking discards edits: both fields revert to the options values and ccid and comment
	 * follow, so getCCid and getComment then return the original values.
	 */
	protected final void doOverride() {
		boolean enabled = overrideCCIDComButton.getSelection();
		ccidField.setEnabled(enabled);
		commentField.setEnabled(enabled);
		if (!enabled) {
			ccid = options.getCcid();
			comment = options.getComment();
			ccidField.setText(ccid);
			commentField.setText(comment);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String dialogCaption = Messages.DeleteActionOptionsDialog_DialogCaption;
		// JFace calls this before createDialogArea; toPackage is already non-null from the
		// constructor, so the package caption and name are appended only for a real package.
		if (!this.toPackage.isEmpty()) {
			dialogCaption += Messages.ActionOptionsDialog_captionToPackage + this.toPackage;
		}
		newShell.setText(dialogCaption);
	}

	/**
	 * Creates a left-aligned label with the given text under parent.
	 */
	protected final Label createLabel(Composite parent, String sText) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(sText);
		return label;
	}

	// ----------------.Text validation.------------------------------------
	private boolean loadAndValidateForm() {
		// Preferences are reread on every call, so a change to them applies on the next edit.
		final IPreferenceStore localStore = UIPlugin.getDefault().getPreferenceStore();
		final boolean isDescRequired = localStore
				.getBoolean("pref_always_show_ci_desc_label");
		final boolean isCCIDRequired = localStore.getBoolean("pref_require_ccid");

		ccidOverride = overrideCCIDComButton.getSelection();
		if (ccidOverride) {
			// ccid and comment are stored before validation, so getCCid and getComment may return
			// text that failed.
			ccid = ccidField.getText();
			comment = commentField.getText();
			ccidField.setForeground(null);
			// TextUtils returning an empty string means the text passed, and any other string
			// counts as failure. The check stops at the first failure, so the comment field is not
			// recolored while the CCID is invalid.
			if (!TextUtils.validateCCID(ccidField.getText(), isCCIDRequired, true).isEmpty()) {
				ccidField.setForeground(color);
				return false;
			}
			commentField.setForeground(null);
			if (!TextUtils.validateComment(commentField.getText(), isDescRequired, true).isEmpty()) {
				commentField.setForeground(color);
				return false;
			}
		}
		// With the override box unchecked the field texts are not checked at all and the form
		// always counts as valid.
		return true;
	}

	private void initializeValues() {
		boolean bFlag;
		bFlag = options.isOverrideSignout();

		// btn_OverrideSignout exists only in the package case, so its selection is set only then.
		if (!this.toPackage.isEmpty()) {
			btn_OverrideSignout.setSelection(bFlag);
		}
		
		bFlag = store.getBoolean("pref_ao_del_always_open_ao_dialog");
		btn_AlwaysOpenAODialog.setSelection(bFlag);
	}

	/**
	 * The dialog's widgets are disposed on close, so callers read these cached values instead of
	 * the fields.
	 */
	public final boolean getCCidOverride() {
		return ccidOverride;
	}

	public final String getCCid() {
		return ccid;
	}

	public final String getComment() {
		return comment;
	}

}
