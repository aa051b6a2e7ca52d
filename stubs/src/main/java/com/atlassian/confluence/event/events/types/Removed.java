package com.atlassian.confluence.event.events.types;

/**
 * Stand-in for Confluence's Removed: marks an event for something deleted for good.
 */
public interface Removed {
}
