package com.atlassian.confluence.event.events.content;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's ContentEvent: something happened to a piece of content, at a time.
 */
public abstract class ContentEvent {
	private final ContentEntityObject content;
	private final long timestamp = System.currentTimeMillis();

	protected ContentEvent(ContentEntityObject content) {
		this.content = content;
	}

	public ContentEntityObject getContent() {
		return content;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
