package com.atlassian.plugin.spring.scanner.annotation.imports;

/**
 * Stand-in for the Spring Scanner's ComponentImport: marks a component that the host hands in.
 */
public @interface ComponentImport {
}
