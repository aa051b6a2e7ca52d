package com.atlassian.cache;

import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Atlassian Cache's CacheManager: makes caches held by Guava's cache.
 */
public class CacheManager {
	/**
	 * The name is ignored and each call builds a new cache, unlike Atlassian Cache, which returns
	 * the cache already made under that name.
	 */
	public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
		CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder().maximumSize(settings.maxEntries);

		if (settings.expireAfterAccessMillis != Long.MAX_VALUE)
			builder.expireAfterAccess(settings.expireAfterAccessMillis, TimeUnit.MILLISECONDS);

		return new Cache<K, V>(builder.<K, V>build(), loader);
	}
}
