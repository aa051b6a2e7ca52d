package com.atlassian.confluence.event.events.types;

/**
 * Stand-in for Confluence's Trashed: marks an event for something moved to the trash.
 */
public interface Trashed {
}
