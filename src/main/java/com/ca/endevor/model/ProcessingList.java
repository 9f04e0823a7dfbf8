package com.ca.endevor.model;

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

	@Override
	public synchronized boolean remove(Object o) {
		return super.remove(o);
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
