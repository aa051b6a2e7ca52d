/*
 * Records space and content events and returns them as filtered, paged collections; @Transactional
 * makes Active Objects run each call inside a transaction.
 */
package com.garlanix.confluence.plugin.incremental;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.event.events.space.SpaceEvent;

@Transactional
public interface ItemEventService {
    void add(SpaceEvent event);

    void add(ContentEvent event);

    ItemCollection<ItemEvent> getEvents(String eventType, String itemType, String spaceKey, final long ignoreOlderThan, int limit, int offset);
}
