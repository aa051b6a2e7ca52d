/*
 * Immutable Serializable wrapper around a single UserModel, which is itself Serializable, so the
 * wrapper can be written out as a whole.
 */
package com.garlanix.confluence.plugin.model;

import java.io.Serializable;

public class CachedUser implements Serializable {
    private static final long serialVersionUID = 1428797208030621575L;
    private final UserModel user;

    public UserModel getUser() {
        return this.user;
    }

    public CachedUser(UserModel user) {
        this.user = user;
    }
}
