package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IUsingEndevorType;
import com.ca.endevor.model.entities.Type;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects items bound to a type and gives them in the type sequence order of their
 * connection. Items of one type keep the order they were added in.
 *
 * @param <T> type of the items
 */
public class TypeSequenceOrderedSet<T extends IUsingEndevorType> {

	private final List<T> items = new ArrayList<T>();

	public void add(T item) {
		items.add(item);
	}

	/**
	 * @return the items ordered by type sequence; items with an unknown type come last
	 */
	public Set<T> getOrderedSet() {
		List<T> sorted = new ArrayList<T>(items);
		// List.sort is stable, so items of one sequence number keep their order
		sorted.sort(Comparator.comparingInt(TypeSequenceOrderedSet::getSequence));
		return new LinkedHashSet<T>(sorted);
	}

	/**
	 * Position of the item's type in the type sequence of its connection.
	 */
	private static int getSequence(IUsingEndevorType item) {
		Type type = item.getType();
		if (type == null || type.getSystem() == null || type.getSystem().getEnvironment() == null) {
			return Integer.MAX_VALUE;
		}
		Connection conn = type.getSystem().getRepository();
		if (conn == null) {
			return Integer.MAX_VALUE;
		}
		return conn.getTypeSequenceItem(type).getSequence();
	}
}
