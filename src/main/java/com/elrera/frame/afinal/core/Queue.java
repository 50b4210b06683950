package com.elrera.frame.afinal.core;

import java.util.Collection;

/**
 * This is a separate type from java.util.Queue, so the two are not interchangeable.
 */
public abstract interface Queue<E> extends Collection<E> {

	public abstract E element();

	public abstract boolean offer(E paramE);

	public abstract E peek();

	public abstract E poll();

	public abstract E remove();

	@Override
	public abstract boolean add(E paramE);

}
