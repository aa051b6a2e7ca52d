package com.atlassian.cache;

/**
 * Stand-in for Atlassian Cache's Cache: get loads a miss through the cache's loader and keeps the
 * value when there is one; remove(key, value) takes out only that value, atomically.
 */
public class Cache<K, V> {
	private final com.google.common.cache.Cache<K, V> entries;
	private final CacheLoader<K, V> loader;

	Cache(com.google.common.cache.Cache<K, V> entries, CacheLoader<K, V> loader) {
		this.entries = entries;
		this.loader = loader;
	}

	public V get(K key) {
		V value = entries.getIfPresent(key);

		if (value == null) {
			value = loader.load(key);

			if (value != null)
				entries.put(key, value);
		}

		return value;
	}

	public boolean containsKey(K key) {
		return entries.getIfPresent(key) != null;
	}

	public void put(K key, V value) {
		entries.put(key, value);
	}

	public boolean remove(K key, V value) {
		return entries.asMap().remove(key, value);
	}
}
