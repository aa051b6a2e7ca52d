package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.pages.Comment;

/**
 * Stand-in for Confluence's CommentEvent: its content is the comment.
 */
public abstract class CommentEvent extends ContentEvent {
	protected CommentEvent(Comment comment) {
		super(comment);
	}
}
