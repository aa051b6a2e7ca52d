package com.atlassian.confluence.spaces;

/**
 * Stand-in for Confluence's SpaceManager: finds a space by key.
 */
public interface SpaceManager {
	Space getSpace(String spaceKey);
}
