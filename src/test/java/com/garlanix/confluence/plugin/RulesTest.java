/*
 * Each nested group gets a fresh host, because JUnit also runs HostTest's BeforeEach and AfterEach
 * around nested tests. The tests publish through host.execute or host.eventPublisher, or write a
 * record straight through host.ao, and then check the answer's status or fields.
 */
package com.garlanix.confluence.plugin;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.event.events.space.SpaceEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.spaces.Space;
import com.fasterxml.jackson.databind.JsonNode;
import com.garlanix.confluence.plugin.incremental.ItemEvent;

import host.ConfluenceHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The rules and error paths that the jobs rest on, grouped by the part that keeps them.
 */
class RulesTest extends HostTest {
	@Nested
	class Access {
		@Test
		void refusesWhoIsNeitherAdminNorInPluginGroup() throws Exception {
			// Refusals answer 401. bob signs in but is neither an admin nor in the plugin group, a
			// null user sends no credentials, and nobody is not a known user.
			assertEquals(401, status("bob", "security/users"));
			assertEquals(401, status(null, "security/users"));
			assertEquals(401, status("nobody", "incremental/deletedSpaces"));
		}

		@Test
		void admitsAdminOutsidePluginGroup() throws Exception {
			assertEquals(200, status("admin", "security/globalAdmins"));
		}

		@Test
		void refusesSpaceTheCallerCannotView() throws Exception {
			// crawler passes the caller check but cannot view HR, so both calls that take a space
			// answer 401, while admin reads the same changes.
			assertEquals(401, status("crawler", "security/spacePermissions/HR"));
			assertEquals(401, status("crawler", "incremental/changes?space=HR"));
			assertEquals(200, status("admin", "incremental/changes?space=HR"));
		}
	}

	@Nested
	class Recording {
		@Test
		void recordsEachListedKindUnderItsEventType() throws Exception {
			// These are four kinds in one run: blog post 103 restored, a View restriction on page
			// 102, the removal of 301, which is recorded on page 101 as modifiedComments, and the
			// removal of 104 in HR.
			host.execute("restore 103");
			host.execute("restrict 102 View bob");
			host.execute("remove 301");
			host.execute("remove 104");

			JsonNode ds = get("crawler", "incremental/changes?space=DS");
			assertEquals(Arrays.asList("restored", "modifiedRestrictions", "modifiedComments"), each(ds, "eventType"));
			assertEquals(Arrays.asList("blogpost", "page", "page"), each(ds, "itemType"));
			assertEquals(Arrays.asList("103", "102", "101"), each(ds, "itemId"));
			assertEquals(Collections.singletonList("deleted"), each(get("admin", "incremental/changes?space=HR"), "eventType"));
		}

		@Test
		void moveIsRecordedInNewSpaceWithOldSpaceKey() throws Exception {
			// Moves are recorded in the target space HR, which only admin can read; oldSpaceKey
			// keeps DS for both the page and the blog post.
			host.execute("move 101 HR");
			host.execute("move 103 HR");

			JsonNode hr = get("admin", "incremental/changes?space=HR");
			assertEquals(Arrays.asList("moved", "moved"), each(hr, "eventType"));
			assertEquals(Arrays.asList("page", "blogpost"), each(hr, "itemType"));
			assertEquals(Arrays.asList("DS", "DS"), each(hr, "oldSpaceKey"));
		}

		@Test
		void attachmentEventRecordsEachAttachmentInPageSpace() throws Exception {
			// One event carrying two attachments gives one record for each, filed in the space of
			// their container.
			host.eventPublisher.publish(new ConfluenceHost.AttachmentRemoved((Attachment) host.confluence.find("201"), (Attachment) host.confluence.find("202")));

			JsonNode ds = get("crawler", "incremental/changes?space=DS");
			assertEquals(Arrays.asList("att201", "att202"), each(ds, "itemId"));
			assertEquals(Arrays.asList("attachment", "attachment"), each(ds, "itemType"));
		}

		@Test
		void dropsEditRestrictionsAndEventsOfNoListedKind() throws Exception {
			// An Edit restriction and two anonymous event subclasses of no listed kind leave both
			// lists empty.
			host.execute("restrict 102 Edit bob");
			host.eventPublisher.publish(new ContentEvent(host.confluence.getAbstractPage(101)) { });
			host.eventPublisher.publish(new SpaceEvent(host.confluence.getSpace("DS")) { });

			assertEquals(Collections.emptyList(), each(get("crawler", "incremental/changes?space=DS"), "itemId"));
			assertEquals(Collections.emptyList(), each(get("crawler", "incremental/deletedSpaces"), "itemId"));
		}
	}

	@Nested
	class IncrementalChanges {
		@Test
		void needsSpace() throws Exception {
			assertEquals(400, status("crawler", "incremental/changes"));
		}

		@Test
		void filtersByItemType() throws Exception {
			host.execute("trash 101");
			host.execute("trash 201");

			assertEquals(Collections.singletonList("att201"), each(get("crawler", "incremental/changes?space=DS&type=attachment"), "itemId"));
		}

		@Test
		void ignoresRecordsOlderThanGivenTime() throws Exception {
			// The 20 ms sleeps on each side of since keep both records clear of the cutoff even
			// with a coarse clock, so only 102 is newer.
			host.execute("trash 101");
			Thread.sleep(20);
			long since = System.currentTimeMillis();
			Thread.sleep(20);
			host.execute("trash 102");

			assertEquals(Collections.singletonList("102"), each(get("crawler", "incremental/changes?space=DS&ignoreOlderThan=" + since), "itemId"));
		}

		@Test
		void purgesRecordsOlderThanSevenDaysOnRead() throws Exception {
			// The record is written straight through host.ao so that its eventDate can be set
			// eight days back, past the seven-day limit.
			ItemEvent old = host.ao.create(ItemEvent.class);
			old.setItemId("100");
			old.setItemType("page");
			old.setEventType("deleted");
			old.setSpaceKey("DS");
			old.setEventDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
			old.save();

			// The first read still lists the old record and the second is empty, so the purge done
			// on a read shows only in later reads.
			assertEquals(Collections.singletonList("100"), each(get("crawler", "incremental/changes?space=DS"), "itemId"));
			assertEquals(Collections.emptyList(), each(get("crawler", "incremental/changes?space=DS"), "itemId"));
		}
	}

	@Nested
	class Security {
		@Test
		void answers404ForWhatIsUnknown() throws Exception {
			// An unknown user, also with useCache, an unknown group, space key or content id each
			// answer 404.
			assertEquals(404, status("crawler", "security/users/nobody"));
			assertEquals(404, status("crawler", "security/users/nobody?useCache=true"));
			assertEquals(404, status("crawler", "security/groups?groupName=nobody"));
			assertEquals(404, status("crawler", "security/spacePermissions/XX"));
			assertEquals(404, status("crawler", "security/restrictions/999"));
		}

		@Test
		void skipsGroupMemberWithNoUser() throws Exception {
			// developers has a member with no user; it is skipped, the page still fills to the
			// limit, and the next link carries start=2.
			JsonNode first = get("crawler", "security/groups?groupName=developers&limit=2");
			assertEquals(Arrays.asList("bob", "carol"), each(first, "username"));
			assertEquals("security/groups?groupName=developers&limit=2&start=2", next(first));
		}

		@Test
		void cachedGroupPageIsTheUncachedPage() throws Exception {
			get("crawler", "security/groups?groupName=developers&limit=2&useCache=true");

			// The call above with useCache fills the cache. This cached page must match the
			// uncached one below and, as the last page, has no next link.
			JsonNode cached = get("crawler", "security/groups?groupName=developers&limit=2&start=2&useCache=true");
			assertEquals(Arrays.asList("carol", "admin"), each(cached, "username"));
			assertNull(next(cached));
			assertEquals(Arrays.asList("carol", "admin"), each(get("crawler", "security/groups?groupName=developers&limit=2&start=2"), "username"));
		}
	}
}
