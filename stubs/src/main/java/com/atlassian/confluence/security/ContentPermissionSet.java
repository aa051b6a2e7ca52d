package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Confluence's ContentPermissionSet: the restrictions of one type on one piece of
 * content.
 */
public class ContentPermissionSet implements Iterable<ContentPermission> {
	/**
	 * Ids come from a process-wide counter starting at 1 in this stub, whereas Confluence takes
	 * them from its database.
	 */
	private static final AtomicLong nextId = new AtomicLong(1);

	private final long id = nextId.getAndIncrement();
	private final String type;
	private final ContentEntityObject owningContent;
	private final List<ContentPermission> permissions = new ArrayList<>();

	public ContentPermissionSet(String type, ContentEntityObject owningContent) {
		this.type = type;
		this.owningContent = owningContent;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public ContentEntityObject getOwningContent() {
		return owningContent;
	}

	public void addContentPermission(ContentPermission permission) {
		permissions.add(permission);
	}

	@Override
	public Iterator<ContentPermission> iterator() {
		return permissions.iterator();
	}
}
