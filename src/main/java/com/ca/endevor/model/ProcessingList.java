package com.ca.endevor.model;

import com.ca.endevor.model.entities.EndevorModelEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * List of the elements being processed. Every operation used by the controllers locks the list
 * itself, so callers that synchronize on the list share the same monitor.
 */
public class ProcessingList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized boolean add(E e) {
		return super.add(e);
	}

	@Override
	public synchronized boolean addAll(Collection<? extends E> c) {
		return super.addAll(c);
	}

	/**
	 * Also removes the same entity held as another object: a project's map refresh swaps the
	 * processing elements for the newly listed ones before the action that marked them unmarks them.
	 */
	@Override
	public synchronized boolean remove(Object o) {
		for (int i = 0; i < size(); i++) {
			E e = get(i);
			if (e == o || (e instanceof EndevorModelEntity && ((EndevorModelEntity) e).isSameEndevorEntity(o))) {
				super.remove(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean contains(Object o) {
		return super.contains(o);
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized void forEach(Consumer<? super E> action) {
		super.forEach(action);
	}

	@Override
	public synchronized Object[] toArray() {
		return super.toArray();
	}
}
