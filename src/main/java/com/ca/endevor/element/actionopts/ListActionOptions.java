package com.ca.endevor.element.actionopts;

import com.ca.endevor.service.IServiceConstants;

/**
 * The list action options class represents the path, search and return options of the list
 * requests.
 */
public class ListActionOptions extends ActionOption {

	/**
	 * True for the logical path of the map, false for the physical location.
	 */
	private boolean pathLogical = true;

	/**
	 * True to search up the map.
	 */
	private boolean search = false;

	/**
	 * True to return all found entries, false for the first only.
	 */
	private boolean returnall = false;

	public void setPathLogical(boolean pathLogical) {
		this.pathLogical = pathLogical;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}

	public void setReturnall(boolean returnall) {
		this.returnall = returnall;
	}

	/**
	 * @return "LOG" or "PHY"
	 */
	public String getPathAsQuery() {
		return pathLogical ? IServiceConstants.LOGICAL : IServiceConstants.PHYSICAL;
	}

	/**
	 * @return "SEA" or "NOS"
	 */
	public String getSearchAsQuery() {
		return search ? IServiceConstants.SEARCH : IServiceConstants.NO_SEARCH;
	}

	/**
	 * @return "ALL" or "FIR"
	 */
	public String getReturnAsQuery() {
		return returnall ? IServiceConstants.RETURN_ALL : IServiceConstants.RETURN_FIRST;
	}

	/**
	 * Returns true, if the object has same option (attributes) as this object.
	 *
	 * @param options option object to compare
	 */
	@Override
	public boolean areSameOptions(ActionOption options) {
		if (!(options instanceof ListActionOptions) || !super.areSameOptions(options)) {
			return false;
		}
		ListActionOptions listOptions = (ListActionOptions) options;
		return pathLogical == listOptions.pathLogical && search == listOptions.search
				&& returnall == listOptions.returnall;
	}
}
