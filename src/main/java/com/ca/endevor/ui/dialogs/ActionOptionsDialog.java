package com.ca.endevor.ui.dialogs;

import com.ca.endevor.core.utils.TextUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.Messages;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Common part of the action options dialogs, after DeleteActionOptionsDialog: the action's own
 * options on top, then the CCID/comment override group and the always-open check box. With a
 * target package the buttons are Append and Overwrite, otherwise OK, Cancel and, for several
 * elements, Cancel All. The options are edited in place; the caller reads the return code: OK or
 * APPEND, OVERWRITE, CANCEL or CANCEL_ALL.
 */
abstract class ActionOptionsDialog extends Dialog {
	public static final int OK = Window.OK;
	public static final int APPEND = Window.OK;
	public static final int OVERWRITE = 10;
	public static final int CANCEL = Window.CANCEL;
	public static final int CANCEL_ALL = 6;

	protected final ActionOption options;
	protected final boolean multipleElements;
	/** Target package; "" when the action runs directly. */
	protected final String toPackage;
	protected final IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
	protected Element element;

	private final String caption;
	/** Preference of the always-open check box; null shows no check box. */
	private final String alwaysOpenPref;
	private final String alwaysOpenText;
	private Button overrideCCIDComButton;
	private Text ccidField;
	private Text commentField;
	private Button btn_AlwaysOpenAODialog;
	/** Red foreground marks a value that failed validation. */
	private final Color color = Display.getDefault().getSystemColor(SWT.COLOR_RED);

	ActionOptionsDialog(Shell parentShell, ActionOption options, boolean multipleElements, String toPackage,
			String caption, String alwaysOpenPref, String alwaysOpenText) {
		super(parentShell);
		this.options = options;
		this.multipleElements = multipleElements;
		this.toPackage = (toPackage == null) ? "" : toPackage; //$NON-NLS-1$
		this.caption = caption;
		this.alwaysOpenPref = alwaysOpenPref;
		this.alwaysOpenText = alwaysOpenText;
	}

	/**
	 * Sets the element the options are for; its name is shown in the title.
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	/**
	 * Creates the controls of the action's own options.
	 */
	protected abstract void createOptionsArea(Composite parent);

	/**
	 * Copies the action's own options from the controls into the options object.
	 *
	 * @return false to keep the dialog open because a value is not valid
	 */
	protected abstract boolean applyOptions();

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String text = caption;
		if (element != null) {
			text += " - " + element.getFullName(); //$NON-NLS-1$
		}
		if (!toPackage.isEmpty()) {
			text += Messages.ActionOptionsDialog_captionToPackage + toPackage;
		}
		newShell.setText(text);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createOptionsArea(composite);

		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.Move_ActOptDialog_grp_CCIDComment);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		overrideCCIDComButton = createCheck(group, Messages.Move_ActOptDialog_btn_OverrideCCIDCom,
				Messages.Move_ActOptDialog_btn_OverrideCCIDCom_ToolTip, false);
		overrideCCIDComButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doOverride();
			}
		});
		ccidField = createText(group, Messages.Move_ActOptDialog_lbl_CCID, Messages.Move_ActOptDialog_lbl_CCID_ToolTip, 12,
				options.getCcid());
		commentField = createText(group, Messages.Move_ActOptDialog_lbl_Comment,
				Messages.Move_ActOptDialog_lbl_Comment_ToolTip, 40, options.getComment());
		((GridData) commentField.getLayoutData()).widthHint = 350;
		ModifyListener validator = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateCcidComment();
			}
		};
		ccidField.addModifyListener(validator);
		commentField.addModifyListener(validator);
		ccidField.setEnabled(false);
		commentField.setEnabled(false);

		if (alwaysOpenPref != null) {
			btn_AlwaysOpenAODialog = createCheck(composite, alwaysOpenText, null, store.getBoolean(alwaysOpenPref));
			// Like the delete dialog, a package target keeps the preference as it is.
			btn_AlwaysOpenAODialog.setEnabled(toPackage.isEmpty());
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (!toPackage.isEmpty()) {
			Button btnAppend = createButton(parent, APPEND, Messages.ActionOptionsDialog_btnAppend_label, true);
			btnAppend.setText(Messages.ActionOptionsDialog_btnAppend_text);
			btnAppend.setToolTipText(Messages.ActionOptionsDialog_btnAppend_toolTipText);
			Button btnOverwrite = createButton(parent, OVERWRITE, Messages.ActionOptionsDialog_btnOverwrite_label, false);
			btnOverwrite.setText(Messages.ActionOptionsDialog_btnOverwrite_text);
			btnOverwrite.setToolTipText(Messages.ActionOptionsDialog_btnOverwrite_toolTipText);
		} else {
			Button btnok = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
			btnok.setText(Messages.MoveActionOptionsDialog_btnok_text);
		}
		Button button = createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		button.setText(Messages.MoveActionOptionsDialog_button_text);
		if (multipleElements && toPackage.isEmpty()) {
			createButton(parent, CANCEL_ALL, Messages.MoveActionOptionsDialog_button_cancelall_text, false);
		}
	}

	@Override
	protected void okPressed() {
		if (accept()) {
			super.okPressed();
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == CANCEL_ALL) {
			setReturnCode(CANCEL_ALL);
			close();
		} else if (buttonId == OVERWRITE) {
			if (accept()) {
				setReturnCode(OVERWRITE);
				close();
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Validates the form and, when valid, writes the options and the always-open preference.
	 */
	private boolean accept() {
		if (!validateCcidComment() || !applyOptions()) {
			return false;
		}
		if (overrideCCIDComButton.getSelection()) {
			options.setCcid(ccidField.getText());
			options.setComment(commentField.getText());
		}
		if (btn_AlwaysOpenAODialog != null) {
			store.setValue(alwaysOpenPref, btn_AlwaysOpenAODialog.getSelection());
		}
		return true;
	}

	/**
	 * Unticking the override restores the options' CCID and comment.
	 */
	private void doOverride() {
		boolean enabled = overrideCCIDComButton.getSelection();
		ccidField.setEnabled(enabled);
		commentField.setEnabled(enabled);
		if (!enabled) {
			ccidField.setText(options.getCcid());
			commentField.setText(options.getComment());
		}
	}

	private boolean validateCcidComment() {
		if (!overrideCCIDComButton.getSelection()) {
			return true;
		}
		ccidField.setForeground(null);
		commentField.setForeground(null);
		if (!TextUtils.validateCCID(ccidField.getText(), store.getBoolean("pref_require_ccid"), true).isEmpty()) { //$NON-NLS-1$
			ccidField.setForeground(color);
			return false;
		}
		if (!TextUtils.validateComment(commentField.getText(), store.getBoolean("pref_always_show_ci_desc_label"), true) //$NON-NLS-1$
				.isEmpty()) {
			commentField.setForeground(color);
			return false;
		}
		return true;
	}

	/**
	 * Adds a check box that fills one grid row of its parent.
	 */
	protected final Button createCheck(Composite parent, String text, String toolTip, boolean selected) {
		return createChoice(parent, SWT.CHECK, text, toolTip, selected);
	}

	/**
	 * Adds a check box or radio button that fills one grid row of its parent.
	 */
	protected final Button createChoice(Composite parent, int style, String text, String toolTip, boolean selected) {
		Button button = new Button(parent, style);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.setSelection(selected);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		if (parent.getLayout() instanceof GridLayout) {
			data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		}
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Adds a label and a text field in two grid columns of its parent.
	 */
	protected final Text createText(Composite parent, String label, String toolTip, int limit, String value) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		lbl.setToolTipText(toolTip);
		Text text = new Text(parent, SWT.BORDER);
		text.setToolTipText(toolTip);
		text.setTextLimit(limit);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 135;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Adds a titled group with a grid of the given number of columns.
	 */
	protected final Group createGroup(Composite parent, String text, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return group;
	}
}
