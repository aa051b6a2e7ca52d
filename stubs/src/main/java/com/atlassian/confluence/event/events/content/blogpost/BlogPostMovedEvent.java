package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's BlogPostMovedEvent: a blog post was moved, and the event keeps its
 * original space.
 */
public class BlogPostMovedEvent extends ContentEvent {
	private final Space originalSpace;

	public BlogPostMovedEvent(AbstractPage blogPost, Space originalSpace) {
		super(blogPost);
		this.originalSpace = originalSpace;
	}

	public Space getOriginalSpace() {
		return originalSpace;
	}
}
