package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Stand-in for Confluence's SpacePermission: a global or space permission of a type, given to a
 * user, a group, or anonymous users when it names neither.
 */
public class SpacePermission extends SubjectPermission {
	private final String group;

	public SpacePermission(String type, ConfluenceUser userSubject, String group) {
		super(type, userSubject);
		this.group = group;
	}

	public boolean isGroupPermission() {
		return group != null;
	}

	public String getGroup() {
		return group;
	}

	public boolean isAnonymousPermission() {
		return !isUserPermission() && group == null;
	}
}
