package com.atlassian.confluence.spaces;

/**
 * Stand-in for Confluence's Spaced: something that lives in a space.
 */
public interface Spaced {
	Space getSpace();
}
