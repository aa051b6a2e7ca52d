package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Stand-in for Confluence's ContentPermission: a restriction of a type ("View", "Edit") given to a
 * user or a group.
 */
public class ContentPermission extends SubjectPermission {
	private final String groupName;

	public ContentPermission(String type, ConfluenceUser userSubject, String groupName) {
		super(type, userSubject);
		this.groupName = groupName;
	}

	public boolean isGroupPermission() {
		return groupName != null;
	}

	public String getGroupName() {
		return groupName;
	}
}
