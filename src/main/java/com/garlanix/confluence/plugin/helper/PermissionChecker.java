package com.garlanix.confluence.plugin.helper;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Decides access for the current thread's authenticated user. Every check treats a missing user as
 * not allowed and returns false.
 */
public class PermissionChecker {
	private static final Logger logger = Logger.getLogger(PermissionChecker.class);
	
	/**
	 * Name of the group containing the users allowed to fetch content from Confluence crawler
	 */
	public static final String GARLANIX_CONNECTOR_PLUGIN_USERS_GROUP_NAME = "garlanix-connector-plugin-users";

	private final PermissionManager permissionManager;
	private final SpaceManager spaceManager;
	private final UserAccessor userAccessor;

	/**
	 * Constructor
	 * @param permissionManager Cannot be null
	 * @param spaceManager Cannot be null
	 * @param userAccessor Cannot be null
	 */
	public PermissionChecker(PermissionManager permissionManager, SpaceManager spaceManager, UserAccessor userAccessor) {
		logger.debug("Entering PermissionChecker");
		
		this.permissionManager = Preconditions.checkNotNull(permissionManager);
		this.spaceManager = Preconditions.checkNotNull(spaceManager);
		this.userAccessor = Preconditions.checkNotNull(userAccessor);

		logger.debug("Exiting PermissionChecker");
	}
	
	/**
	 * Checks if the current user is allowed to use the Garlanix plug-in
	 * @return Returns true if the current user is allowed to use the Garlanix plug-in
	 */
	public Boolean isUserAllowed() {
		logger.debug("Entering isUserAllowed");
		
		// Group membership is checked first; the admin permission lookup runs only when the user
		// is not in the group.
		boolean isUserAllowed = checkUserIsMemberOfGarlanixConnectorPluginUsersGroup() || checkUserIsAdmin();
		
		logger.debug("Exiting isUserAllowed");
		return isUserAllowed;
	}
	
	/**
	 * Checks if the current user can view the specified space
	 * @param spaceKey Cannot be null or white space
	 * @return Returns true if the current user can view the specified space
	 */
	public Boolean checkUserCanViewSpace(String spaceKey) {
		logger.debug("Entering checkUserCanViewSpace");
		
		// Stays false when there is no authenticated user or when the key matches no space.
		// Neither case throws.
		Boolean canView = false;
        ConfluenceUser currentUser = getCurrentUser();
        
        if(currentUser != null)
        {
            // The space key is not validated here. A key that matches no space gives a null space
            // and therefore false.
            Space specificSpace = spaceManager.getSpace(spaceKey);
            
            if(specificSpace != null)
            {
            	canView = permissionManager.hasPermission(currentUser, Permission.VIEW, specificSpace);
            }            
        }
        
		logger.debug("Exiting checkUserCanViewSpace");
		return canView;
	}
	
	/**
	 * Checks if the current user is a system administrator
	 * @return Returns true if the current user is a system administrator
	 */
	private Boolean checkUserIsAdmin() {
		logger.debug("Entering checkUserIsAdmin");
		
		Boolean isAdmin = false;
        ConfluenceUser currentUser = getCurrentUser();
        
        if(currentUser != null)
        {
            // This is an application-wide admin check, not a space-level one. Space administrators
            // who lack it are still refused.
            isAdmin = permissionManager.hasPermission(currentUser, Permission.ADMINISTER, PermissionManager.TARGET_APPLICATION);
        }
        
		logger.debug("Exiting checkUserIsAdmin");
		return isAdmin;

	}
	
	/**
	 * Checks if the current user is a member of the "garlanix-connector-plugin-users" group
	 * @return Returns true if the current user is a member of the "garlanix-connector-plugin-users" group
	 */
	private Boolean checkUserIsMemberOfGarlanixConnectorPluginUsersGroup() {
		logger.debug("Entering checkUserIsMemberOfGarlanixConnectorPluginUsersGroup");

		Boolean canView = false;
		
        ConfluenceUser currentUser = getCurrentUser();	
                
        if(currentUser != null)
        {
	        List<String> userGroups = userAccessor.getGroupNames(currentUser);
	        
	        // The match is an exact, case-sensitive string comparison against the group name
	        // constant.
	        canView = userGroups.contains(GARLANIX_CONNECTOR_PLUGIN_USERS_GROUP_NAME);
        }
        
		logger.debug("Exiting checkUserIsMemberOfGarlanixConnectorPluginUsersGroup");
		return canView;
	}
	
	
	/**
	 * Gets the current user
	 * @return Returns the current user. Can be null
	 */
	private ConfluenceUser getCurrentUser() {
		logger.debug("Entering getCurrentUser");

		// Reads the user bound to the current request thread. This is null for anonymous access or
		// when no request context exists.
		ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

		logger.debug("Exiting getCurrentUser");
		return currentUser;
	}
}
