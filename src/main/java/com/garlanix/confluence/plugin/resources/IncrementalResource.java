/*
 * REST endpoints under /incremental that page through recorded item events. /changes returns
 * events of every supported type for one space. /deletedSpaces asks for deleted events of items of
 * type space, passing an empty space key. Both first check through PermissionChecker that the
 * caller is allowed, then call getItemEvents. That method asks ItemEventService for one page, maps
 * each ItemEvent to an ItemEventModel and sets the self and next links through BaseResource. Any
 * exception while fetching or mapping becomes a 500 response whose body holds the exception's
 * message and type.
 */
package com.garlanix.confluence.plugin.resources;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.garlanix.confluence.plugin.helper.PermissionChecker;
import com.garlanix.confluence.plugin.incremental.ItemCollection;
import com.garlanix.confluence.plugin.incremental.ItemEvent;
import com.garlanix.confluence.plugin.incremental.ItemEventService;
import com.garlanix.confluence.plugin.incremental.ItemEventServiceImpl;
import com.garlanix.confluence.plugin.model.CollectionResultModel;
import com.garlanix.confluence.plugin.model.ItemEventModel;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilderException;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/incremental")
@Produces(MediaType.APPLICATION_JSON)
@Component
public class IncrementalResource extends BaseResource {
	private static final Logger logger = Logger.getLogger(IncrementalResource.class);

	/**
	 * These are instance fields, yet they can be used in annotations because a final String
	 * initialized with a literal is a constant expression.
	 */
	private final String EVENT_ITEM_TYPE_PARAMETER = "type";
	private final String EVENT_SPACE_PARAMETER = "space";
	/**
	 * The item type that /deletedSpaces passes to the service; it has the same text as the space
	 * query parameter name, but the two are unrelated.
	 */
	private final String EVENT_SPACE_ITEM_TYPE = "space";
	private final String EVENT_IGNORE_OLDER_THAN_PARAMETER = "ignoreOlderThan";

	/**
	 * Marked for the Atlassian Spring scanner as a component imported from outside the plugin.
	 */
	@ComponentImport
	private final ItemEventService itemEventService;

	private final PermissionChecker permissionChecker;

	/**
	 * Each dependency must be non-null, or construction fails with NullPointerException; the three
	 * managers are not kept themselves, only wrapped in a PermissionChecker built here.
	 */
	@Autowired
	public IncrementalResource(ItemEventService itemEventService, PermissionManager permissionManager, SpaceManager spaceManager, UserAccessor userAccessor) {
		logger.debug("Entering IncrementalResource");

		this.itemEventService = Preconditions.checkNotNull(itemEventService);
		this.permissionChecker = new PermissionChecker(Preconditions.checkNotNull(permissionManager), Preconditions.checkNotNull(spaceManager),
				Preconditions.checkNotNull(userAccessor));

		logger.debug("Exiting IncrementalResource");
	}

	/**
	 * ignoreOlderThan has no default, so a missing parameter binds as 0; offset and limit default
	 * to 0 and 100 through ResourceParameters.
	 */
	@GET
	@Path("/changes")
	public Response getChanges(@QueryParam(EVENT_ITEM_TYPE_PARAMETER) String itemType, @QueryParam(EVENT_SPACE_PARAMETER) String spaceKey,
			@QueryParam(EVENT_IGNORE_OLDER_THAN_PARAMETER) long ignoreOlderThan, @DefaultValue(ResourceParameters.DEFAULT_RESULT_OFFSET)
                                   @QueryParam(ResourceParameters.RESULT_OFFSET_PARAMETER) int offset, @DefaultValue(ResourceParameters.DEFAULT_RESULT_LIMIT)
                                   @QueryParam(ResourceParameters.RESULT_LIMIT_PARAMETER) int limit, @Context UriInfo context) {
		logger.debug("Entering getChanges");
		logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

		// Authorization runs before validation, so a caller who is not allowed gets 401 even when
		// the space key is missing.
		if (!this.permissionChecker.isUserAllowed()) {
			return getUnauthorizedErrorResponse().build();
		}

		// An absent or empty space key is rejected with 400; otherwise the caller must also be
		// able to view that space, or the response is 401.
		if (spaceKey == null || spaceKey.isEmpty()){
			return getBadRequestErrorResponse("The query parameter space key must be specified.").build();
		} else {
			if (!this.permissionChecker.checkUserCanViewSpace(spaceKey)) {
				return getUnauthorizedErrorResponse().build();
			}
		}

		// Every supported event type is joined with commas and passed to the service as one
		// eventType string; for example, entries a and b give "a,b".
		String allEventTypes = String.join(",", ItemEventServiceImpl.SUPPORTED_EVENTS);
		
		Response.ResponseBuilder responseBuilder;
		// A negative offset or a limit of zero or less fails the checks in getItemEvents and is
		// reported here as 500, not 400.
		try {
			CollectionResultModel<ItemEventModel> result = getItemEvents(itemType, spaceKey, ignoreOlderThan, allEventTypes, offset, limit, context);
			responseBuilder = Response.ok(result);
		} catch (Exception ex) {
			logger.error("Unknown error has occurred when getting items.", ex);
			responseBuilder = getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
		}

		logger.debug("Exiting getChanges");
		return responseBuilder.build();
	}
	
	@GET
	@Path("/deletedSpaces")
	public Response getDeletedSpaces(@QueryParam(EVENT_IGNORE_OLDER_THAN_PARAMETER) long ignoreOlderThan, @DefaultValue(ResourceParameters.DEFAULT_RESULT_OFFSET)
                                                @QueryParam(ResourceParameters.RESULT_OFFSET_PARAMETER) int offset, @DefaultValue(ResourceParameters.DEFAULT_RESULT_LIMIT)
                                                @QueryParam(ResourceParameters.RESULT_LIMIT_PARAMETER) int limit, @Context UriInfo context) {
		logger.debug("Entering getDeletedSpaces");
		logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

		if (!this.permissionChecker.isUserAllowed()) {
			return getUnauthorizedErrorResponse().build();
		}
			
		Response.ResponseBuilder responseBuilder;
		try {
			// No space view check is made here; the service receives an empty space key, the item
			// type space and DELETED_EVENT, and decides how the empty key filters.
			CollectionResultModel<ItemEventModel> result = getItemEvents(EVENT_SPACE_ITEM_TYPE, "", ignoreOlderThan, ItemEventServiceImpl.DELETED_EVENT, offset, limit, context);
			responseBuilder = Response.ok(result);
		} catch (Exception ex) {
			logger.error("Unknown error has occurred when getting deleted space items.", ex);
			responseBuilder = getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
		}

		logger.debug("Exiting getDeletedSpaces");
		return responseBuilder.build();
	}
	
	private CollectionResultModel<ItemEventModel> getItemEvents(String itemType, String spaceKey, long ignoreOlderThan, String eventType, int offset, int limit, UriInfo context)
			throws MalformedURLException, IllegalArgumentException, UriBuilderException {
		logger.debug("Entering getItemEvents");

		Preconditions.checkArgument(eventType != null && !eventType.isEmpty());
		Preconditions.checkArgument(offset >= 0);
		Preconditions.checkArgument(limit > 0);
		Preconditions.checkNotNull(context);

		// The service takes limit before offset, the reverse of this method's parameter order.
		ItemCollection<ItemEvent> eventsCollection = this.itemEventService.getEvents(eventType, itemType, spaceKey, ignoreOlderThan, limit, offset);

		List<ItemEventModel> eventsResult = new ArrayList<>();
		// Each event is copied into a new ItemEventModel, whose constructor rejects an empty item
		// id, item type or event type or a null date; one such event turns the whole request into
		// a 500.
		for (ItemEvent event : eventsCollection.getResults()) {
			eventsResult.add(new ItemEventModel(event.getID(), event.getItemId(), event.getItemType(), event.getEventDate(), event.getEventType(), event.getItemVersionId(),
					event.getSpaceKey(), event.getOldSpaceKey(), event.getItemUrl()));
		}

		CollectionResultModel<ItemEventModel> result = new CollectionResultModel<>(eventsResult, offset, limit);
		// More events exist when the end of this page is below the service's total. For example,
		// offset 200 and limit 100 with a total of 300 give 300 < 300, which is false, so there is
		// no next link, while a total of 301 yields one.
		boolean hasMoreEvents = offset + limit < eventsCollection.getTotal();
		setResultLinks(result, context, offset, limit, hasMoreEvents);

		logger.debug("Exiting getItemEvents");
		return result;
	}
}
