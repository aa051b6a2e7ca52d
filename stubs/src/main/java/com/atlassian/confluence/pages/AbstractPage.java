package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.Spaced;

/**
 * Stand-in for Confluence's AbstractPage: a page or a blog post (by its type) in a space.
 */
public class AbstractPage extends ContentEntityObject implements Spaced {
	private Space space;

	public AbstractPage(long id, String type, Space space) {
		super(id, type);
		this.space = space;
	}

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}
}
