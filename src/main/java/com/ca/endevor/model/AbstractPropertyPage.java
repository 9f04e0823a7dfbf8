package com.ca.endevor.model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Base of the property pages of the tree nodes, with helpers that build a grid of labels and text
 * fields.
 */
public abstract class AbstractPropertyPage extends PropertyPage {

	/**
	 * @return a composite with a grid layout of the given number of columns
	 */
	protected Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	/**
	 * @return a label spanning the given number of columns
	 */
	protected Label createLabel(Composite parent, String text, int horizontalSpan) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = horizontalSpan;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * @return a single line text field filling its column
	 */
	protected Text createTextField(Composite parent, boolean editable, String text) {
		Text field = new Text(parent, SWT.SINGLE | SWT.BORDER);
		field.setEditable(editable);
		field.setText(text == null ? "" : text); //$NON-NLS-1$
		field.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return field;
	}

	/**
	 * Refreshes the Properties view, so it shows the changed values.
	 */
	protected void updatePropertySheet() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IViewPart view = page == null ? null : page.findView(IPageLayout.ID_PROP_SHEET);
		if (view instanceof PropertySheet) {
			IPage current = ((PropertySheet) view).getCurrentPage();
			if (current instanceof PropertySheetPage) {
				((PropertySheetPage) current).refresh();
			}
		}
	}
}
