package com.ca.endevor.core.utils;

import com.ca.endevor.element.actionopts.TypeSequenceOrderedSet;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.LocationDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups and ordering of SCM elements in lists.
 */
public final class EndevorUtils {

	private EndevorUtils() {
	}

	/**
	 * Finds an element by name and type at a stage. The type matches the element's type name, or
	 * the file extension of its type, ignoring case.
	 *
	 * @param ignoreStage true to match at any stage
	 * @return the index of the first match, or -1
	 */
	public static int getIndexOfElementInList(String name, String type, String stageNum, List<Element> list,
			boolean ignoreStage) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			Element e = list.get(i);
			boolean sameType = type != null && (type.equals(e.getTypeName())
					|| (e.getType() != null && type.equalsIgnoreCase(e.getType().getExtension())));
			if (sameType && e.getName().equals(name)
					&& (ignoreStage || e.getStage().getSequenceNumberAsString().equals(stageNum))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds an element in a list.
	 *
	 * @param byNameOnly true to match name and type anywhere, false to match also the location
	 * @return the index of the first match, or -1
	 */
	public static int getIndexOfElementInList(BaseElement ele, List<Element> list, boolean byNameOnly) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (byNameOnly ? list.get(i).hasSameFullName(ele) : list.get(i).isSameEndevorEntity(ele)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds an element by name and type at a location.
	 *
	 * @return the index of the first match, or -1
	 */
	public static int getIndexOfElementInList(String name, String type, LocationDescriptor location,
			List<Element> list) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			Element e = list.get(i);
			if (e.hasSameFullName(name, type) && e.getLocation().isSameLocation(location)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Keeps the elements of the selection and orders them by the type sequence of their
	 * connection; elements of one type keep their order.
	 */
	public static List<BaseElement> orderByTypeSequence(List<?> selected) {
		TypeSequenceOrderedSet<BaseElement> ordered = new TypeSequenceOrderedSet<>();
		for (Object item : selected) {
			if (item instanceof BaseElement) {
				ordered.add((BaseElement) item);
			}
		}
		return new ArrayList<>(ordered.getOrderedSet());
	}
}
