package com.ca.endevor.ui.views;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Base of the plug-in's table views. The subclass builds the table in {@link #createViewer}.
 */
public abstract class AbstractTableViewer extends AbstractViewer<TableViewer> {

	/** Per bean class: normalised property name to its getter. */
	private static final Map<Class<?>, Map<String, Method>> GETTERS = new HashMap<Class<?>, Map<String, Method>>();

	/**
	 * Creates the view's table viewer and assigns it to {@link #viewer}.
	 */
	public abstract void createViewer(Composite parent);

	@Override
	public void createPartControl(Composite parent) {
		createViewer(parent);
	}

	/**
	 * Adds a column built from a column definition. A hidden column keeps its place with width 0
	 * and cannot be resized; every column can be moved.
	 */
	protected TableViewerColumn createColumn(ViewColumn viewColumn, CellLabelProvider labelProvider) {
		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, viewColumn.getAlignment());
		TableColumn column = viewerColumn.getColumn();
		column.setText(viewColumn.getColumnName());
		column.setToolTipText(viewColumn.getColumnTooltip());
		column.setWidth(viewColumn.getColumnWidth());
		if (!viewColumn.isVisibility()) {
			column.setResizable(false);
			column.setWidth(0);
		}
		column.setMoveable(true);
		viewerColumn.setLabelProvider(labelProvider);
		return viewerColumn;
	}

	/**
	 * Text of a column taken from a bean: the getter whose property name matches the column
	 * header, ignoring case, blanks and punctuation, with "#" read as "num" and "DATE/TIME" as
	 * "date". For example "ELM VVLL" reads getElmVVLL() and "STG #" reads getStgNum().
	 *
	 * @return the value as text, "" for a null bean, a null value or no such getter
	 */
	protected static String beanText(Object bean, String header) {
		if (bean == null) {
			return ""; //$NON-NLS-1$
		}
		Map<String, Method> getters = GETTERS.get(bean.getClass());
		if (getters == null) {
			getters = new HashMap<String, Method>();
			for (Method m : bean.getClass().getMethods()) {
				String name = m.getName();
				if (m.getParameterCount() == 0 && name.startsWith("get") && name.length() > 3) { //$NON-NLS-1$
					getters.put(name.substring(3).toLowerCase(), m);
				}
			}
			GETTERS.put(bean.getClass(), getters);
		}
		String key = header.replace("DATE/TIME", "DATE").replace("#", "NUM") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replaceAll("[^A-Za-z0-9]", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		Method getter = getters.get(key);
		if (getter == null) {
			return ""; //$NON-NLS-1$
		}
		try {
			Object value = getter.invoke(bean);
			return value == null ? "" : value.toString(); //$NON-NLS-1$
		} catch (ReflectiveOperationException e) {
			return ""; //$NON-NLS-1$
		}
	}
}
