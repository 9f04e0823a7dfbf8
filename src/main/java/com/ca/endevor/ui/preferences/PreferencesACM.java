/*
 * Edits one boolean preference, "pref_acm_set_focus", through a single checkbox inside a group.
 * createContents builds the group and checkbox, then calls initializeValues to show the stored
 * flag. performApply, also called by performOk, writes the checkbox state back to the UI plugin's
 * preference store. performDefaults only sets the checkbox to the store default, leaving the write
 * to apply or OK.
 */
package com.ca.endevor.ui.preferences;

import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * PreferencesACM
 *		Adds the options for ACM related preferences.
 */
public class PreferencesACM extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Set in createContents and read by initializeValues, performApply and performDefaults, so
	 * those must not run before the page contents are built.
	 */
	private Button bFocusOnACMView;
	
	/**
	 * Content inside panel for ACM options
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout fl_composite = new FormLayout();
		composite.setLayout(fl_composite);

		Group grpGeneral = new Group(composite, SWT.NONE);
		grpGeneral.setText(Messages.PreferencesACM_GeneralGroup);
		FormLayout fl_grpMFA = new FormLayout();
		grpGeneral.setLayout(fl_grpMFA);
		FormData fd_grpGeneral = new FormData();
		fd_grpGeneral.right = new FormAttachment(100, -5);
		fd_grpGeneral.top = new FormAttachment(0, 5);
		fd_grpGeneral.left = new FormAttachment(0, 5);
		grpGeneral.setLayoutData(fd_grpGeneral);

		bFocusOnACMView = new Button(grpGeneral, SWT.CHECK | SWT.LEFT);
		bFocusOnACMView.setText(Messages.PreferencesACM_FocusOnViewTitle);
		bFocusOnACMView.setToolTipText(Messages.PreferencesACM_FocusOnViewTooltip);
		FormData fd_bSetFocus = new FormData();
		fd_bSetFocus.top = new FormAttachment(0, 10);
		fd_bSetFocus.left = new FormAttachment(0, 12);
		// Attaching the bottom to the group's bottom makes the group's height wrap the checkbox.
		fd_bSetFocus.bottom = new FormAttachment(100, -10);
		bFocusOnACMView.setLayoutData(fd_bSetFocus);
				
		// Called last so the checkbox already exists when its selection is set.
		initializeValues();
		return composite;
	}

    private void initializeValues() {
        IPreferenceStore store = doGetPreferenceStore();
        boolean bFlag = store.getBoolean("pref_acm_set_focus");
        bFocusOnACMView.setSelection(bFlag);
    }

	@Override
	public void init(IWorkbench workbench) {
		// Nothing here

	}

	@Override
	protected void performApply() {
		IPreferenceStore store = doGetPreferenceStore();
		// Written on every apply, whether or not the state changed.
		store.setValue("pref_acm_set_focus", bFocusOnACMView.getSelection());
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		IPreferenceStore store = doGetPreferenceStore();
		// The default is only shown; it reaches the store on apply or OK.
		bFocusOnACMView.setSelection(store.getDefaultBoolean("pref_acm_set_focus"));
	}

	@Override
	public boolean performOk() {
		performApply();
		// Always true, so the dialog closes once the value is stored.
		return true;
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return UIPlugin.getDefault().getPreferenceStore();
	}
}
