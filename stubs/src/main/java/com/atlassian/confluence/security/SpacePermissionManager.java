package com.atlassian.confluence.security;

import java.util.List;

/**
 * Stand-in for Confluence's SpacePermissionManager: the global permissions, all or of one type.
 */
public interface SpacePermissionManager {
	List<SpacePermission> getGlobalPermissions();

	List<SpacePermission> getGlobalPermissions(String permissionType);
}
