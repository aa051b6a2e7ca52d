package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.AbstractPage;

/**
 * Stand-in for Confluence's PageRestoreEvent: a page was restored from the trash.
 */
public class PageRestoreEvent extends ContentEvent {
	public PageRestoreEvent(AbstractPage page) {
		super(page);
	}
}
