package com.atlassian.user;

/**
 * Stand-in for Atlassian User's User: a user's name, full name and email.
 */
public interface User {
	String getName();

	String getFullName();

	String getEmail();
}
