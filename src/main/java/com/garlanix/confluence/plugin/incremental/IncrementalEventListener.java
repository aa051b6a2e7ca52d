/*
 * Records content and space lifecycle events as persisted rows so that changes can be fetched
 * later in batches. Confluence's event publisher calls spaceEvent and contentEvent, which filter
 * events by type and pass the ones they keep to ItemEventService.add. Spring builds the bean with
 * both dependencies injected and then calls afterPropertiesSet; destroy unregisters it from the
 * publisher.
 */
package com.garlanix.confluence.plugin.incremental;

import com.atlassian.confluence.event.events.content.ContentEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostMovedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.security.ContentPermissionEvent;
import com.atlassian.confluence.event.events.space.SpaceEvent;
import com.atlassian.confluence.event.events.types.Removed;
import com.atlassian.confluence.event.events.types.Trashed;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.google.common.base.Preconditions;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IncrementalEventListener implements InitializingBean, DisposableBean {
    private static final Logger logger = Logger.getLogger(IncrementalEventListener.class);

    @ConfluenceImport
    private final EventPublisher eventPublisher;

    @ConfluenceImport
    private final ItemEventService itemEventService;

    @Autowired
    public IncrementalEventListener(EventPublisher eventPublisher, ItemEventService itemEventService) {
        logger.debug("Entering IncrementalEventListener");

        this.eventPublisher = Preconditions.checkNotNull(eventPublisher);
        this.itemEventService = Preconditions.checkNotNull(itemEventService);

        // Registering with the publisher is what makes the two @EventListener methods receive
        // published events.
        eventPublisher.register(this);

        logger.debug("Exiting IncrementalEventListener");
    }

    @EventListener
    public void spaceEvent(SpaceEvent event) {
        logger.debug("Entering spaceEvent");

        // Any failure while storing is caught and logged, so an error in recording one event does
        // not leave this handler or stop the action that raised the event.
        try {
            // Only removed or trashed spaces are kept, which is why add(SpaceEvent) always writes
            // them as deletions.
            if (event instanceof Removed || event instanceof Trashed)
                itemEventService.add(event);
        } catch (Exception ex) {
            logger.error("An error has occurred on Space event processing", ex);
        }

        logger.debug("Exiting spaceEvent");
    }

    @EventListener
    public void contentEvent(ContentEvent event) {
        logger.debug("Entering contentEvent");

        try {
            // Removals, trashing, moves, restores and every comment event are forwarded unchanged;
            // the service later maps each class to its event-type label.
            if (event instanceof Removed || event instanceof Trashed || event instanceof PageMoveEvent || event instanceof BlogPostMovedEvent || event instanceof PageRestoreEvent || event instanceof BlogPostRestoreEvent || event instanceof CommentEvent) {
                itemEventService.add(event);
            } else if (event instanceof ContentPermissionEvent) {
                ContentPermissionEvent contentPermissionEvent = (ContentPermissionEvent) event;
                ContentPermission contentPermission = contentPermissionEvent.getContentPermission();

                if (contentPermission != null && "View".equals(contentPermission.getType())) // We care only about "View" permissions
                    itemEventService.add(event);
            }
        } catch (Exception ex) {
            logger.error("An error has occurred on Content event processing", ex);
        }

        logger.debug("Exiting contentEvent");
    }

    // region InitializingBean
    @Override
    public void afterPropertiesSet() throws Exception {
        logger.info("Enabling plugin");
        eventPublisher.register(this);
    }
    // endregion

    // region DisposableBean
    @Override
    public void destroy() throws Exception {
        logger.debug("Entering destroy");

        // Without unregistering, the publisher would keep delivering events to this instance after
        // Spring has disposed of it.
        eventPublisher.unregister(this);

        logger.debug("Exiting destroy");
    }
    // endregion
}
