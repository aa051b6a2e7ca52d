package com.garlanix.confluence.plugin.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Id and type shared by the entity models; both are serialized.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BaseEntityModel {
	/**
	 * With field access JAXB reads these private fields itself, so the class needs no getters to
	 * serialize them.
	 */
	@XmlElement private int id;

	@XmlElement private String type;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
