package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

/**
 * Stand-in for Confluence's ConfluenceUser: a user with a user key.
 */
public interface ConfluenceUser extends User {
	UserKey getKey();
}
