package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

/**
 * Stand-in for Atlassian User's GroupManager: finds a group and pages through its member names.
 */
public interface GroupManager {
	Group getGroup(String groupName);

	Pager<String> getMemberNames(Group group);
}
