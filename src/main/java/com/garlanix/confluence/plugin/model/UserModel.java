/*
 * Describes one user for both JAXB output and Java serialization; cached users and the permission
 * and restriction models embed it.
 */
package com.garlanix.confluence.plugin.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "userModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserModel implements Serializable {
  private static final long serialVersionUID = 1746194886904245041L;

  @XmlElement private final String username;

  @XmlElement private final String userKey;

  @XmlElement private final String email;

  @XmlElement private final String displayName;

  /**
   * Unlike the other fields, this one is not final and has package access, so code in this package
   * can change it after construction; being boxed, it can also be null.
   */
  @XmlElement Boolean isDeactivated;

  /**
   * The parameter order (userKey, username, displayName, email) differs from the field order, so
   * callers must follow the constructor's order.
   */
  public UserModel(
      String userKey, String username, String displayName, String email, Boolean isDeactivated) {
    this.userKey = userKey;
    this.username = username;
    this.displayName = displayName;
    this.email = email;
    this.isDeactivated = isDeactivated;
  }
}
