package com.ca.endevor.core.utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Combo;

/**
 * Helpers for lists and for combo history kept in dialog settings.
 */
public final class EclipseUtils {

	private EclipseUtils() {
	}

	/**
	 * Copies a list of unknown element type into a typed list. Null entries are kept; an item of
	 * another type throws ClassCastException. A null list gives null.
	 */
	public static <T> LinkedList<T> convertListToChecked(List<?> list, Class<T> type) {
		if (list == null) {
			return null;
		}
		LinkedList<T> checked = new LinkedList<>();
		for (Object item : list) {
			checked.add(type.cast(item));
		}
		return checked;
	}

	/**
	 * Fills the combo with the history stored under the key, if any.
	 */
	public static void restoreComboState(IDialogSettings settings, String key, Combo combo) {
		String[] items = settings.getArray(key);
		if (items != null) {
			combo.setItems(items);
		}
	}

	/**
	 * Moves the combo's current text to the top of its items, removing an equal older item, and
	 * keeps at most max items.
	 */
	public static void addToComboItems(Combo combo, int max) {
		String text = combo.getText();
		if (text.isEmpty()) {
			return;
		}
		int index = combo.indexOf(text);
		if (index != -1) {
			combo.remove(index);
		}
		combo.add(text, 0);
		while (combo.getItemCount() > max) {
			combo.remove(combo.getItemCount() - 1);
		}
		// Removing the selected item clears the text.
		combo.setText(text);
	}

	/**
	 * Stores at most max items of the combo under the key.
	 */
	public static void saveComboState(IDialogSettings settings, String key, Combo combo, int max) {
		String[] items = combo.getItems();
		settings.put(key, Arrays.copyOf(items, Math.min(max, items.length)));
	}
}
