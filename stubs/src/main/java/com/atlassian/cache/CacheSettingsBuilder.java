package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Atlassian Cache's CacheSettingsBuilder. This host has one node, so remote and
 * replication settings change nothing.
 */
public class CacheSettingsBuilder {
	private long expireAfterAccessMillis = Long.MAX_VALUE;
	private int maxEntries = Integer.MAX_VALUE;

	public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit) {
		expireAfterAccessMillis = unit.toMillis(duration);
		return this;
	}

	public CacheSettingsBuilder maxEntries(int entries) {
		maxEntries = entries;
		return this;
	}

	public CacheSettingsBuilder remote() {
		return this;
	}

	public CacheSettingsBuilder replicateViaInvalidation() {
		return this;
	}

	public CacheSettings build() {
		return new CacheSettings(expireAfterAccessMillis, maxEntries);
	}
}
