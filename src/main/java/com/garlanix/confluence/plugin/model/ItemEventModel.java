/*
 * Data carrier for one item change event, which the incremental resource returns: the item's id,
 * type and version, when the event happened, its kind, the space keys involved and a URL. The full
 * constructor checks the required values and tags the base entity with type "event". The
 * no-argument constructor and the setters allow unchecked instances, such as those JAXB creates.
 */
package com.garlanix.confluence.plugin.model;

import com.google.common.base.Preconditions;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Serialized with field access, so the accessors do not affect the element names; the fields
 * themselves are written.
 */
@XmlRootElement(name = "itemEvent")
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemEventModel extends BaseEntityModel {	
	@XmlElement private String itemId;

	@XmlElement private String itemType;

	@XmlElement private int itemVersionId;

	@XmlElement private Date eventDate;

	@XmlElement private String eventType;

	@XmlElement private String spaceKey;

	/**
	 * Filled by the resource from the event's old space key; the constructor does not check it, so
	 * it may be null.
	 */
	@XmlElement private String oldSpaceKey;
	
	@XmlElement private String url;
	
	/**
	 * JAXB needs a no-argument constructor; instances built this way skip every check in the full
	 * constructor, so required fields start as null.
	 */
	public ItemEventModel() { }

	public ItemEventModel(int id, String itemId, String itemType, Date eventDate, String eventType, int itemVersionId, String spaceKey, String oldSpaceKey, String url) {
		// Item id, item type and event type must be non-empty and the date non-null, or an
		// IllegalArgumentException or NullPointerException is thrown before any field is set; the
		// version id, space keys and URL are not checked.
		Preconditions.checkArgument(itemId != null && !itemId.isEmpty());
		Preconditions.checkArgument(itemType != null && !itemType.isEmpty());
		Preconditions.checkNotNull(eventDate);
		Preconditions.checkArgument(eventType != null && !eventType.isEmpty());
		
		// The id and the fixed type "event" are stored in the base entity, not in fields of this
		// class.
		super.setId(id);
		super.setType("event");
		
		this.itemId = itemId;
		this.itemType = itemType;
		this.eventDate = eventDate;
		this.eventType = eventType;
		this.itemVersionId = itemVersionId;
		this.spaceKey = spaceKey;
		this.oldSpaceKey = oldSpaceKey;
		this.url = url;
	}
	
	/**
	 * None of the setters repeat the constructor's checks, so they can set a required value to
	 * null or empty.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}
	
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemType() {
		return itemType;
	}
	
	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}
	
	public void setItemVersionId(int itemVersionId) {
		this.itemVersionId = itemVersionId;
	}

	public int getItemVersionId() {
		return itemVersionId;
	}
	
	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getOldSpaceKey() {
		return oldSpaceKey;
	}

	public void setOldSpaceKey(String oldSpaceKey) {
		this.oldSpaceKey = oldSpaceKey;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
