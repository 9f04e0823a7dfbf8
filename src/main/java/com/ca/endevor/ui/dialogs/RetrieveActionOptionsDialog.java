/*
 * Builds the retrieve target and options under the base dialog's CCID/comment part. Two radios
 * pick a data set or a USS path, each followed by its own field, and only the chosen field can be
 * edited. applyOptions refuses an empty target by marking its field red and focusing it, which
 * keeps the dialog open. Otherwise it stores the chosen target, clears the other and copies the
 * check boxes back. The base is given no package, no always-open preference and no
 * multiple-element flag, so it shows only OK and Cancel; the real multiple flag is kept here for
 * the override-for-all setting.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Options dialog for a retrieve to the mainframe: the target data set or USS path, and how the
 * retrieve treats an existing member, the signout and the map. It has no package mode and no
 * Cancel All, because Cancel already stops the whole retrieve.
 */
public class RetrieveActionOptionsDialog extends ActionOptionsDialog {

	/**
	 * The same object as the base's options field, kept with its concrete type for the
	 * retrieve-only setters.
	 */
	private final RetrieveActionOptions retOptions;
	/**
	 * Kept here rather than passed to the base, so the base never adds Cancel All.
	 */
	private final boolean multiple;
	private Button btn_Dsn;
	private Text text_Dsn;
	private Button btn_UssPath;
	private Text text_UssPath;
	private Button btn_ReplaceMember;
	private Button btn_OverrideSignout;
	private Button btn_NoSignout;
	private Button btn_Search;
	private Button btn_TrackRemoteFile;
	/**
	 * Used by applyOptions to mark an empty target field.
	 */
	private final Color color = Display.getDefault().getSystemColor(SWT.COLOR_RED);

	public RetrieveActionOptionsDialog(Shell parentShell, Element element, RetrieveActionOptions options,
			boolean multipleElements) {
		// A null package becomes "" in the base, so there is no Append/Overwrite; the null
		// preference leaves out the always-open check box.
		super(parentShell, options, false, null, Messages.RetrieveActionOptionsDialog_DialogCaption, null, null);
		this.retOptions = options;
		this.multiple = multipleElements;
		// Set before the dialog is built so the title can include the element name.
		setElement(element);
	}

	@Override
	protected void createOptionsArea(Composite parent) {
		Group target = createGroup(parent, Messages.RetrieveActionOptionsDialog_grp_Target, 2);
		// The USS radio starts selected only when a saved path is non-empty; a null or "" path
		// selects the data set.
		boolean uss = retOptions.getUssPath() != null && !retOptions.getUssPath().isEmpty();
		// A plain radio, not createChoice, so it takes one grid column beside its field instead of
		// the whole row.
		btn_Dsn = new Button(target, SWT.RADIO);
		btn_Dsn.setText(Messages.RetrieveActionOptionsDialog_btn_Dsn);
		btn_Dsn.setSelection(!uss);
		// A data set name takes at most 44 characters; the USS path gets 1023.
		text_Dsn = createTargetField(target, 44, retOptions.getDsn(), Messages.RetrieveActionOptionsDialog_btn_Dsn_toolTipText);
		btn_UssPath = new Button(target, SWT.RADIO);
		btn_UssPath.setText(Messages.RetrieveActionOptionsDialog_btn_UssPath);
		btn_UssPath.setSelection(uss);
		text_UssPath = createTargetField(target, 1023, retOptions.getUssPath(),
				Messages.RetrieveActionOptionsDialog_btn_UssPath_toolTipText);
		// Because SWT also notifies a radio that loses selection, this single listener fires for
		// both radios.
		btn_Dsn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleTarget();
			}
		});
		// Sets the initial enabled state from the preset target.
		toggleTarget();
		// createCheck spans both columns of the target group, so the check box sits on its own row
		// below the fields.
		btn_ReplaceMember = createCheck(target, Messages.RetrieveActionOptionsDialog_btn_ReplaceMember,
				Messages.RetrieveActionOptionsDialog_btn_ReplaceMember_toolTipText, retOptions.isReplaceMember());
		btn_TrackRemoteFile = createCheck(target, Messages.RetrieveActionOptionsDialog_btn_TrackRemoteFile,
				Messages.RetrieveActionOptionsDialog_btn_TrackRemoteFile_toolTipText, retOptions.isTrackRemoteFile());

		Group general = createGroup(parent, Messages.Pref_ActOpt_GenOpt, 1);
		btn_Search = createCheck(general, Messages.RetrieveActionOptionsDialog_btn_Search,
				Messages.RetrieveActionOptionsDialog_btn_Search_toolTipText, retOptions.isSearch());
		btn_NoSignout = createCheck(general, Messages.RetrieveActionOptionsDialog_btn_NoSignout,
				Messages.RetrieveActionOptionsDialog_btn_NoSignout_toolTipText, retOptions.isNoSignout());
		btn_OverrideSignout = createCheck(general, Messages.RetrieveActionOptionsDialog_btn_OverrideSignout, null,
				retOptions.isOverrideSignout());
	}

	@Override
	protected boolean applyOptions() {
		// Only the chosen target is checked; whatever is in the other field is ignored.
		Text field = btn_Dsn.getSelection() ? text_Dsn : text_UssPath;
		// Resets the colour first, so a value that was corrected loses its red mark.
		field.setForeground(null);
		// Blank input such as "   " counts as empty.
		if (field.getText().trim().isEmpty()) {
			field.setForeground(color);
			field.setFocus();
			// Returning false makes the base accept() stop before it writes the CCID/comment
			// override or closes the dialog.
			return false;
		}
		// The target not chosen is cleared, so after a data set retrieve the path is "" and the
		// next dialog opens on the data set radio; the path keeps its case, while the data set
		// name is upper-cased.
		retOptions.setDsn(btn_Dsn.getSelection() ? text_Dsn.getText().trim().toUpperCase() : ""); //$NON-NLS-1$
		retOptions.setUssPath(btn_UssPath.getSelection() ? text_UssPath.getText().trim() : ""); //$NON-NLS-1$
		retOptions.setReplaceMember(btn_ReplaceMember.getSelection());
		retOptions.setTrackRemoteFile(btn_TrackRemoteFile.getSelection());
		retOptions.setSearch(btn_Search.getSelection());
		retOptions.setNoSignout(btn_NoSignout.getSelection());
		retOptions.setOverrideSignout(btn_OverrideSignout.getSelection());
		// Only the first retrieve shows this dialog; the later ones take the override from here.
		if (multiple && btn_OverrideSignout.getSelection()) {
			// When the box is unticked, the for-all value is left as it was.
			retOptions.setOverrideSignoutForAll(ActionOption.OveSignType.YES);
		}
		return true;
	}

	/**
	 * Like createText but without a label, since the radio to its left acts as the label.
	 */
	private Text createTargetField(Composite parent, int limit, String value, String toolTip) {
		Text text = new Text(parent, SWT.BORDER);
		text.setTextLimit(limit);
		text.setToolTipText(toolTip);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 300;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Only the field of the chosen target can be edited.
	 */
	private void toggleTarget() {
		text_Dsn.setEnabled(btn_Dsn.getSelection());
		text_UssPath.setEnabled(!btn_Dsn.getSelection());
	}
}
