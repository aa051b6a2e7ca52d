package com.atlassian.cache;

/**
 * Stand-in for Atlassian Cache's CacheSettings: expiry after access and size bound of a cache.
 */
public final class CacheSettings {
	final long expireAfterAccessMillis;
	final int maxEntries;

	CacheSettings(long expireAfterAccessMillis, int maxEntries) {
		this.expireAfterAccessMillis = expireAfterAccessMillis;
		this.maxEntries = maxEntries;
	}
}
