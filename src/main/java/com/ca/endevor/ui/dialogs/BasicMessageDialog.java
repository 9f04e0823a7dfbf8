package com.ca.endevor.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Yes/No message dialog on the active shell. open() returns 0 for Yes and 1 for No. With
 * withCancel a Cancel button (2) follows. Closing the window or pressing Esc counts as the last
 * button: No, or Cancel when there is one.
 * Must be created on the UI thread.
 */
public class BasicMessageDialog extends MessageDialog {

	/**
	 * @param kind one of the MessageDialog kinds, e.g. MessageDialog.ERROR or QUESTION
	 * @param title the window title
	 * @param message the message text
	 * @param withCancel true to add a Cancel button after Yes and No
	 */
	public BasicMessageDialog(int kind, String title, String message, boolean withCancel) {
		super(Display.getDefault().getActiveShell(), title, null, message, kind,
				withCancel ? new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
						IDialogConstants.CANCEL_LABEL }
						: new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
				0);
	}

	/**
	 * MessageDialog would return -1 here, which callers would read as Yes.
	 */
	@Override
	protected void handleShellCloseEvent() {
		super.handleShellCloseEvent();
		setReturnCode(getButtonLabels().length - 1);
	}
}
