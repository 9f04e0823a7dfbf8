package com.ca.endevor.ui.views;

import com.ca.endevor.core.log.EndevorLog;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.logview.StatusAdapter;
import com.ca.endevor.ui.views.providers.LogViewContentProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Log view: the messages logged through the plug-in (UIPlugin.log*), newest first, with the
 * service messages of each entry as its children. The view menu chooses which severities are
 * shown; the choice is kept in the preferences.
 */
public class LogView extends AbstractViewer<TreeViewer> implements ILogListener {

	public static final String ID = "com.ca.endevor.ui.views.logView"; //$NON-NLS-1$

	/** Preference keys of the three filters, from the widest to the narrowest. */
	private static final String[] FILTER_KEYS = {"pref_errors_warnings_info_label", //$NON-NLS-1$
			"pref_errors_warnings_label", "pref_errors_label"}; //$NON-NLS-1$ //$NON-NLS-2$

	/** Lowest severity shown for each filter. */
	private static final int[] FILTER_SEVERITIES = {IStatus.INFO, IStatus.WARNING, IStatus.ERROR};

	/** Adapters already handed to the tree, so it sees the same objects on every refresh. */
	private final Map<IStatus, StatusAdapter> adapters = new IdentityHashMap<IStatus, StatusAdapter>();

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		viewer.setContentProvider(new LogViewContentProvider(this));

		TreeViewerColumn messageColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		messageColumn.getColumn().setText(UIPlugin.bind("LogView.message")); //$NON-NLS-1$
		messageColumn.getColumn().setWidth(600);
		messageColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((StatusAdapter) element).getMessage();
			}

			@Override
			public Image getImage(Object element) {
				switch (((StatusAdapter) element).getSeverity()) {
				case IStatus.ERROR:
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
				case IStatus.WARNING:
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
				default:
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
				}
			}
		});
		TreeViewerColumn dateColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		dateColumn.getColumn().setText(UIPlugin.bind("LogView.date")); //$NON-NLS-1$
		dateColumn.getColumn().setWidth(160);
		dateColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				StatusAdapter adapter = (StatusAdapter) element;
				return adapter.getParent() == null
						? DateFormat.getDateTimeInstance().format(adapter.getDate())
						: ""; //$NON-NLS-1$
			}
		});

		hookViewer();
		createActions();
		viewer.setInput(getEndevorLog());
		getEndevorLog().addLogListener(this);
	}

	private void createActions() {
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		for (int i = 0; i < FILTER_KEYS.length; i++) {
			final String key = FILTER_KEYS[i];
			IAction filter = new Action(UIPlugin.bind("LogView." + key), IAction.AS_RADIO_BUTTON) { //$NON-NLS-1$
				@Override
				public void run() {
					if (isChecked()) {
						for (String k : FILTER_KEYS) {
							store.setValue(k, k.equals(key));
						}
						viewer.refresh();
					}
				}
			};
			filter.setChecked(store.getBoolean(key));
			menu.add(filter);
		}
		IAction clear = new Action(UIPlugin.bind("LogView.clear"), //$NON-NLS-1$
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_CLEAR)) {
			@Override
			public void run() {
				getEndevorLog().clear();
			}
		};
		getViewSite().getActionBars().getToolBarManager().add(clear);
	}

	/**
	 * @return the root entries to show: the logged statuses at or above the chosen severity,
	 *         newest first
	 */
	public Object[] getLogEntries() {
		int minSeverity = IStatus.INFO;
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		for (int i = 0; i < FILTER_KEYS.length; i++) {
			if (store.getBoolean(FILTER_KEYS[i])) {
				minSeverity = FILTER_SEVERITIES[i];
			}
		}
		List<StatusAdapter> result = new ArrayList<StatusAdapter>();
		IStatus[] entries = getEndevorLog().getEntries();
		for (int i = entries.length - 1; i >= 0; i--) {
			if (entries[i].getSeverity() >= minSeverity) {
				result.add(adapters.computeIfAbsent(entries[i], s -> new StatusAdapter(s, null)));
			}
		}
		return result.toArray();
	}

	/**
	 * Called by the log on any thread for each new entry, and with a null status when cleared.
	 */
	@Override
	public void logging(IStatus status, String plugin) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				if (status == null) {
					adapters.clear();
				}
				viewer.refresh();
			}
		});
	}

	@Override
	public void dispose() {
		getEndevorLog().removeLogListener(this);
		super.dispose();
	}

	private static EndevorLog getEndevorLog() {
		return UIPlugin.getEndevorLog();
	}
}
