/*
 * A key, a fixed type, and a live permission list that callers edit in place.
 */
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.security.SpacePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Confluence's Space: a key and the space's permissions.
 */
public class Space {
	private final String key;
	private final List<SpacePermission> permissions = new ArrayList<>();

	public Space(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return "space";
	}

	public String getUrlPath() {
		return "/display/" + key;
	}

	public List<SpacePermission> getPermissions() {
		return permissions;
	}
}
