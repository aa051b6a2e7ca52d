/*
 * Defines the Active Objects table of recorded item events: item id, type, version and URL, the
 * event label and time, the current space key and, for moves, the previous one. @Preload fetches
 * all columns eagerly.
 */
package com.garlanix.confluence.plugin.incremental;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface ItemEvent extends Entity {

    void setItemId(String itemId);

    String getItemId();

    void setItemType(String itemType);

    String getItemType();

    void setEventDate(Date eventDate);

    Date getEventDate();

    void setEventType(String eventType);

    String getEventType();

    void setItemVersionId(int itemVersionId);

    int getItemVersionId();

    String getSpaceKey();

    void setSpaceKey(String spaceKey);

    String getOldSpaceKey();
    
    void setOldSpaceKey(String oldSpaceKey);
    
    void setItemUrl(String itemUrl);
    
    String getItemUrl();
}
