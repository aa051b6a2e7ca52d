package com.atlassian.confluence.user;

/**
 * Stand-in for Confluence's AuthenticatedUserThreadLocal: the user signed in for the current
 * request thread, null for anonymous access.
 */
public final class AuthenticatedUserThreadLocal {
	private static final ThreadLocal<ConfluenceUser> user = new ThreadLocal<>();

	private AuthenticatedUserThreadLocal() { }

	public static ConfluenceUser get() {
		return user.get();
	}

	public static void set(ConfluenceUser currentUser) {
		user.set(currentUser);
	}
}
