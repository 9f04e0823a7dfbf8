package com.ca.endevor.ui;

import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Editable search combo of the query dialogs. It lists the static wildcard "*" and the repository
 * objects (tree nodes or types) added with add(). Its selection listeners are called with
 * event.data set to the combo when an item is picked, Enter is pressed, or typed text is left
 * changed, so a listener can tell the combos apart.
 */
public class RepositorySearchCombo extends Composite {

	private static final String ASTERISK = "*"; //$NON-NLS-1$

	private final Combo combo;
	private final String name;
	private final Vector<Object> dynamicData = new Vector<Object>();
	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	/** Number of fixed items that precede the dynamic ones. */
	private final int staticCount;
	/** Text at the last notification; a focus loss notifies only when the text differs. */
	private String notifiedText = ""; //$NON-NLS-1$

	public RepositorySearchCombo(Composite parent, int style, String name) {
		super(parent, SWT.NONE);
		this.name = name;
		setLayout(new FillLayout());
		combo = new Combo(this, style);
		combo.add(ASTERISK);
		staticCount = combo.getItemCount();
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fireSelection();
			}
		});
		combo.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				fireSelection();
			}
		});
		combo.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				if (!combo.getText().equals(notifiedText)) {
					fireSelection();
				}
			}
		});
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		combo.addModifyListener(listener);
	}

	/**
	 * Verify listeners go to the inner combo, which is the widget that gets the typed text.
	 */
	@Override
	public void addListener(int eventType, Listener listener) {
		if (eventType == SWT.Verify) {
			combo.addListener(eventType, listener);
		} else {
			super.addListener(eventType, listener);
		}
	}

	public void setTextLimit(int limit) {
		combo.setTextLimit(limit);
	}

	/**
	 * Adds a repository object. Its label is the node name, the stage number for a stage node,
	 * or the type name.
	 */
	public void add(Object item) {
		dynamicData.add(item);
		combo.add(labelOf(item));
	}

	/**
	 * Removes every object added with add(), keeping the static items and the current text.
	 */
	public void removeDynamicElements() {
		String text = combo.getText();
		while (combo.getItemCount() > staticCount) {
			combo.remove(combo.getItemCount() - 1);
		}
		dynamicData.clear();
		combo.setText(text);
	}

	/**
	 * Sets the text and notifies the selection listeners.
	 */
	public void select(String text) {
		select(text, true);
	}

	/**
	 * Sets the text; the selection listeners are notified only when notify is true.
	 */
	public void select(String text, boolean notify) {
		combo.setText(text);
		if (notify) {
			fireSelection();
		} else {
			notifiedText = combo.getText();
		}
	}

	/**
	 * @return the current text, "" when empty
	 */
	public String getSelection() {
		return combo.getText();
	}

	/**
	 * @return the objects given to add(), in insertion order
	 */
	public Vector<Object> getDynamicData() {
		return dynamicData;
	}

	@Override
	public String toString() {
		return name;
	}

	private void fireSelection() {
		notifiedText = combo.getText();
		Event event = new Event();
		event.widget = this;
		event.display = getDisplay();
		event.data = this;
		SelectionEvent selectionEvent = new SelectionEvent(event);
		for (SelectionListener listener : new ArrayList<SelectionListener>(selectionListeners)) {
			listener.widgetSelected(selectionEvent);
		}
	}

	private static String labelOf(Object item) {
		if (item instanceof StageTreeNode) {
			return ((StageTreeNode) item).getStageNumber();
		}
		if (item instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode) item).getNodeName();
		}
		if (item instanceof Type) {
			return ((Type) item).getName();
		}
		return String.valueOf(item);
	}
}
