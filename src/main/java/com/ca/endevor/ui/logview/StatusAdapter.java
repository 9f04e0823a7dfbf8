package com.ca.endevor.ui.logview;

import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * One node of the log view tree. Wraps a logged status; its children are the status's own
 * children followed by the message lines of the service response it carries.
 */
public class StatusAdapter {

	private final IStatus status;
	private final StatusAdapter parent;
	private final Date date;
	private Object[] children;

	/**
	 * @param status the wrapped status
	 * @param parent the parent node, null for a root entry
	 */
	public StatusAdapter(IStatus status, StatusAdapter parent) {
		this.status = status;
		this.parent = parent;
		this.date = parent == null ? UIPlugin.getEndevorLog().getDate(status) : parent.getDate();
	}

	/**
	 * @return the wrapped status
	 */
	public IStatus getStatus() {
		return status;
	}

	public int getSeverity() {
		return status.getSeverity();
	}

	public String getMessage() {
		return status.getMessage();
	}

	/**
	 * @return when the entry was logged (for a child, its root's)
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the parent node, null for a root entry
	 */
	public Object getParent() {
		return parent;
	}

	/**
	 * Built on first use and kept, so the tree sees the same child objects on every refresh.
	 */
	public Object[] getChildren() {
		if (children == null) {
			List<StatusAdapter> list = new ArrayList<StatusAdapter>();
			for (IStatus child : status.getChildren()) {
				list.add(new StatusAdapter(child, this));
			}
			if (status instanceof EndevorStatus && ((EndevorStatus) status).getResponse() != null) {
				String text = ((EndevorStatus) status).getResponse().getMessagesAsText();
				for (String line : text.split("\n")) { //$NON-NLS-1$
					if (!line.isEmpty()) {
						list.add(new StatusAdapter(new Status(status.getSeverity(), UIPlugin.PLUGIN_ID, line), this));
					}
				}
			}
			children = list.toArray();
		}
		return children;
	}

	public boolean hasChildren() {
		return getChildren().length > 0;
	}
}
