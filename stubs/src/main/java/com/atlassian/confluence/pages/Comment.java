package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.Spaced;

/**
 * Stand-in for Confluence's Comment: a comment on a page or blog post, in its container's space.
 */
public class Comment extends ContentEntityObject implements Spaced {
	private final AbstractPage container;

	public Comment(long id, AbstractPage container) {
		super(id, "comment");
		this.container = container;
	}

	public ContentEntityObject getContainer() {
		return container;
	}

	public Space getSpace() {
		return container.getSpace();
	}
}
