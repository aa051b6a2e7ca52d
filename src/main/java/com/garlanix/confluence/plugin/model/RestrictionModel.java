/*
 * JAXB data carrier for one restriction: its id and type, the type and id of the owning content,
 * and the users and groups it lists. The lists are kept by reference as passed, and with field
 * access each entry is written as a repeated element.
 */
package com.garlanix.confluence.plugin.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "restrictionModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class RestrictionModel {

  @XmlElement
  private long id;

  @XmlElement
  private String type;

  @XmlElement
  private String owningContentType;

  @XmlElement
  private String owningContentId;

  @XmlElement
  private List<UserModel> users;

  @XmlElement
  private List<GroupModel> groups;

  public RestrictionModel(
      long id,
      String type,
      String owningContentType,
      String owningContentId,
      List<UserModel> users,
      List<GroupModel> groups) {
    this.id = id;
    this.type = type;
    this.owningContentType = owningContentType;
    this.owningContentId = owningContentId;
    this.users = users;
    this.groups = groups;
  }
}
