/*
 * Queue contract over Collection that declares insertion, inspection and removal at the head, and
 * redeclares add.
 */
package com.elrera.frame.afinal.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

	public E element();

	public boolean offer(E e);

	public E peek();

	public E poll();

	public E remove();

	@Override
	public boolean add(E e);

}
