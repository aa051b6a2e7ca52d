/*
 * Shared helpers for the plugin's REST resources: filling in the pagination links of a collection
 * result and building error responses whose entity is a message string. The error helpers form a
 * chain. The unauthorized and bad-request variants format a message and delegate to
 * getErrorResponse, which sets the status, the message entity and a no-store cache header.
 */
package com.garlanix.confluence.plugin.resources;

import com.garlanix.confluence.plugin.helper.PermissionChecker;
import com.garlanix.confluence.plugin.model.CollectionResultModel;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;

import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriBuilderException;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

public abstract class BaseResource {
	private static final Logger logger = Logger.getLogger(BaseResource.class);
	/**
	 * Attached to every error response so that clients and caches do not store error bodies.
	 */
	private static final CacheControl NO_STORE_CACHE_CONTROL = CacheControl.valueOf("no-store");

	/**
	 * The base URI and the full request URI become the base and self links; a next link is added
	 * only when hasMoreItems is true, and a null hasMoreItems throws NullPointerException on
	 * unboxing.
	 */
	protected <T> void setResultLinks(CollectionResultModel<T> result, UriInfo context, int offset, int limit, Boolean hasMoreItems) throws MalformedURLException,
			IllegalArgumentException, UriBuilderException {
		logger.debug("Entering setResultLinks");

		Preconditions.checkNotNull(result);
		Preconditions.checkNotNull(context);

		UriBuilder requestUriBuilder = context.getRequestUriBuilder();
		result.getLinks().setBase(context.getBaseUri().toString());
		result.getLinks().setSelf(requestUriBuilder.build().toString());

		// The next offset is offset plus limit. For example, offset 100 and limit 100 give a next
		// link with start=200 and limit=100, and every other query parameter of the request is
		// kept.
		int currentTotalItems = offset + limit;
		if (hasMoreItems) {
			// Set the next URL to obtain the next set of items.
			requestUriBuilder.replaceQueryParam(ResourceParameters.RESULT_LIMIT_PARAMETER, limit);
			requestUriBuilder.replaceQueryParam(ResourceParameters.RESULT_OFFSET_PARAMETER, currentTotalItems);

			// Only the path and query of the absolute URL are kept (URL.getFile), so the next link
			// has no scheme or host, unlike the self link.
			URL absoluteRequestUrl = requestUriBuilder.build().toURL();
			result.getLinks().setNext(absoluteRequestUrl.getFile());
		}

		logger.debug("Exiting setResultLinks");
	}

	protected String getErrorMessage(Throwable exception) {
		logger.debug("Entering getErrorMessage");

		Preconditions.checkNotNull(exception);

		// A null exception message appears in the text as the word null.
		String errorMessage = "Error: " + exception.getMessage() + " Type: " + exception.getClass().getName();

		logger.debug("Exiting getErrorMessage");
		return errorMessage;
	}
	
	protected Response.ResponseBuilder getUnauthorizedErrorResponse() {
		logger.debug("Entering getUnauthorizedErrorResponse");

		// The group name comes from PermissionChecker's constant, so the message follows any
		// change to it.
		String message = String
				.format("The current user is not a Confluence administrator or a member of the group '%s'. The action cannot be performed.", PermissionChecker.GARLANIX_CONNECTOR_PLUGIN_USERS_GROUP_NAME);

		Response.ResponseBuilder responseBuilder = getErrorResponse(Response.Status.UNAUTHORIZED, message);

		logger.debug("Exiting getUnauthorizedErrorResponse");
		return responseBuilder;
	}

	protected Response.ResponseBuilder getBadRequestErrorResponse(String message) {
		logger.debug("Entering getBadRequestErrorResponse");

		// A null or empty message throws IllegalArgumentException instead of producing a response.
		Preconditions.checkArgument(message != null && !message.isEmpty());

		Response.ResponseBuilder responseBuilder = getErrorResponse(Response.Status.BAD_REQUEST, "Invalid request: " + message + " The action cannot be performed.");

		logger.debug("Exiting getBadRequestErrorResponse");
		return responseBuilder;
	}

	protected Response.ResponseBuilder getErrorResponse(Response.Status status, String message) {
		logger.debug("Entering getErrorResponse");

		Preconditions.checkNotNull(status);
		Preconditions.checkArgument(message != null && !message.isEmpty());

		Response.ResponseBuilder responseBuilder = Response.status(status).entity(message).cacheControl(NO_STORE_CACHE_CONTROL);

		logger.debug("Exiting getErrorResponse");
		return responseBuilder;
	}
}
