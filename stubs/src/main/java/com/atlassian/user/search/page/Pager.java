package com.atlassian.user.search.page;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Atlassian User's Pager: a stateful cursor over a list. Every iterator() goes on
 * from where the last one stopped.
 */
public class Pager<T> implements Iterable<T> {
	private final List<T> items;
	private int position;

	public Pager(List<T> items) {
		this.items = items;
	}

	public void skipTo(int index) {
		position = Math.max(position, Math.min(index, items.size()));
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return position < items.size();
			}

			@Override
			public T next() {
				return items.get(position++);
			}
		};
	}
}
