/*
 * Edits one integer preference, the heartbeat maximum time under key
 * "pref_connection_mfa_heartbeat_max_time", through a spinner bounded to 1..300. createContents
 * builds a group holding a label and the spinner. It hooks validateFields to every text change,
 * then calls initializeValues to load the stored value into both the spinner and savedMaxTime.
 * performApply, also reached through performOk, writes the spinner value. Only when that value
 * differs from savedMaxTime does it record the value and ask RepositoryController to resuscitate
 * connections. performDefaults shows the store default in the spinner without writing it.
 */
package com.ca.endevor.ui.preferences;

import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Class for showing Multi-Factor Authentication connection preferences
 * 
 */
public class CAPreferencesConnection extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Three characters are enough for the largest allowed value, 300, but still let the user type
	 * up to 999, which validateFields then clamps.
	 */
	private static final int MAX_TIME_TEXT_LIMIT = 3;
	private static final int MAX_TIME_MAX_VALUE = 300;
	private static final int MAX_TIME_MIN_VALUE = 1;
	/**
	 * Created in createContents; initializeValues, validateFields and the perform methods all read
	 * it, so none of them may run before the page contents exist.
	 */
	private Spinner spinnerMaxTime;
	private int savedMaxTime;


	/**
	 * Content inside panel for MFA options
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout fl_composite = new FormLayout();
		composite.setLayout(fl_composite);

		Group grpMFA = new Group(composite, SWT.NONE);
		grpMFA.setText(com.ca.endevor.ui.Messages.Pref_Conn_grp_MFA_Properties);
		FormLayout fl_grpMFA = new FormLayout();
		grpMFA.setLayout(fl_grpMFA);
		FormData fd_grpMFA = new FormData();
		fd_grpMFA.right = new FormAttachment(100, -5);
		fd_grpMFA.top = new FormAttachment(0, 5);
		fd_grpMFA.left = new FormAttachment(0, 5);
		grpMFA.setLayoutData(fd_grpMFA);
		Label lblMaxTime = new Label(grpMFA, SWT.NONE);
		lblMaxTime.setToolTipText(com.ca.endevor.ui.Messages.Pref_Conn_grp_MFA_lbl_MaxTime_toolTipText);
		FormData fd_lblMaxTime = new FormData();
		fd_lblMaxTime.top = new FormAttachment(0, 10);
		fd_lblMaxTime.left = new FormAttachment(0, 12);
		lblMaxTime.setLayoutData(fd_lblMaxTime);
		lblMaxTime.setText(com.ca.endevor.ui.Messages.Pref_Conn_grp_MFA_lbl_MaxTime);

		spinnerMaxTime = new Spinner(grpMFA, SWT.BORDER);
		spinnerMaxTime.setTextLimit(MAX_TIME_TEXT_LIMIT);
		spinnerMaxTime.setMaximum(MAX_TIME_MAX_VALUE);
		spinnerMaxTime.setMinimum(MAX_TIME_MIN_VALUE);
		FormData fd_spinnerMaxTime = new FormData();
		fd_spinnerMaxTime.bottom = new FormAttachment(100, -10);
		// The spinner's top sits 3 pixels above the label's top and its left edge 14 pixels right
		// of the label; its bottom attachment to the group's bottom lets the group's height follow
		// the spinner.
		fd_spinnerMaxTime.top = new FormAttachment(lblMaxTime, -3, SWT.TOP);
		fd_spinnerMaxTime.left = new FormAttachment(lblMaxTime, 14);
		spinnerMaxTime.setLayoutData(fd_spinnerMaxTime); 
        spinnerMaxTime.addModifyListener(new ModifyListener() {
			
			@Override
            public void modifyText(ModifyEvent e){
                // Runs on each edit of the spinner text, so out-of-range typing is corrected
                // before the value can be applied.
                validateFields();
            }
        });
		
		// Must come after the spinner is created, because initializeValues sets its selection.
		initializeValues();
		return composite;
	}

    private void initializeValues() {
        IPreferenceStore store = doGetPreferenceStore();
        // savedMaxTime keeps the last stored value, first read here. performApply compares against it
        // to decide whether connections are resuscitated.
        savedMaxTime = store.getInt("pref_connection_mfa_heartbeat_max_time");
        spinnerMaxTime.setSelection(savedMaxTime);
    }
    
    /**
     * Empty text is replaced by the minimum 1 so the parse below has digits to read, and any typed
     * value above 300 is clamped and reported. For example, typing 450 sets the selection to 300
     * and shows an error whose message is bound with getMaximum(), here 300.
     */
    private void validateFields() {
        if (spinnerMaxTime.getText().length() == 0)
            spinnerMaxTime.setSelection(MAX_TIME_MIN_VALUE);
        
        if (Integer.parseInt(spinnerMaxTime.getText()) > MAX_TIME_MAX_VALUE) {
            spinnerMaxTime.setSelection(MAX_TIME_MAX_VALUE);
            
            // The error box is parented on the currently active shell of the default display.
            MessageBox mb = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR);
            mb.setText(com.ca.endevor.ui.Messages.Pref_Conn_Msgbox_ConnPref);
            mb.setMessage(com.ca.endevor.ui.Messages.bind(com.ca.endevor.ui.Messages.Pref_Conn_Msg_MaxValue,
                    Integer.valueOf(spinnerMaxTime.getMaximum())));
            mb.open();
        }
    }

	@Override
	public void init(IWorkbench workbench) {
		// Nothing here

	}

	@Override
	protected void performApply() {
		IPreferenceStore store = doGetPreferenceStore();
		// The value is stored on every apply, even when unchanged; only the resuscitation below
		// depends on a change.
		store.setValue("pref_connection_mfa_heartbeat_max_time", spinnerMaxTime.getSelection());
	    
	    // The comparison is against the last applied value, or the value loaded when the page
	    // opened.
	    if (spinnerMaxTime.getSelection() != savedMaxTime) {
	        // Updated before resuscitating so a second apply with the same value does not
	        // resuscitate connections again.
	        savedMaxTime = spinnerMaxTime.getSelection();
	        RepositoryController.getInstance().resuscitateConnections();
	    }
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		IPreferenceStore store = doGetPreferenceStore();
		// The default is only shown in the spinner; it reaches the store when the user applies or
		// presses OK.
		spinnerMaxTime.setSelection(store.getDefaultInt("pref_connection_mfa_heartbeat_max_time"));
	}

	@Override
	public boolean performOk() {
		performApply();
		// Returning true lets the dialog close after the value is applied.
		return true;
	}

	protected IPreferenceStore doGetPreferenceStore() {
		// Both reading and writing on this page go through the UI plugin's preference store.
		return UIPlugin.getDefault().getPreferenceStore();
	}
}
