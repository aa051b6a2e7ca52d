package com.atlassian.confluence.user;

import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;

import java.util.List;

/**
 * Stand-in for Confluence's UserAccessor: the users and the names of a user's groups.
 */
public interface UserAccessor {
	Pager<User> getUsers();

	ConfluenceUser getUserByName(String name);

	List<String> getGroupNames(User user);
}
