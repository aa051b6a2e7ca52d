/*
 * JAXB element that carries only a group name and writes it directly through field access; the
 * permission and restriction models nest it.
 */
package com.garlanix.confluence.plugin.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "groupModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupModel {
	
	@XmlElement
	private String name;
		
	public GroupModel(String name) {
		this.name = name;
	}
}
