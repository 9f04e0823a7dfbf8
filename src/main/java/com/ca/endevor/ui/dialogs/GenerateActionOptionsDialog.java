/*
 * Builds the generate options under the common CCID/comment part of the base dialog: location
 * radios, nested source radios, a processor group combo listed from the project's connection, and
 * a signout override check box. applyOptions copies every control back into the same
 * GenerateActionOptions object and never refuses, so only the base CCID/comment check can keep the
 * dialog open. setElement(element, project) has to come before the dialog is built, because the
 * title and the combo list are filled while the dialog is being built.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Options dialog for a generate action: where to generate, the source handling of a generate in
 * the project, the signout override and the processor group.
 */
public class GenerateActionOptionsDialog extends ActionOptionsDialog {

	/**
	 * The same object as the base's options field, kept with its concrete type for the
	 * generate-only getters and setters.
	 */
	private final GenerateActionOptions genOptions;
	/**
	 * Supplies the connection that lists processor groups; when it is null the combo gets no
	 * entries.
	 */
	private Project project;
	private Button btn_GenerateInPlace;
	private Button btn_ProjectGenerate;
	private Button btn_NoSource;
	private Button btn_Copyback;
	private Button btn_OverrideSignout;
	private Combo procGroupCombo;

	public GenerateActionOptionsDialog(Shell parentShell, GenerateActionOptions options, boolean multipleElements,
			String contextPackage) {
		super(parentShell, options, multipleElements, contextPackage, Messages.GenerateActionOptionsDialog_DialogCaption,
				"pref_ao_gen_always_open_ao_dialog", Messages.Pref_ActOpt_Generate_btn_AlwaysOpenAODialog); //$NON-NLS-1$
		this.genOptions = options;
	}

	/**
	 * Sets the element and its project; the element's processor groups fill the combo.
	 */
	public void setElement(Element element, Project project) {
		// This goes through the base method so configureShell can add the element name to the
		// title.
		setElement(element);
		this.project = project;
	}

	@Override
	protected void createOptionsArea(Composite parent) {
		Group group = createGroup(parent, Messages.Pref_ActOpt_GenOpt, 1);
		btn_GenerateInPlace = createChoice(group, SWT.RADIO, Messages.Gen_ActOptDialog_btn_GenerateInPlace,
				Messages.Gen_ActOptDialog_btn_GenerateInPlace_tooltipText, genOptions.isGenerateInPlace());
		btn_ProjectGenerate = createChoice(group, SWT.RADIO, Messages.Gen_ActOptDialog_btn_ProjectGenerate,
				Messages.Gen_ActOptDialog_btn_ProjectGenerate_tooltipText, !genOptions.isGenerateInPlace());
		// Own parent, so these radios do not clear the location radios.
		Composite sourceOptions = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		// Indents the source radios so they read as sub-options of the project generate.
		layout.marginLeft = 20;
		sourceOptions.setLayout(layout);
		btn_NoSource = createChoice(sourceOptions, SWT.RADIO, Messages.Gen_ActOptDialog_btn_NoSource,
				Messages.Gen_ActOptDialog_btn_NoSource_tooltipText, genOptions.isGenerateNoSource());
		btn_Copyback = createChoice(sourceOptions, SWT.RADIO, Messages.Gen_ActOptDialog_btn_Copyback,
				Messages.Gen_ActOptDialog_btn_Copyback_tooltipText, !genOptions.isGenerateNoSource());
		// SWT sends a selection event to a radio both when it gains and when it loses selection,
		// so this one listener also fires when Generate in place is picked.
		btn_ProjectGenerate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleSourceOptions();
			}
		});
		// Sets the initial enabled state from the preset options, before any click.
		toggleSourceOptions();

		Composite procGroup = new Composite(parent, SWT.NONE);
		procGroup.setLayout(new GridLayout(2, false));
		Label label = new Label(procGroup, SWT.NONE);
		label.setText(Messages.GenerateActionOptionsDialog_lbl_ProcGroup);
		label.setToolTipText(Messages.GenerateActionOptionsDialog_lbl_ProcGroup_toolTipText);
		procGroupCombo = new Combo(procGroup, SWT.BORDER | SWT.DROP_DOWN);
		// Processor group names are at most eight characters.
		procGroupCombo.setTextLimit(8);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 120;
		procGroupCombo.setLayoutData(data);
		Connection conn = (project != null) ? project.getConnectionObject() : null;
		// Without an element or a connection the list stays empty, but the combo is not read-only,
		// so a name can still be typed.
		if (element != null && conn != null) {
			// Preloaded by PreloadTypeAndPGrp before the generate starts.
			for (ProcessorGroup pg : conn.loadAndGetProcessorGroups(element.getTypeName(),
					element.getEnvironment().getName(), element.getStage().getName(), element.getSystem().getName())) {
				procGroupCombo.add(pg.getName());
			}
		}
		// Set after the list is filled; the value does not have to be one of the listed names.
		procGroupCombo.setText(genOptions.getProcGroup() == null ? "" : genOptions.getProcGroup()); //$NON-NLS-1$

		btn_OverrideSignout = createCheck(parent, Messages.GenerateActionOptionsDialog_btn_override_signout_text, null,
				genOptions.isOverrideSignout());
	}

	@Override
	protected boolean applyOptions() {
		genOptions.setGenerateInPlace(btn_GenerateInPlace.getSelection());
		genOptions.setGenerateNoSource(btn_NoSource.getSelection());
		genOptions.setOverrideSignout(btn_OverrideSignout.getSelection());
		// Trimmed and upper-cased, so " pg1 " is stored as "PG1"; an empty combo stores an empty
		// string.
		genOptions.setProcGroup(procGroupCombo.getText().trim().toUpperCase());
		return true;
	}

	/**
	 * The source radios apply only to a generate in the project.
	 */
	private void toggleSourceOptions() {
		// Disabled radios keep their selection, so applyOptions still writes the no-source choice
		// for an in-place generate.
		btn_NoSource.setEnabled(btn_ProjectGenerate.getSelection());
		btn_Copyback.setEnabled(btn_ProjectGenerate.getSelection());
	}
}
