package com.atlassian.cache;

import javax.annotation.Nonnull;

/**
 * Stand-in for Atlassian Cache's CacheLoader: loads the value of a key that the cache misses.
 */
public interface CacheLoader<K, V> {
	V load(@Nonnull K key);
}
