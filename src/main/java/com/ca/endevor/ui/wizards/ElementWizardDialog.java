package com.ca.endevor.ui.wizards;

import com.ca.endevor.ui.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog of the element add. For several elements it has a Cancel All button, whose code
 * IDialogConstants.NO_TO_ALL_ID (21) stops the remaining adds; Cancel (1) skips this element.
 */
public class ElementWizardDialog extends WizardDialog {

	public static final int CANCEL_ALL = IDialogConstants.NO_TO_ALL_ID;

	private final boolean multipleElements;

	public ElementWizardDialog(Shell parentShell, AddElementWizard wizard, boolean multipleElements) {
		super(parentShell, wizard);
		this.multipleElements = multipleElements;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		if (multipleElements) {
			createButton(parent, CANCEL_ALL, Messages.MoveActionOptionsDialog_button_cancelall_text, false);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == CANCEL_ALL) {
			setReturnCode(CANCEL_ALL);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
