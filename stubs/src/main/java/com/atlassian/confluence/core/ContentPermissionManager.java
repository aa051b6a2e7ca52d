package com.atlassian.confluence.core;

import com.atlassian.confluence.security.ContentPermissionSet;

import java.util.List;

/**
 * Stand-in for Confluence's ContentPermissionManager: the restriction sets of a piece of content.
 */
public interface ContentPermissionManager {
	List<ContentPermissionSet> getContentPermissionSets(ContentEntityObject content, String type);
}
