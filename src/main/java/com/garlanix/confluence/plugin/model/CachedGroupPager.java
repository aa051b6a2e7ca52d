/*
 * Bundles a group, a pager over member name strings and an integer offset into one immutable
 * Serializable value; the constructor is the only place the three fields are set.
 */
package com.garlanix.confluence.plugin.model;

import com.atlassian.user.Group;
import com.atlassian.user.search.page.Pager;

import java.io.Serializable;

public class CachedGroupPager implements Serializable {
    private static final long serialVersionUID = 8026406752290207728L;
    private final Group group;
    private final Pager<String> membersPager;
    /**
     * Stored beside the pager; nothing here checks its sign or compares it with what the pager
     * holds.
     */
    private final int currentOffset;

    public Group getGroup() {
        return this.group;
    }

    public Pager<String> getMembersPager() {
        return this.membersPager;
    }

    public int getCurrentOffset() {
        return this.currentOffset;
    }

    public CachedGroupPager(Group group, Pager<String> membersPager, int currentOffset) {
        this.group = group;
        this.membersPager = membersPager;
        this.currentOffset = currentOffset;
    }
}
