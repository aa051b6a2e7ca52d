package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's ContentEntityObject: a piece of content with an id, a type and a version.
 */
public class ContentEntityObject {
	private final long id;
	private final String type;

	public ContentEntityObject(long id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}

	public String getType() {
		return type;
	}

	/**
	 * Always 1 in this stub, unlike Confluence, where the version counts up as content is edited.
	 */
	public int getVersion() {
		return 1;
	}

	public String getUrlPath() {
		return "/pages/viewpage.action?pageId=" + id;
	}

	public ContentEntityObject getEntity() {
		return this;
	}
}
