/*
 * Collects a user id and a password or MFA token for one connection. createDialogArea builds the
 * two fields, prefills the user id from the connection and attaches one modify listener to both
 * that runs validate on every change. createButtonsForButtonBar runs validate once, so OK starts
 * disabled while a field is empty. okPressed writes both values into the same connection before
 * the dialog closes.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.ui.Messages;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import java.util.Locale;

/**
 * Asks for the user id and password (or MFA token) of a connection. On OK both are stored in the
 * connection, the user id upper-cased. The caller decides by the connection's credentials, not
 * by the return code.
 */
public class CredentialsDialog extends TitleAreaDialog {

	/**
	 * Read for the title, the MFA flag and the prefilled user id, and written to by okPressed.
	 */
	private final Connection conn;
	private Text userField;
	private Text passwordField;

	public CredentialsDialog(Shell parentShell, Connection conn) {
		super(parentShell);
		this.conn = conn;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.CredentialsDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.bind(Messages.CredentialsDialog_header, conn.getConnectionName()));
		setMessage(conn.isMfaEnabled() ? Messages.CredentialsDialog_message_mfa : Messages.CredentialsDialog_message);
		setTitleImage(UIPlugin.getDefault().getImage("large/credentials.png")); //$NON-NLS-1$

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(composite, SWT.NONE).setText(Messages.CredentialsDialog_lbl_user);
		userField = new Text(composite, SWT.BORDER);
		userField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The text is set before the listener is attached, so no validation runs here; the first
		// check comes from createButtonsForButtonBar.
		userField.setText(conn.getUserName() == null ? "" : conn.getUserName()); //$NON-NLS-1$

		// MFA changes only the label; the token goes into the same masked field and is stored as
		// the password.
		new Label(composite, SWT.NONE).setText(conn.isMfaEnabled() ? Messages.CredentialsDialog_lbl_token
				: Messages.CredentialsDialog_lbl_password);
		passwordField = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		passwordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		ModifyListener validator = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		userField.addModifyListener(validator);
		passwordField.addModifyListener(validator);
		// When a user id is already known, focus goes straight to the secret field.
		if (userField.getText().isEmpty()) {
			userField.setFocus();
		} else {
			passwordField.setFocus();
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only after super creates it, so this is the first point where
		// validate can set its state.
		validate();
	}

	@Override
	protected void okPressed() {
		// Trimmed and upper-cased with Locale.ROOT, so " abc " is stored as "ABC" under any
		// default locale; the password is stored exactly as typed.
		conn.setUserName(userField.getText().trim().toUpperCase(Locale.ROOT));
		conn.setUserPassword(passwordField.getText());
		super.okPressed();
	}

	/**
	 * OK is enabled only when both fields are filled.
	 */
	private void validate() {
		// validate can run before the button bar exists; then there is no button to update. The
		// user id is trimmed for the check but the password is not, so a password of only spaces
		// counts as filled.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(
					!userField.getText().trim().isEmpty() && !passwordField.getText().isEmpty());
		}
	}
}
