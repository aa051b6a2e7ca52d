/*
 * JAXB payload that exposes a fixed version string as a single element named value.
 */
package com.garlanix.confluence.plugin.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "versionModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class VersionModel {
	
	@XmlElement (name = "value")
	private final String version;

	public String getVersion() {
		return this.version;
	}
	/**
	 * Every instance carries the same hard-coded string; nothing can set another.
	 */
	public VersionModel() {
		this.version = "2.1.0";
	}	
}
