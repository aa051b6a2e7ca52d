package com.atlassian.user;

/**
 * Stand-in for Atlassian User's Group: a named group.
 */
public interface Group {
	String getName();
}
