/*
 * Lets the user edit the sign-in options held in a SignIOActionOptions. createOptionsArea builds a
 * group holding the signout-to field and the current-user check, plus an override check outside
 * the group, all seeded from the options or the preference store. toggleCurrentUser keeps the
 * field in step with the check, and applyOptions writes the field text and override flag back to
 * the same options object.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.SignIOActionOptions;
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
 * Options dialog for a sign-in action: the user the element is signed out to afterwards, either
 * typed or the connection's own user, and the signout override. It has no package mode.
 */
public class SigninActionOptionsDialog extends ActionOptionsDialog {

	private final SignIOActionOptions signOptions;
	private Text text_SignoutTo;
	private Button btn_SignOutCurrentUser;
	private Button btn_OverrideSignout;

	public SigninActionOptionsDialog(Shell parentShell, SignIOActionOptions options, boolean multipleElements) {
		super(parentShell, options, multipleElements, null, Messages.SigninActionOptionsDialog_DialogCaption,
				"pref_ao_signin_always_open_ao_dialog", Messages.Pref_ActOpt_Signin_btn_AlwaysOpenAODialog); //$NON-NLS-1$
		this.signOptions = options;
	}

	@Override
	protected void createOptionsArea(Composite parent) {
		Group group = createGroup(parent, Messages.Pref_ActOpt_GenOpt, 2);
		text_SignoutTo = createText(group, Messages.SignIn_ActOptDialog_lbl_SignOutTo,
				Messages.SignIn_ActOptDialog_lbl_SignOutTo_tooltipText, 8, signOptions.getSignoutTo());
		btn_SignOutCurrentUser = createCheck(group, Messages.Singin_ActOptDialog_btn_SignOutToCurrent,
				Messages.Singin_ActOptDialog_btn_SignOutToCurrent_tooltipText,
				store.getBoolean("pref_ao_signit_signout_current")); //$NON-NLS-1$
		// Each tick or untick re-runs the toggle, so the field is locked and filled whenever the
		// check is on.
		btn_SignOutCurrentUser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleCurrentUser();
			}
		});
		// Runs once by hand, because the check's first state comes from the preference and fires
		// no selection event; without it a ticked check would leave the field editable.
		toggleCurrentUser();
		// Placed on the parent rather than the group, so it sits below the general options group.
		btn_OverrideSignout = createCheck(parent, Messages.Sign_ActOptDialog_btn_override_signout_text, null,
				signOptions.isOverrideSignout());
	}

	@Override
	protected boolean applyOptions() {
		// Locale.ROOT keeps the upper-casing free of the default locale, so "user1 " is always
		// stored as "USER1". When the check is on, this is the connection's user name put in the
		// field.
		signOptions.setSignoutTo(text_SignoutTo.getText().trim().toUpperCase(Locale.ROOT));
		signOptions.setOverrideSignout(btn_OverrideSignout.getSelection());
		// No input is rejected, so the dialog always accepts.
		return true;
	}

	/**
	 * With the current user ticked the field shows that user and cannot be edited.
	 */
	private void toggleCurrentUser() {
		boolean current = btn_SignOutCurrentUser.getSelection();
		text_SignoutTo.setEnabled(!current);
		// With no element or no project, the field is only enabled or disabled and keeps its text.
		if (current && element != null && element.getProject() != null) {
			String user = element.getProject().getConnectionObject().getUserName();
			// A null user name shows as an empty field.
			text_SignoutTo.setText(user == null ? "" : user); //$NON-NLS-1$
		}
	}
}
