package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-ins for Confluence's SpacePermission and ContentPermission: a numbered
 * permission of a type, given to a user when it names one.
 */
abstract class SubjectPermission {
	private static final AtomicLong nextId = new AtomicLong(1);

	private final long id = nextId.getAndIncrement();
	private final String type;
	private final ConfluenceUser userSubject;

	SubjectPermission(String type, ConfluenceUser userSubject) {
		this.type = type;
		this.userSubject = userSubject;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public boolean isUserPermission() {
		return userSubject != null;
	}

	public ConfluenceUser getUserSubject() {
		return userSubject;
	}
}
