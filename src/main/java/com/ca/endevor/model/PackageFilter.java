package com.ca.endevor.model;

import com.ca.endevor.core.IStorableInMemento;

import org.eclipse.ui.IMemento;

/**
 * Options that select the packages listed for a connection. Stored as a "PackageFilter" child of
 * the connection's memento. Empty criteria select everything.
 */
public class PackageFilter implements IStorableInMemento {

	private static final String CHILD = "PackageFilter"; //$NON-NLS-1$

	/**
	 * True when the connection must not load packages at all.
	 */
	private boolean doNotLoad = false;
	/**
	 * Package statuses, comma separated, e.g. "INEDIT,INAPPROVAL".
	 */
	private String status;
	/**
	 * Package type: S (standard) or E (emergency).
	 */
	private String type;
	/**
	 * Enterprise package: A (all), E (enterprise) or X (excluded).
	 */
	private String enterprise;
	/**
	 * Promotion package: A (all), P (promotion) or X (excluded).
	 */
	private String promotion;
	/**
	 * Only packages older than this number of days.
	 */
	private String olderThan;

	public boolean isDoNotLoad() {
		return doNotLoad;
	}

	public void setDoNotLoad(boolean doNotLoad) {
		this.doNotLoad = doNotLoad;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getOlderThan() {
		return olderThan;
	}

	public void setOlderThan(String olderThan) {
		this.olderThan = olderThan;
	}

	/**
	 * @return true if any option differs from the default
	 */
	public boolean isFilterSet() {
		return doNotLoad || isSet(status) || isSet(type) || isSet(enterprise) || isSet(promotion)
				|| isSet(olderThan);
	}

	private static boolean isSet(String value) {
		return value != null && !value.isEmpty();
	}

	@Override
	public void saveToMemento(IMemento parent) {
		IMemento child = parent.createChild(CHILD);
		child.putBoolean("doNotLoad", doNotLoad); //$NON-NLS-1$
		child.putString("status", status); //$NON-NLS-1$
		child.putString("type", type); //$NON-NLS-1$
		child.putString("enterprise", enterprise); //$NON-NLS-1$
		child.putString("promotion", promotion); //$NON-NLS-1$
		child.putString("olderThan", olderThan); //$NON-NLS-1$
	}

	@Override
	public void loadFromMemento(IMemento memento) {
		doNotLoad = Boolean.TRUE.equals(memento.getBoolean("doNotLoad")); //$NON-NLS-1$
		status = memento.getString("status"); //$NON-NLS-1$
		type = memento.getString("type"); //$NON-NLS-1$
		enterprise = memento.getString("enterprise"); //$NON-NLS-1$
		promotion = memento.getString("promotion"); //$NON-NLS-1$
		olderThan = memento.getString("olderThan"); //$NON-NLS-1$
	}
}
