package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.AbstractPage;

/**
 * Stand-in for Confluence's BlogPostRestoreEvent: a blog post was restored from the trash.
 */
public class BlogPostRestoreEvent extends ContentEvent {
	public BlogPostRestoreEvent(AbstractPage blogPost) {
		super(blogPost);
	}
}
