package com.atlassian.confluence.security;

/**
 * Stand-in for Confluence's Permission: the kinds of access that PermissionManager checks.
 */
public enum Permission {
	/**
	 * Only two values here, unlike Confluence's Permission, which also has others such as EDIT.
	 */
	VIEW, ADMINISTER
}
