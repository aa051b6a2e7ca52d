package com.atlassian.confluence.event.events.space;

import com.atlassian.confluence.spaces.Space;

/**
 * Stand-in for Confluence's SpaceEvent: something happened to a space, at a time.
 */
public abstract class SpaceEvent {
	private final Space space;
	private final long timestamp = System.currentTimeMillis();

	protected SpaceEvent(Space space) {
		this.space = space;
	}

	public Space getSpace() {
		return space;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
