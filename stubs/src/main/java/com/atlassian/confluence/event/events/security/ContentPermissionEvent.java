package com.atlassian.confluence.event.events.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.security.ContentPermission;

/**
 * Stand-in for Confluence's ContentPermissionEvent: a restriction of a piece of content changed.
 */
public class ContentPermissionEvent extends ContentEvent {
	private final ContentPermission contentPermission;

	public ContentPermissionEvent(ContentEntityObject content, ContentPermission contentPermission) {
		super(content);
		this.contentPermission = contentPermission;
	}

	public ContentPermission getContentPermission() {
		return contentPermission;
	}
}
