package com.atlassian.confluence.pages;

/**
 * Stand-in for Confluence's PageManager: finds a page or blog post by id.
 */
public interface PageManager {
	AbstractPage getAbstractPage(long id);
}
