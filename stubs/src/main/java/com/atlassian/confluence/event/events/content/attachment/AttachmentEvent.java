package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.Attachment;

import java.util.List;

/**
 * Stand-in for Confluence's AttachmentEvent: its content is the page or blog post that holds the
 * attachments.
 */
public abstract class AttachmentEvent extends ContentEvent {
	private final List<Attachment> attachments;

	protected AttachmentEvent(ContentEntityObject container, List<Attachment> attachments) {
		super(container);
		this.attachments = attachments;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
