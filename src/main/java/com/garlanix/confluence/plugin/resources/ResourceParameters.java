/*
 * Query parameter names and their defaults, shared by the REST resources; the defaults are strings
 * because @DefaultValue takes text.
 */
package com.garlanix.confluence.plugin.resources;

public final class ResourceParameters {
	public final static String RESULT_OFFSET_PARAMETER = "start";
	public final static String RESULT_LIMIT_PARAMETER = "limit";

	public final static String DEFAULT_RESULT_OFFSET = "0";
	public final static String DEFAULT_RESULT_LIMIT = "100";
}
