package com.garlanix.confluence.plugin.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One page of results with its offset, its limit and the links to the base, this page and the next
 * page. The next link stays null on the last page.
 */
@XmlRootElement(name = "collectionResultModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class CollectionResultModel<T> {
	@XmlElement private final List<T> results;

	/**
	 * The offset passed to the constructor is serialized under the name start.
	 */
	@XmlElement private final int start;

	@XmlElement private final int limit;

	/**
	 * Serialized as _links and created empty here. Callers fill base, self and next through
	 * getLinks() after construction.
	 */
	@XmlElement(name = "_links") private final LinksModel links = new LinksModel();

	public CollectionResultModel(List<T> results, int offset, int limit) {
		this.results = results;
		this.start = offset;
		this.limit = limit;
	}

	public LinksModel getLinks() {
		return links;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class LinksModel {
		@XmlElement private String base;

		@XmlElement private String self;

		@XmlElement private String next;

		public void setBase(String base) {
			this.base = base;
		}

		public void setSelf(String self) {
			this.self = self;
		}

		public void setNext(String next) {
			this.next = next;
		}
	}
}
