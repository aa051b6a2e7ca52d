package com.atlassian.confluence.security;

import com.atlassian.user.User;

/**
 * Stand-in for Confluence's PermissionManager: whether a user has a permission on a target.
 */
public interface PermissionManager {
	/**
	 * The target that stands for the whole application.
	 */
	Object TARGET_APPLICATION = "TARGET_APPLICATION";

	boolean hasPermission(User user, Permission permission, Object target);
}
