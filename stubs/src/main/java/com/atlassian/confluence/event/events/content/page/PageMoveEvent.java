package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's PageMoveEvent: a page was moved, and the event keeps its old space.
 */
public class PageMoveEvent extends ContentEvent {
	private final Space oldSpace;

	public PageMoveEvent(AbstractPage page, Space oldSpace) {
		super(page);
		this.oldSpace = oldSpace;
	}

	public Space getOldSpace() {
		return oldSpace;
	}
}
