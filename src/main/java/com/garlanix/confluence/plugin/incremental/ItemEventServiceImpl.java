/*
 * Turns Confluence space and content events into ItemEvent rows and serves paged queries over
 * them. Each add method maps the event class to one of the label constants, copies the item's id,
 * type, version, URL and space key, and saves a row, writing one row per attachment for attachment
 * events. getEvents builds a parameterised where clause, counts every match, fetches a single page
 * ordered by ID, and then deletes rows older than the retention window. As a result, rows are only
 * purged when events are read.
 */
package com.garlanix.confluence.plugin.incremental;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostMovedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.security.ContentPermissionEvent;
import com.atlassian.confluence.event.events.space.SpaceEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.Spaced;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.java.ao.Query;

import org.apache.log4j.Logger;

public final class ItemEventServiceImpl implements ItemEventService {
	private static final Logger logger = Logger.getLogger(ItemEventServiceImpl.class);

	public static final String MOVED_EVENT = "moved";
	public static final String DELETED_EVENT = "deleted";
	public static final String RESTORED_EVENT = "restored";
	public static final String MODIFIED_RESTRICTIONS_EVENT = "modifiedRestrictions";
	public static final String MODIFIED_COMMENTS_EVENT = "modifiedComments";
	
	public static final ImmutableList<String> SUPPORTED_EVENTS = ImmutableList.of(MOVED_EVENT,
			DELETED_EVENT,
			RESTORED_EVENT,
			MODIFIED_RESTRICTIONS_EVENT,
			MODIFIED_COMMENTS_EVENT);


	/**
	 * Rows whose event date is older than this many days before the current time are deleted by
	 * purgeOldItemEvents.
	 */
	private final int EVENTS_RETENTION_IN_DAYS = 7;

	private final ActiveObjects ao;

	public ItemEventServiceImpl(ActiveObjects ao) {
		logger.debug("Entering ItemEventServiceImpl");

		this.ao = Preconditions.checkNotNull(ao);

		logger.debug("Exiting ItemEventServiceImpl");
	}

	public void add(SpaceEvent event) {
		logger.debug("Entering add(SpaceEvent)");

		Preconditions.checkNotNull(event);
		Space space = event.getSpace();
		ItemEvent itemEvent = ao.create(ItemEvent.class);
		// For spaces, the space key serves as both the item id and the space key.
		itemEvent.setItemId(space.getKey());
		itemEvent.setItemType(space.getType());
		// The listener only forwards removed or trashed spaces, so every space row is stored as a
		// deletion.
		itemEvent.setEventType(DELETED_EVENT);
		itemEvent.setEventDate(new Date(event.getTimestamp()));
		itemEvent.setSpaceKey(space.getKey());
		itemEvent.setItemUrl(space.getUrlPath());
		itemEvent.save();

		logger.debug("Exiting add(SpaceEvent)");
	}

	@SuppressWarnings("unchecked")
	public void add(ContentEvent event) {
		logger.debug("Entering add(ContentEvent)");

		Preconditions.checkNotNull(event);

		String eventType;
		
		// Any event class not matched by the branches below, such as a removal or trashing, falls
		// through to the deleted label.
		if (event instanceof PageMoveEvent || event instanceof BlogPostMovedEvent) {
			eventType = MOVED_EVENT;
		} else if (event instanceof PageRestoreEvent || event instanceof BlogPostRestoreEvent) {
			eventType = RESTORED_EVENT;
		} else if (event instanceof ContentPermissionEvent) {
			eventType = MODIFIED_RESTRICTIONS_EVENT;
		} else if(event instanceof CommentEvent) {
			eventType = MODIFIED_COMMENTS_EVENT;
		} else {
			eventType = DELETED_EVENT;
		}
		
		// Events on content attachments also listed "blogPost" or "page" events.
		// We check for AttachmentEvent to create the correct ItemEvent.
		if (event instanceof AttachmentEvent) {
			for(Attachment attachment : ((AttachmentEvent) event).getAttachments()){
				ItemEvent itemEvent = ao.create(ItemEvent.class);
				// The "att" prefix keeps attachment ids apart from page or blog post ids stored in
				// the same column.
				itemEvent.setItemId("att" + attachment.getIdAsString());
				itemEvent.setItemType(attachment.getType());
				itemEvent.setEventDate(new Date(event.getTimestamp()));
				itemEvent.setEventType(eventType);
				itemEvent.setItemVersionId(attachment.getVersion());
				// The space key is read from the event's content, not from the attachment itself.
				itemEvent.setSpaceKey(extractSpaceKey(event));
				itemEvent.setItemUrl(attachment.getUrlPath());
				itemEvent.save();
			}
		} else {
			ContentEntityObject content = event.getContent();

			// For comment events the comment is swapped for its container, so the row describes
			// the commented page or post; a comment without a container produces no row.
			if(event instanceof CommentEvent){
				Comment comment = (Comment) content;
				content = comment.getContainer();
			}
			
			if (content != null) {
				ItemEvent itemEvent = ao.create(ItemEvent.class);
				itemEvent.setItemId(content.getIdAsString());
				itemEvent.setItemType(content.getType());
				itemEvent.setEventDate(new Date(event.getTimestamp()));
				itemEvent.setEventType(eventType);
				itemEvent.setItemVersionId(content.getVersion());
				itemEvent.setSpaceKey(extractSpaceKey(event));
				itemEvent.setItemUrl(content.getUrlPath());
				
				// Only move events fill in the old space key, so consumers can tell where the item
				// came from.
				if (event instanceof PageMoveEvent)
					itemEvent.setOldSpaceKey(((PageMoveEvent)event).getOldSpace().getKey());
				if (event instanceof BlogPostMovedEvent)
					itemEvent.setOldSpaceKey(((BlogPostMovedEvent) event).getOriginalSpace().getKey());

				itemEvent.save();
			}
		}

		logger.debug("Exiting add(ContentEvent)");
	}

	public ItemCollection<ItemEvent> getEvents(String eventType, String itemType, String spaceKey, final long ignoreOlderThan, int limit, int offset) {
		logger.debug("Entering getEvents");

		Preconditions.checkArgument(eventType != null && !eventType.isEmpty());
		Preconditions.checkArgument(limit > 0);
		Preconditions.checkArgument(offset >= 0);

		List<Object> params = new ArrayList<Object>();
		String whereClause;

		// A comma-separated value becomes an IN list with one placeholder for each non-empty
		// trimmed entry; for example, "moved, deleted" becomes "EVENT_TYPE IN (?, ?)" with params
		// [moved, deleted].
		if (eventType.contains(",")) {
			List<String> eventTypes = Lists.newArrayList(Splitter.on(",").trimResults().omitEmptyStrings().split(eventType));
			String eventTypesParams = Joiner.on(", ").join(Iterables.transform(eventTypes, Functions.constant("?")));
			whereClause = "EVENT_TYPE IN (" + eventTypesParams + ")";
			params.addAll(eventTypes);
		} else {
			whereClause = "EVENT_TYPE = ?";
			params.add(eventType);
		}

		if (itemType != null && !itemType.isEmpty()) {
			whereClause += " AND ITEM_TYPE = ?";
			params.add(itemType);
		}

		if (spaceKey != null && !spaceKey.isEmpty()) {
			whereClause += " AND SPACE_KEY = ?";
			params.add(spaceKey);
		}
		
		//the time is in millis since epoch so no need for a conversion.
		if (ignoreOlderThan > 0)
		{
			whereClause += " AND EVENT_DATE >= ?";
			params.add(new Date(ignoreOlderThan));
		}
		
		// All values are passed as bound parameters, so the param list must stay in the same order
		// as the placeholders appended above.
		Query query = Query.select().where(whereClause, params.toArray());
		
		// The count is taken before limit and offset are applied, so it gives the total number of
		// matching rows; with 250 matches, limit 100 and offset 200, the page holds 50 rows and
		// the count is 250.
		int count = ao.count(ItemEvent.class, query);
		ItemEvent[] eventItems = ao.find(ItemEvent.class, query.order("ID ASC").limit(limit).offset(offset));

		// Purging runs after the page has been read, so this call can still return rows that it
		// then deletes.
		purgeOldItemEvents();

		logger.debug("Exiting getEvents");

		return new ItemCollection<ItemEvent>(Lists.newArrayList(eventItems), count);
	}

	private void purgeOldItemEvents() {
		logger.debug("Entering purgeOldItemEvents");

		Calendar cal = Calendar.getInstance();
		// The threshold is the current time minus seven days; a call at noon on the 10th deletes
		// rows dated before noon on the 3rd.
		cal.add(Calendar.DATE, -EVENTS_RETENTION_IN_DAYS);
		Date thresholdDate = cal.getTime();

		ao.deleteWithSQL(ItemEvent.class, "EVENT_DATE < ?", thresholdDate);

		logger.debug("Exiting purgeOldItemEvents");
	}

	private String extractSpaceKey(ContentEvent event) {
		logger.debug("Entering extractSpaceKey");

		Preconditions.checkNotNull(event);

		// The result stays null when the content is missing, does not belong to a space, or
		// belongs to no space.
		String spaceKey = null;
		ContentEntityObject entity = event.getContent();

		if (entity != null && entity instanceof Spaced) {
			Space space = ((Spaced) entity).getSpace();

			if (space != null) {
				spaceKey = space.getKey();
			}
		}

		logger.debug("Exiting extractSpaceKey");

		return spaceKey;
	}
}
