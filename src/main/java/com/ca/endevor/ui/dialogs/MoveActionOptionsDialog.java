/*
 * Builds the move options under the base dialog's CCID/comment part as two groups, general move
 * switches and signout handling, using the base helpers for check boxes and labelled text. The
 * signout-to field can be edited only while Retain signout is unticked, both when the dialog opens
 * and after each click. applyOptions copies all six values back into the same MoveActionOptions
 * object and always accepts.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.ui.Messages;

import java.util.Locale;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Options dialog for a move action: the general move options and the signout handling, as on
 * the Move tab of the action options preferences.
 */
public class MoveActionOptionsDialog extends ActionOptionsDialog {

	/**
	 * The same object as the base's options field, kept with its concrete type for the move-only
	 * setters.
	 */
	private final MoveActionOptions moveOptions;
	private Button btn_Sync;
	private Button btn_MoveWithHistory;
	private Button btn_DelFromElem;
	private Button btn_AckElemJump;
	private Button btn_RetainSignout;
	private Text text_SignoutTo;

	public MoveActionOptionsDialog(Shell parentShell, MoveActionOptions options, boolean multipleElements,
			String contextPackage) {
		super(parentShell, options, multipleElements, contextPackage, Messages.MoveActionOptionsDialog_DialogCaption,
				"pref_ao_move_always_open_ao_dialog", Messages.Pref_ActOpt_btn_AlwaysOpenAODialog); //$NON-NLS-1$
		this.moveOptions = options;
	}

	@Override
	protected void createOptionsArea(Composite parent) {
		// With two columns, createCheck makes each check box span the whole row, and createText
		// puts its label and field side by side.
		Group general = createGroup(parent, Messages.Pref_ActOpt_GenOpt, 2);
		btn_Sync = createCheck(general, Messages.Pref_ActOpt_btn_Sync, Messages.Pref_ActOpt_btn_Sync_toolTipText,
				moveOptions.isSync());
		btn_MoveWithHistory = createCheck(general, Messages.Pref_ActOpt_btn_MoveWithHistory,
				Messages.Pref_ActOpt_btn_MoveWithHistory_toolTipText, moveOptions.isMoveWithHistory());
		btn_DelFromElem = createCheck(general, Messages.Pref_ActOpt_btn_DelFromElem,
				Messages.Pref_ActOpt_btn_DelFromElem_toolTipText, moveOptions.isDeleteFromElement());
		btn_AckElemJump = createCheck(general, Messages.Pref_ActOpt_btn_AckElemJump,
				Messages.Pref_ActOpt_btn_AckElemJump_toolTipText, moveOptions.isAckElemJump());

		Group signout = createGroup(parent, Messages.Pref_ActOpt_SingOI, 2);
		btn_RetainSignout = createCheck(signout, Messages.Pref_ActOpt_btn_RetSignout,
				Messages.Pref_ActOpt_btn_RetSignout_toolTipText, moveOptions.isRetainSignout());
		// The signout-to user id is limited to eight characters.
		text_SignoutTo = createText(signout, Messages.Pref_ActOpt_lbl_SignoutTo, Messages.Pref_ActOpt_text_SignoutTo_toolTipText,
				8, moveOptions.getSignoutTo());
		// Retaining the signout leaves no signout-to user to give.
		text_SignoutTo.setEnabled(!btn_RetainSignout.getSelection());
		// Keeps the field's enabled state in step with the check box on every later click.
		btn_RetainSignout.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				text_SignoutTo.setEnabled(!btn_RetainSignout.getSelection());
			}
		});
	}

	@Override
	protected boolean applyOptions() {
		moveOptions.setSync(btn_Sync.getSelection());
		moveOptions.setMoveWithHistory(btn_MoveWithHistory.getSelection());
		moveOptions.setDeleteFromElement(btn_DelFromElem.getSelection());
		moveOptions.setAckElemJump(btn_AckElemJump.getSelection());
		moveOptions.setRetainSignout(btn_RetainSignout.getSelection());
		// Written even when the field is disabled, so a value stays in the options after Retain
		// signout is ticked; " joe " becomes "JOE" under any default locale.
		moveOptions.setSignoutTo(text_SignoutTo.getText().trim().toUpperCase(Locale.ROOT));
		// There is nothing to reject, so only the base CCID/comment check can keep the dialog
		// open.
		return true;
	}
}
