package com.garlanix.confluence.plugin.incremental;

import java.util.List;

/**
 * One page of items and the total number of items that match, for paging.
 */
public class ItemCollection<T> {
	private final List<T> results;
	/**
	 * Counts every matching item, not only this page, so it can exceed results.size().
	 */
	private final int total;

	public ItemCollection(List<T> results, int total) {
		this.results = results;
		this.total = total;
	}

	public List<T> getResults() {
		return results;
	}

	public int getTotal() {
		return total;
	}
}
