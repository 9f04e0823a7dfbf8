package com.ca.endevor.element.actionopts;

import java.util.Objects;

/**
 * The list action options of the element list: the data asked for and the CCID filter.
 */
public class ListElementActionOptions extends ListActionOptions {

	/**
	 * Data to return ("ALL", "BAS", "ELE", "COMP"); null for the default.
	 */
	private String data = null;

	/**
	 * CCID the element changes must have; null for any.
	 */
	private String whereCcidChange = null;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getWhereCcidChange() {
		return whereCcidChange;
	}

	/**
	 * Returns true, if the object has same option (attributes) as this object.
	 *
	 * @param options option object to compare
	 */
	@Override
	public boolean areSameOptions(ActionOption options) {
		if (!(options instanceof ListElementActionOptions) || !super.areSameOptions(options)) {
			return false;
		}
		ListElementActionOptions listOptions = (ListElementActionOptions) options;
		return Objects.equals(data, listOptions.getData())
				&& Objects.equals(whereCcidChange, listOptions.getWhereCcidChange());
	}
}
