package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.scl.ISCL;

/**
 * The list action options class represents the options for list elements.
 *
 */
public class ListACMActionOptions extends ListActionOptions implements ISCL {

	/**
	 * True if EXCLUDE CIRCULARS, false otherwise.
	 */
	private boolean excCirculars = false;

	/**
	 * True if EXCLUDE INDIRECT, false otherwise.
	 */
	private boolean excIndirect = false;
	
	/**
	 * True if EXCLUDE RELATED, false otherwise.
	 */
	private boolean excRelated = false;

	/**
	 * Return the Exclude Circulars option.
	 * @return the excCirculars
	 */
	public boolean isExcCirculars() {
		return excCirculars;
	}
	
	/**
	 * Gives the flag as "yes" or "no" for use in a query.
	 */
	public String getExcCircularsAsQuery() {
		if(excCirculars) {
			return "yes";
		}
		return "no";
	}

	/**
	 * Set the Exclude Circulars option.
	 * @param excCirculars the excCirculars to set
	 */
	public void setExcCirculars(boolean excCirculars) {
		this.excCirculars = excCirculars;
	}

	/**
	 * Return the Exclude Indirect option.
	 * @return the excIndirect
	 */
	public boolean isExcIndirect() {
		return excIndirect;
	}
	
	public String getExcIndirectAsQuery() {
		if(excIndirect) {
			return "yes";
		}
		return "no";
	}

	/**
	 * Set the Exclude Indirect option.
	 * @param excIndirect the excIndirect to set
	 */
	public void setExcIndirect(boolean excIndirect) {
		this.excIndirect = excIndirect;
	}

	/**
	 * Return the Exclude Related option.
	 * @return the excRelated
	 */
	public boolean isExcRelated() {
		return excRelated;
	}

	public String getExcRelatedAsQuery() {
		if(excRelated) {
			return "yes";
		}
		return "no";
	}

	/**
	 * Set the Exclude Related option.
	 * @param excRelated the excRelated to set
	 */
	public void setExcRelated(boolean excRelated) {
		this.excRelated = excRelated;
	}

	/**
	 * Returns true, if the object has same option (attributes) as this object.
	 * 
	 * @param options option object to compare
	 */
	@Override
	public boolean areSameOptions(ActionOption options) {
		// A null argument also fails this check, so comparing against null returns false.
		if (!(options instanceof ListACMActionOptions)) {
			return false;
		}

		// The inherited options must match before the three exclude flags are compared.
		if (!super.areSameOptions(options)) {
			return false;
		}

		ListACMActionOptions listOptions = (ListACMActionOptions) options;

		if (excCirculars != listOptions.isExcCirculars()) {
			return false;
		}
		if (excIndirect != listOptions.isExcIndirect()) {
			return false;
		}
		if (excRelated != listOptions.isExcRelated()) {
			return false;
		}
		return true;
	}

	/**
	 * Generate SCL statement.
	 * 
	 * @return string with SCL statement.
	 * 
	 * The string looks like:
	 * <    [EXCLUDE CIRCULARS]   
	 * 		[EXCLUDE INDIRECT]   
	 * 		[EXCLUDE RELATED] >
	 */
	@Override
	public String generateSCLStatement() {
		// Each clause starts with a space, and the clauses always come in the order circulars,
		// indirect, related. For example, circulars plus related gives " EXCLUDE CIRCULARS EXCLUDE
		// RELATED". With no flag set the result is empty.
		StringBuilder scl = new StringBuilder();
		scl.append(isExcCirculars() ? " EXCLUDE CIRCULARS" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		scl.append(isExcIndirect() ? " EXCLUDE INDIRECT" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		scl.append(isExcRelated() ? " EXCLUDE RELATED" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		return scl.toString();
	}

}
