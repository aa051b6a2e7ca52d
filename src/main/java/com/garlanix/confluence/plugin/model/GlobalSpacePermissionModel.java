/*
 * JAXB data carrier for one permission record: its id, its type, an anonymous-access flag, and the
 * user or group it applies to. With field access, all five fields are written as elements, and no
 * accessors are involved.
 */
package com.garlanix.confluence.plugin.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "globalSpacePermissionModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlobalSpacePermissionModel {

  @XmlElement
  private long id;

  @XmlElement
  private String type;

  /**
   * Boxed, so it may be null; JAXB then omits the element by default.
   */
  @XmlElement
  private Boolean isAnonymousAllowed;

  @XmlElement
  private UserModel user;

  @XmlElement
  private GroupModel group;

  public GlobalSpacePermissionModel(
      long id, String type, Boolean isAnonymousAllowed, UserModel user, GroupModel group) {
    this.id = id;
    this.type = type;
    this.isAnonymousAllowed = isAnonymousAllowed;
    this.user = user;
    this.group = group;
  }
}
