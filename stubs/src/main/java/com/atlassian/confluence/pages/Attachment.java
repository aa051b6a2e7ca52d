package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Stand-in for Confluence's Attachment: a file attached to a page or blog post.
 */
public class Attachment extends ContentEntityObject {
	private final AbstractPage container;

	public Attachment(long id, AbstractPage container) {
		super(id, "attachment");
		this.container = container;
	}

	public AbstractPage getContainer() {
		return container;
	}

	@Override
	public String getUrlPath() {
		// Ends in the id here, unlike Confluence, whose download path ends in the file name.
		return "/download/attachments/" + container.getIdAsString() + "/" + getIdAsString();
	}
}
