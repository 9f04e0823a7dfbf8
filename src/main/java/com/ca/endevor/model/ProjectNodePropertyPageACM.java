/*
 * Edits a project's ACM settings through a property page: a data-filter checkbox, medium and high
 * threshold fields, and an impact analysis location combo. createContents first resolves the
 * project through initialize and builds the widgets only when one is found. Any edit to a
 * threshold field re-runs validateFields, which sets the page's valid state. performApply
 * validates, then writes all four values back to the project and saves. performOk applies and, if
 * the values are valid, refreshes the project's tree node.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ProjectNodePropertyPageACM extends AbstractPropertyPage {

    /**
     * Two-column grid that holds every widget; its display also drives the busy indicators in
     * performApply and performOk.
     */
    private Composite m_top = null;
    /**
     * Set by initialize; performOk uses its node name to refresh the project tree.
     */
    private ProjectTreeNode projectNode;
    /**
     * Stays null when no project is resolved, and then no widgets are created.
     */
    private Project project = null;

    private Button btnAcmDataRefresh;
    private Text mediumTresholdField = null;
    private Text highTresholdField = null;
    /**
     * Each item's text is a location's toString, and setData under that same text maps it back to
     * the LocationDescriptor that performApply saves.
     */
    private Combo acmLocation_combo;

    /**
     * Creates the property page.
     * 
     * @param parent the parent of this property page.
     */
    protected Control createContents(Composite parent) {
        // create a composite to populate the property page contents
        m_top = createComposite(parent, 2);
        // obtain the project shown by this page
        initialize();

        // Without a project the page returns an empty composite.
        if (project != null) {
            btnAcmDataRefresh = new Button(m_top, SWT.CHECK);
            btnAcmDataRefresh.setSelection(new Boolean(project.getAcmDataFilter()));
            btnAcmDataRefresh.setText(UIPlugin.bind("ProjectNodePropertyPage.ACMDataRefresh"));
            GridData btnAcmDataRefresh_data = new GridData();
            // Spanning both grid columns gives the checkbox a whole row to itself.
            btnAcmDataRefresh_data.horizontalSpan = 2;
            btnAcmDataRefresh_data.horizontalAlignment = GridData.FILL;
            btnAcmDataRefresh.setLayoutData(btnAcmDataRefresh_data);

            createLabel(m_top, UIPlugin.bind("ProjectNodePropertyPageACM.MediumThreshold"), 1);
            mediumTresholdField = createTextField(m_top, true, project.getAcmMediumThreshold());
            // Six characters at most, so the largest number that can be typed is 999999.
            mediumTresholdField.setTextLimit(6);
            mediumTresholdField.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    // Validating on every keystroke keeps the page's valid state in step with the
                    // field.
                    validateFields();
                }
            });
            createLabel(m_top, UIPlugin.bind("ProjectNodePropertyPageACM.HighThreshold"), 1);
            highTresholdField = createTextField(m_top, true, project.getAcmHighThreshold());
            highTresholdField.setTextLimit(6);
            highTresholdField.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    validateFields();
                }
            });

            createLabel(m_top, UIPlugin.bind("ProjectNodePropertyPageACM.EndevorLocation"), 1);
            acmLocation_combo = new Combo(m_top, SWT.READ_ONLY);
            GridData comboAcmLocation_data = new GridData();
            comboAcmLocation_data.horizontalSpan = 2;

            comboAcmLocation_data.horizontalAlignment = GridData.FILL;
            acmLocation_combo.setLayoutData(comboAcmLocation_data);

            initializeMapCombo();
        }
        return m_top;
    }

    /**
     * If two mapped locations print the same text, both appear in the list, but setData keeps only
     * the later descriptor for that key.
     */
    private void initializeMapCombo() {
        project.getMappedLocations().forEach(location -> {
            String locationKey = location.toString();
            acmLocation_combo.add(locationKey);
            acmLocation_combo.setData(locationKey, location);
        });
        // The combo is read-only, so setText preselects the saved location only when it matches
        // one of the added items.
        if (project.getImpactAnalysisLocation() != null) {
            acmLocation_combo.setText(project.getImpactAnalysisLocation().toString());
        }
    }

    /**
     * Gets the project for this property page.
     */
    private void initialize() {
        IAdaptable element = getElement();

        // The element is either the tree node itself or something that adapts to one.
        if (element instanceof ProjectTreeNode) {
            projectNode = (ProjectTreeNode) element;
        } else {
            Object adapter = element.getAdapter(ProjectTreeNode.class);
            if (adapter instanceof ProjectTreeNode)
                projectNode = (ProjectTreeNode) adapter;

        }
        project = projectNode.getProject();
    }

    /**
     * The thresholds reset to medium 5 and high 20, which pass validation because 5 < 20. The
     * location resets to the project's end of map, and the checkbox goes back to the project's
     * stored value.
     */
    protected void performDefaults() {
        // Populate the threshold fields with their default values

        mediumTresholdField.setText(Integer.toString(5));
        highTresholdField.setText(Integer.toString(20));
        LocationDescriptor projEndMap = project.getEndOfMap();
        if (projEndMap != null) {
            acmLocation_combo.setText(projEndMap.toString());
        }
        btnAcmDataRefresh.setSelection(new Boolean(project.getAcmDataFilter()));
        super.performDefaults();
    }

    protected void performApply() {
        // Validating before saving keeps a bad pair out of the project; for example, medium 20
        // with high 5 makes the method return without writing anything.
        validateFields();
        if (!isValid()) {
            return;
        }
        BusyIndicator.showWhile(m_top.getDisplay(), new Runnable() {

            public void run() {
                // Save Medium/High threshold values
                project.setAcmMediumThreshold(mediumTresholdField.getText());
                project.setAcmHighThreshold(highTresholdField.getText());
                // The selected text is the key stored by initializeMapCombo.
                project.setImpactAnalysisLocation((LocationDescriptor) acmLocation_combo.getData(acmLocation_combo.getText()));
                // The flag is stored as the text "true" or "false".
                project.setAcmDataFilter(new Boolean(btnAcmDataRefresh.getSelection()).toString());
                updatePropertySheet();
                // persist these changes
                UIPlugin.getDefault().saveEndevor();
            }
        });
    }

    private void validateFields() {
        boolean valid = true;
        try {
            int mediumThreshold = Integer.parseInt(mediumTresholdField.getText());
            int highThreshold = Integer.parseInt(highTresholdField.getText());
            // The medium threshold must be strictly lower than the high one: "5" and "20" pass,
            // but "20" and "20" fail. Blank or non-numeric text fails through
            // NumberFormatException.
            valid = mediumThreshold < highThreshold;
        } catch (NumberFormatException e) {
            valid = false;
        }
        setValid(valid);
    }

    public boolean performOk() {
        // performOk reuses performApply, and returning false keeps the page open while the values
        // are invalid.
        performApply();
        if (!isValid()) {
            return false;
        }
        BusyIndicator.showWhile(m_top.getDisplay(), new Runnable() {

            public void run() {
                // The tree is refreshed by node name only after the values have been saved.
                String name = projectNode.getNodeName();
                ProjectTreeViewContentProvider.refresh(name, true);
            }
        });
        return true;
    }
}
