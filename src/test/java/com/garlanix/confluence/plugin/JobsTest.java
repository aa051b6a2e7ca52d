/*
 * Each test drives the host with execute commands that publish events, or reads its fixture as the
 * asserts expect it, and then checks the REST answer through HostTest's get and each. Paged
 * answers are followed with next, which cuts the REST base off the link so that get can call it as
 * a relative path, until next gives null.
 */
package com.garlanix.confluence.plugin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * One test a job, through the host as a user sees it.
 */
class JobsTest extends HostTest {
	@Test
	void versionNeedsNoSignIn() throws Exception {
		// A null user sends no Authorization header, yet get still asserts status 200.
		assertEquals("2.1.0", get(null, "version").get("value").asText());
	}

	@Test
	void trashedPageIsRecorded() throws Exception {
		// execute returns the host's report of what it published; the record's url is page 101's
		// URL path.
		assertEquals("published ContentTrashed for 101", host.execute("trash 101"));

		JsonNode record = get("crawler", "incremental/changes?space=DS").get("results").get(0);
		assertEquals("101", record.get("itemId").asText());
		assertEquals("page", record.get("itemType").asText());
		assertEquals("deleted", record.get("eventType").asText());
		assertEquals("DS", record.get("spaceKey").asText());
		assertEquals("/pages/viewpage.action?pageId=101", record.get("url").asText());
	}

	@Test
	void changesArePagedWithNextLinkWhileMoreRemain() throws Exception {
		// This gives four records in DS, and attachment 201's itemId gains the att prefix; with
		// limit=2 they split, in recorded order, into pages [101, 102] and [103, att201].
		host.execute("trash 101");
		host.execute("remove 102");
		host.execute("restore 103");
		host.execute("trash 201");

		JsonNode first = get("crawler", "incremental/changes?space=DS&limit=2");
		assertEquals(Arrays.asList("101", "102"), each(first, "itemId"));
		JsonNode second = get("crawler", next(first));
		assertEquals(Arrays.asList("103", "att201"), each(second, "itemId"));
		// The second page holds the last records, so its next link is null.
		assertNull(next(second));
	}

	@Test
	void deletedSpacesListsSpaceDeletionsOnly() throws Exception {
		// Removing HR and trashing DS are space events and come back in that order; trashing page
		// 101 must not appear.
		host.execute("remove HR");
		host.execute("trash 101");
		host.execute("trash DS");

		assertEquals(Arrays.asList("HR", "DS"), each(get("crawler", "incremental/deletedSpaces"), "itemId"));
	}

	@Test
	void usersArePagedWithNextLinkWhileMoreRemain() throws Exception {
		// Four users with limit=3 give a page of three and then a last page of one.
		JsonNode first = get("crawler", "security/users?limit=3");
		assertEquals(Arrays.asList("admin", "crawler", "bob"), each(first, "username"));
		JsonNode second = get("crawler", next(first));
		assertEquals(Collections.singletonList("carol"), each(second, "username"));
		assertNull(next(second));
	}

	@Test
	void userByName() throws Exception {
		JsonNode user = get("crawler", "security/users/carol");
		assertEquals("Carol Clark", user.get("displayName").asText());
		assertEquals("key-carol", user.get("userKey").asText());
	}

	@Test
	void groupMembers() throws Exception {
		assertEquals(Arrays.asList("admin", "crawler", "bob", "carol"), each(get("crawler", "security/groups?groupName=confluence-users"), "username"));
	}

	@Test
	void globalPermissionsAreUseConfluence() throws Exception {
		JsonNode permissions = get("crawler", "security/globalPermissions");
		assertEquals(Arrays.asList("USECONFLUENCE", "USECONFLUENCE"), each(permissions, "type"));
		assertEquals("confluence-users", permissions.get("results").get(0).get("group").get("name").asText());
	}

	@Test
	void spacePermissionsAreViewSpace() throws Exception {
		JsonNode permissions = get("crawler", "security/spacePermissions/DS");
		assertEquals(Arrays.asList("VIEWSPACE", "VIEWSPACE", "VIEWSPACE"), each(permissions, "type"));
		// isAnonymousAllowed is read as text, so the booleans compare as "false" and "true"; only
		// the third DS permission is anonymous.
		assertEquals(Arrays.asList("false", "false", "true"), each(permissions, "isAnonymousAllowed"));
	}

	@Test
	void globalAdmins() throws Exception {
		assertEquals(Arrays.asList("SYSTEMADMINISTRATOR", "ADMINISTRATECONFLUENCE"), each(get("crawler", "security/globalAdmins"), "type"));
	}

	@Test
	void pageRestrictionsAreTheViewSets() throws Exception {
		// Only View sets come back: one here, holding user carol and group developers.
		JsonNode set = get("crawler", "security/restrictions/102").get("results");
		assertEquals(1, set.size());
		assertEquals("View", set.get(0).get("type").asText());
		assertEquals("carol", set.get(0).get("users").get(0).get("username").asText());
		assertEquals("developers", set.get(0).get("groups").get(0).get("name").asText());
	}
}
