/*
 * Runs the plug-in inside a fake Confluence in one process. The constructor seeds the in-memory
 * content, migrates the ItemEvent table in a fresh H2 database, and starts the listener through
 * afterPropertiesSet. It then serves the three resources through Jersey, with a filter that sets
 * the thread-local user before every request, or sets it to null when there is no Basic header.
 * main reads commands from standard input until end of input or quit. execute maps each command to
 * an event through eventFor and publishes it on the calling thread, so the listeners have run
 * before the reply prints. stop calls the listener's destroy before it stops the server.
 */
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostMovedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.security.ContentPermissionEvent;
import com.atlassian.confluence.event.events.space.SpaceEvent;
import com.atlassian.confluence.event.events.types.Removed;
import com.atlassian.confluence.event.events.types.Trashed;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.event.api.EventPublisher;
import com.garlanix.confluence.plugin.incremental.IncrementalEventListener;
import com.garlanix.confluence.plugin.incremental.ItemEvent;
import com.garlanix.confluence.plugin.incremental.ItemEventService;
import com.garlanix.confluence.plugin.incremental.ItemEventServiceImpl;
import com.garlanix.confluence.plugin.resources.IncrementalResource;
import com.garlanix.confluence.plugin.resources.SecurityResource;
import com.garlanix.confluence.plugin.resources.VersionResource;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Stands in for Confluence, which can't be had here: loads the plug-in as Confluence would (its
 * Active Objects table, its component, its listener and its REST resources under
 * /rest/garlanix/1.0/), holds a small content in memory, signs each request in as the user named
 * by its HTTP Basic header (no password check) and fires Confluence's events for typed commands.
 */
public class ConfluenceHost {
	private static final Logger logger = Logger.getLogger(ConfluenceHost.class);
	private static final String USAGE = "usage: trash|remove ID|SPACEKEY, move ID SPACEKEY, restore ID, comment ID, restrict ID View|Edit USERNAME, quit";

	public final InMemoryConfluence confluence = new InMemoryConfluence();
	public final EventPublisher eventPublisher = new EventPublisher();
	public final ActiveObjects ao = new ActiveObjects("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
	private final IncrementalEventListener listener;
	private final HttpServer server;
	private long nextCommentId = 302;

	public ConfluenceHost(int port) throws Exception {
		addContent();
		ao.migrate(ItemEvent.class);
		ItemEventService itemEventService = new ItemEventServiceImpl(ao);
		listener = new IncrementalEventListener(eventPublisher, itemEventService);
		listener.afterPropertiesSet();

		ResourceConfig config = new ResourceConfig()
				.register(new IncrementalResource(itemEventService, confluence, confluence, confluence))
				.register(new SecurityResource(confluence, confluence, confluence, confluence, confluence, confluence, confluence, new CacheManager()))
				.register(new VersionResource())
				.register((ContainerRequestFilter) request -> AuthenticatedUserThreadLocal.set(signedInUser(request.getHeaderString(HttpHeaders.AUTHORIZATION))), ContainerRequestFilter.class);
		server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/rest/garlanix/1.0/"), config);
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		ConfluenceHost host = new ConfluenceHost(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8090));
		logger.info("Serving http://127.0.0.1:" + host.getPort() + "/rest/garlanix/1.0/ - " + USAGE);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			if (!line.trim().isEmpty())
				System.out.println(host.execute(line));
		}

		host.stop();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() throws Exception {
		listener.destroy();
		server.stop(0);

		// Jersey gives the server a pool of its own, which stopping the server leaves running.
		if (server.getExecutor() instanceof ExecutorService)
			((ExecutorService) server.getExecutor()).shutdown();
	}

	/**
	 * Publishes the event that the typed command fires and says what was published, or gives the
	 * usage line.
	 */
	public String execute(String line) {
		String[] words = line.trim().split("\\s+");
		// A lone word gives no event, and an id or key that finds nothing gives a null target,
		// which fails every instanceof check below: "trash 999" and "restore" both give the usage
		// line.
		Object event = words.length > 1 ? eventFor(words, confluence.find(words[1])) : null;

		if (event == null)
			return USAGE;

		eventPublisher.publish(event);
		return "published " + event.getClass().getSimpleName() + " for " + words[1];
	}

	private Object eventFor(String[] words, Object target) {
		boolean removed = words[0].equals("remove");

		// Only trash and remove accept a space, an attachment or a comment; every later command
		// needs a page or blog post.
		if ((removed || words[0].equals("trash")) && words.length == 2) {
			if (target instanceof Space)
				return removed ? new SpaceRemoved((Space) target) : new SpaceTrashed((Space) target);
			if (target instanceof Attachment)
				return removed ? new AttachmentRemoved((Attachment) target) : new AttachmentTrashed((Attachment) target);
			if (target instanceof Comment)
				return removed ? new CommentRemoved((Comment) target) : new CommentTrashed((Comment) target);
			if (target instanceof AbstractPage)
				return removed ? new ContentRemoved((AbstractPage) target) : new ContentTrashed((AbstractPage) target);
			return null;
		}

		if (!(target instanceof AbstractPage))
			return null;

		AbstractPage page = (AbstractPage) target;
		boolean blogPost = page.getType().equals("blogpost");

		if (words[0].equals("restore") && words.length == 2)
			return blogPost ? new BlogPostRestoreEvent(page) : new PageRestoreEvent(page);
		if (words[0].equals("comment") && words.length == 2)
			return new CommentAdded(confluence.addContent(new Comment(nextCommentId++, page)));

		// A space key that is unknown gives the usage line and leaves the page in its old space.
		if (words[0].equals("move") && words.length == 3 && confluence.getSpace(words[2]) != null) {
			Space oldSpace = page.getSpace();
			page.setSpace(confluence.getSpace(words[2]));
			return blogPost ? new BlogPostMovedEvent(page, oldSpace) : new PageMoveEvent(page, oldSpace);
		}

		ConfluenceUser user = words.length == 4 ? confluence.getUserByName(words[3]) : null;

		if (words[0].equals("restrict") && user != null && (words[2].equals("View") || words[2].equals("Edit")))
			return new ContentPermissionEvent(page, confluence.restrict(page, words[2], user, null));

		return null;
	}

	private ConfluenceUser signedInUser(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;

		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
		return confluence.getUserByName(credentials.split(":", 2)[0]);
	}

	/**
	 * Users admin (a global ADMINISTRATECONFLUENCE), crawler (in garlanix-connector-plugin-users),
	 * bob and carol; spaces DS and HR (crawler can't view HR); pages 101, 102 and 104 (in HR), blog
	 * post 103, attachments 201 and 202 and comment 301 on page 101; page 102 has View and Edit
	 * restrictions.
	 */
	private void addContent() {
		ConfluenceUser admin = confluence.addUser("admin", "Ada Admin");
		ConfluenceUser crawler = confluence.addUser("crawler", "Crawler Bot");
		ConfluenceUser bob = confluence.addUser("bob", "Bob Brown");
		ConfluenceUser carol = confluence.addUser("carol", "Carol Clark");
		confluence.addGroup("garlanix-connector-plugin-users", "crawler");
		confluence.addGroup("confluence-users", "admin", "crawler", "bob", "carol");
		confluence.addGroup("developers", "ghost", "bob", "carol", "admin");
		confluence.addGroup("confluence-administrators", "admin");

		confluence.addGlobalPermission(new SpacePermission("USECONFLUENCE", null, "confluence-users"));
		confluence.addGlobalPermission(new SpacePermission("USECONFLUENCE", crawler, null));
		confluence.addGlobalPermission(new SpacePermission("SYSTEMADMINISTRATOR", null, "confluence-administrators"));
		confluence.addGlobalPermission(new SpacePermission("ADMINISTRATECONFLUENCE", admin, null));

		Space ds = confluence.addSpace("DS");
		ds.getPermissions().add(new SpacePermission("VIEWSPACE", crawler, null));
		ds.getPermissions().add(new SpacePermission("VIEWSPACE", null, "confluence-users"));
		ds.getPermissions().add(new SpacePermission("VIEWSPACE", null, null));
		ds.getPermissions().add(new SpacePermission("EDITSPACE", null, "developers"));
		Space hr = confluence.addSpace("HR");
		hr.getPermissions().add(new SpacePermission("VIEWSPACE", admin, null));
		hr.getPermissions().add(new SpacePermission("VIEWSPACE", carol, null));

		AbstractPage home = confluence.addContent(new AbstractPage(101, "page", ds));
		AbstractPage restricted = confluence.addContent(new AbstractPage(102, "page", ds));
		confluence.addContent(new AbstractPage(103, "blogpost", ds));
		confluence.addContent(new AbstractPage(104, "page", hr));
		confluence.addContent(new Attachment(201, home));
		confluence.addContent(new Attachment(202, home));
		confluence.addContent(new Comment(301, home));
		confluence.restrict(restricted, "View", carol, null);
		confluence.restrict(restricted, "View", null, "developers");
		confluence.restrict(restricted, "Edit", bob, null);
	}

	// The events that Confluence fires for the commands; the plug-in sees them through their types.
	static class ContentRemoved extends ContentEvent implements Removed {
		ContentRemoved(ContentEntityObject content) { super(content); }
	}

	static class ContentTrashed extends ContentEvent implements Trashed {
		ContentTrashed(ContentEntityObject content) { super(content); }
	}

	public static class AttachmentRemoved extends AttachmentEvent implements Removed {
		public AttachmentRemoved(Attachment... attachments) { super(attachments[0].getContainer(), Arrays.asList(attachments)); }
	}

	static class AttachmentTrashed extends AttachmentEvent implements Trashed {
		AttachmentTrashed(Attachment... attachments) { super(attachments[0].getContainer(), Arrays.asList(attachments)); }
	}

	static class CommentAdded extends CommentEvent {
		CommentAdded(Comment comment) { super(comment); }
	}

	static class CommentRemoved extends CommentEvent implements Removed {
		CommentRemoved(Comment comment) { super(comment); }
	}

	static class CommentTrashed extends CommentEvent implements Trashed {
		CommentTrashed(Comment comment) { super(comment); }
	}

	static class SpaceRemoved extends SpaceEvent implements Removed {
		SpaceRemoved(Space space) { super(space); }
	}

	static class SpaceTrashed extends SpaceEvent implements Trashed {
		SpaceTrashed(Space space) { super(space); }
	}
}
