package com.atlassian.plugin.spring.scanner.annotation.imports;

/**
 * Stand-in for the Spring Scanner's ConfluenceImport: marks a Confluence component that the host
 * hands in.
 */
public @interface ConfluenceImport {
}
