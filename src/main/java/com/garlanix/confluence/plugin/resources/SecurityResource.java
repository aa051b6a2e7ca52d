/*
 * Serves read-only JSON endpoints under /security that report Confluence users, group members,
 * global and space permissions, administrators and page view restrictions. Each public endpoint
 * first asks PermissionChecker whether the caller may use it. It then loads data through the
 * injected Confluence managers and maps it into UserModel, GroupModel, GlobalSpacePermissionModel
 * or RestrictionModel objects. Those go into a CollectionResultModel with result links, and an
 * exception inside the main work becomes a 500 response. Two caches are shared across requests:
 * usersCache maps user names to CachedUser entries filled on demand by UserCacheLoader, and
 * groupMembersCache holds a partly read member pager per group. That pager lets a follow-up
 * request with useCache=true at the next offset continue reading instead of skipping from the
 * start.
 */
package com.garlanix.confluence.plugin.resources;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.garlanix.confluence.plugin.helper.PermissionChecker;
import com.garlanix.confluence.plugin.model.CachedGroupPager;
import com.garlanix.confluence.plugin.model.CachedUser;
import com.garlanix.confluence.plugin.model.CollectionResultModel;
import com.garlanix.confluence.plugin.model.GlobalSpacePermissionModel;
import com.garlanix.confluence.plugin.model.GroupModel;
import com.garlanix.confluence.plugin.model.RestrictionModel;
import com.garlanix.confluence.plugin.model.UserModel;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriBuilderException;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@Path("/security")
@Produces({MediaType.APPLICATION_JSON})
@Component
public class SecurityResource extends BaseResource {
  private static final Logger logger = Logger.getLogger(SecurityResource.class);
  // Offset reported for results that are built in one piece rather than paged: global, space and
  // admin permissions and page restrictions.
  private static final int DEFAULT_OFFSET_NO_PAGINATION = 0;

  @ComponentImport
  private final SpacePermissionManager spacePermissionManager;
  @ComponentImport
  private final ContentPermissionManager contentPermissionManager;
  @ComponentImport
  private final PageManager pageManager;
  @ComponentImport
  private final SpaceManager spaceManager;
  @ComponentImport
  private final GroupManager groupManager;
  @ComponentImport
  private final UserAccessor userAccessor;
  private final PermissionChecker permissionChecker;
  // Keyed by user name; each entry wraps the UserModel the loader built, so a repeated lookup can
  // avoid a call to UserAccessor.
  private final Cache<String, CachedUser> usersCache;
  // Keyed by group name; an entry pairs the group with a member pager that has already been
  // advanced, together with the offset it now stands at.
  private final Cache<String, CachedGroupPager> groupMembersCache;

  @Autowired
  public SecurityResource(SpacePermissionManager spacePermissionManager, ContentPermissionManager contentPermissionManager, SpaceManager spaceManager, PageManager pageManager, GroupManager groupManager, UserAccessor userAccessor, PermissionManager permissionManager, CacheManager cacheManager) {
    logger.debug("Entering SecurityResource");

    // checkNotNull throws NullPointerException at once, so a missing dependency fails when the
    // component is built rather than on the first request.
    this.spacePermissionManager = checkNotNull(spacePermissionManager);
    this.contentPermissionManager = checkNotNull(contentPermissionManager);
    this.pageManager = checkNotNull(pageManager);
    this.groupManager = checkNotNull(groupManager);
    this.spaceManager = checkNotNull(spaceManager);
    this.userAccessor = checkNotNull(userAccessor);
    // The permissionManager argument is used only through this checker.
    this.permissionChecker = new PermissionChecker(permissionManager, spaceManager, userAccessor);
    // On a miss, get() runs UserCacheLoader; an entry is dropped after 4 hours without access, and
    // the cache holds at most 5000 names.
    this.usersCache = cacheManager.getCache("Garlanix Confluence Users Cache"
            , new UserCacheLoader(userAccessor),
            new CacheSettingsBuilder()
                    .expireAfterAccess(4, TimeUnit.HOURS)
                    .maxEntries(5000)
                    .build());
    // With replicateViaInvalidation a change on one node only invalidates the entry on other
    // nodes, so the pager object itself is not sent between nodes. At most 10 groups are held,
    // each for up to 1 hour without access.
    this.groupMembersCache = cacheManager.getCache("Garlanix Confluence Groups Cache"
            , new GroupCacheLoader(),
            new CacheSettingsBuilder()
                    .remote()
                    .replicateViaInvalidation() // replicate only cache invalidation
                    .expireAfterAccess(1, TimeUnit.HOURS)
                    .maxEntries(10)
                    .build());

    logger.debug("Exiting SecurityResource");
  }

  @GET
  @Path("/users")
  public Response getUsers(@DefaultValue(ResourceParameters.DEFAULT_RESULT_OFFSET) @QueryParam(ResourceParameters.RESULT_OFFSET_PARAMETER) int offset, @DefaultValue(ResourceParameters.DEFAULT_RESULT_LIMIT) @QueryParam(ResourceParameters.RESULT_LIMIT_PARAMETER) int limit, @Context UriInfo context) {
    logger.debug("Entering getUsers");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      // A limit of zero or below makes checkArgument throw IllegalArgumentException, which the
      // catch turns into a 500; a positive limit also ensures the size check in the loop can be
      // met.
      checkArgument(limit > 0);
      logger.debug("Loading the users.");
      Pager<User> usersPager = userAccessor.getUsers();
      // The pager is moved past the first offset users, so with offset 20 and limit 10 the loop
      // collects users 21 to 30 in pager order.
      usersPager.skipTo(offset);

      // Create the list of users
      List<UserModel> users = new ArrayList<>();

      for (User user : usersPager) {
        users.add(createUser(user));

        if (users.size() == limit)
          break;
      }

      CollectionResultModel<UserModel> result = new CollectionResultModel<>(users, offset, limit);
      // The last argument tells setResultLinks whether more users may follow; it is read from the
      // pager after the loop stopped.
      setResultLinks(result, context, offset, limit, usersPager.iterator().hasNext());

      responseBuilder = Response.ok(result);
    }
    catch (Exception ex) {
      logger.error("Unknown error has occurred when getting users.", ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getUsers");
    return responseBuilder.build();
  }

  @GET
  @Path("/users/{userName}")
  public Response getUser(@PathParam("userName") String userName, @DefaultValue("false") @QueryParam("useCache") boolean useCache, @Context UriInfo context) {
    logger.debug("Entering getUser");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      logger.debug(String.format("Loading the user '%s'.", userName));
      // With useCache the answer comes from usersCache and can be older than the directory, since
      // an entry that keeps being read never expires; without it UserAccessor is asked directly.
      UserModel result = getUser(userName, useCache);

      // Null means the name resolves to no user, whether the answer came from the directory or
      // from a cached entry.
      if (result == null) {
        String errorNotFound = String.format("User '%s' not found.", userName);
        logger.debug(errorNotFound);

        return getErrorResponse(Response.Status.NOT_FOUND, errorNotFound).build();
      }

      logger.debug(String.format("The user '%s' was retrieved.", userName));
      responseBuilder = Response.ok(result);
    }
    catch (Exception ex) {
      logger.error("Unknown error has occurred when getting a specific user.", ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getUser");
    return responseBuilder.build();
  }

  @GET
  @Path("/groups")
  public Response getGroupMembers(@DefaultValue("") @QueryParam("groupName") String groupName, @DefaultValue("false") @QueryParam("useCache") boolean useCache, @DefaultValue(ResourceParameters.DEFAULT_RESULT_OFFSET) @QueryParam(ResourceParameters.RESULT_OFFSET_PARAMETER) int offset, @DefaultValue(ResourceParameters.DEFAULT_RESULT_LIMIT) @QueryParam(ResourceParameters.RESULT_LIMIT_PARAMETER) int limit, @Context UriInfo context) {
    // The caller check and all other work happen in getGroupUsers; an omitted groupName arrives
    // there as the empty string.
    return getGroupUsers(context, groupName, useCache, offset, limit);
  }

  @GET
  @Path("/globalPermissions")
  public Response getGlobalReadPermissions(@Context UriInfo context) {
    logger.debug("Entering getGlobalSpacePermissions");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      logger.debug("Loading the global space permissions.");
      // Asking only for USECONFLUENCE returns just those grants, so the empty type list passed
      // below applies no further filter.
      List<SpacePermission> globalPermissions = spacePermissionManager.getGlobalPermissions("USECONFLUENCE");

      responseBuilder = Response.ok(createSpacePermissionsCollectionModel(context, globalPermissions, new ArrayList<String>()));
    }
    catch (Exception ex) {
      logger.error("Unknown error has occurred when getting global permissions.", ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getGlobalSpacePermissions");
    return responseBuilder.build();
  }

  @GET
  @Path("/spacePermissions/{spaceKey}")
  public Response getSpacePermissions(@PathParam("spaceKey") String spaceKey, @Context UriInfo context) {
    logger.debug("Entering getSpacePermissions");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    // The space must exist before the view check runs: an unknown key returns 404 and
    // checkUserCanViewSpace is never called for it.
    Space specificSpace = spaceManager.getSpace(spaceKey);

    if (specificSpace == null) {
      String errorNotFound = String.format("Space '%s' not found.", spaceKey);
      logger.debug(errorNotFound);

      return getErrorResponse(Response.Status.NOT_FOUND, errorNotFound).build();
    }

    // A caller who may not view this space gets the same unauthorized response as one refused by
    // the general check.
    if (!permissionChecker.checkUserCanViewSpace(spaceKey))
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      // Get the space permissions
      List<SpacePermission> spacePermissions = specificSpace.getPermissions();
      // Only VIEWSPACE grants are kept; other space permission types are dropped by the filter in
      // createSpacePermissionsCollectionModel.
      List<String> targetPermissionTypes = Arrays.asList("VIEWSPACE");

      responseBuilder = Response.ok(createSpacePermissionsCollectionModel(context, spacePermissions, targetPermissionTypes));
    }
    catch (Exception ex) {
      logger.error(String.format("Unknown error has occurred when getting space '%s' permissions.", spaceKey), ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getSpacePermissions");
    return responseBuilder.build();
  }

  @GET
  @Path("/globalAdmins")
  public Response getGlobalAdmins(@Context UriInfo context) {
    logger.debug("Entering getGlobalAdmins");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      logger.debug("Loading the global admin permissions.");
      List<SpacePermission> permissions = spacePermissionManager.getGlobalPermissions();
      // Both system administrators and Confluence administrators are reported; other global
      // permission types are skipped.
      List<String> targetPermissionTypes = Arrays.asList("SYSTEMADMINISTRATOR", "ADMINISTRATECONFLUENCE");

      responseBuilder = Response.ok(createSpacePermissionsCollectionModel(context, permissions, targetPermissionTypes));
    }
    catch (Exception ex) {
      logger.error("Unknown error has occurred when getting global admin permissions.", ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getGlobalAdmins");
    return responseBuilder.build();
  }

  // TODO: Add support for pagination.
  @GET
  @Path("/restrictions/{pageOrBlogId}")
  public Response getPageRestrictions(@PathParam("pageOrBlogId") Long pageOrBlogId, @Context UriInfo context) {
    logger.debug("Entering getPageRestrictions");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      // Get the page
      logger.debug(String.format("Loading the page '%s'.", pageOrBlogId));
      // getAbstractPage resolves pages and blog posts alike by id, so this one endpoint serves
      // both.
      AbstractPage page = pageManager.getAbstractPage(pageOrBlogId);

      if (page == null) {
        String errorNotFound = String.format("Page '%s' not found.", pageOrBlogId);
        logger.debug(errorNotFound);

        return getErrorResponse(Response.Status.NOT_FOUND, errorNotFound).build();
      }

      // Get the restriction sets. We only return the 'View' restrictions.
      logger.debug(String.format("Loading the content permission sets for page '%s'.", pageOrBlogId));
      // Only sets of type View are requested, so restrictions of any other type never reach the
      // result.
      List<ContentPermissionSet> permissionSets = contentPermissionManager.getContentPermissionSets(page.getEntity(), "View");

      // The restriction sets of the page.
      List<RestrictionModel> restrictions = new ArrayList<>();

      // Each View set becomes one RestrictionModel holding its own users and groups.
      for (ContentPermissionSet permissionSet : permissionSets) {
        List<UserModel> users = new ArrayList<>();
        List<GroupModel> groups = new ArrayList<>();

        // The restriction set info.
        long id = permissionSet.getId();
        String type = permissionSet.getType();
        // Type and id default to empty strings so each RestrictionModel gets non-null values even
        // when the owning content is missing.
        String owningContentType = "";
        String owningContentId = "";

        // The owning content may be undefined.
        ContentEntityObject owningContent = permissionSet.getOwningContent();

        if (owningContent != null) {
          owningContentType = owningContent.getType();
          owningContentId = owningContent.getIdAsString();
        }
        else {
          logger.warn(String.format("The owning content of the permission set '%s' associated to the page '%s' was undefined.", permissionSet.getId(), pageOrBlogId));
        }

        // A permission that is neither a user nor a group permission adds nothing to either list.
        for (ContentPermission contentPermission : permissionSet) {
          if (contentPermission.isUserPermission()) {
            // User subject can be null when the user was deleted.
            ConfluenceUser user = contentPermission.getUserSubject();

            if (user != null)
              users.add(createUser(user));
            else
              logger.warn(String.format("The user associated to the permission '%s' was undefined.", contentPermission.getId()));
          }
          else if (contentPermission.isGroupPermission()) {
            // No group lookup is made; the name is reported as stored on the permission.
            groups.add(new GroupModel(contentPermission.getGroupName()));
          }
        }

        // Add the restriction set for this page.
        RestrictionModel restriction = new RestrictionModel(id, type, owningContentType, owningContentId, users, groups);
        restrictions.add(restriction);
      }

      // All sets go out in one response at offset 0, and false tells setResultLinks that nothing
      // follows.
      CollectionResultModel<RestrictionModel> result = new CollectionResultModel<>(restrictions, DEFAULT_OFFSET_NO_PAGINATION, restrictions.size() + 1);
      setResultLinks(result, context, DEFAULT_OFFSET_NO_PAGINATION, restrictions.size(), false);

      responseBuilder = Response.ok(result);
    }
    catch (Exception ex) {
      logger.error("Unknown error has occurred when getting page restrictions.", ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getPageRestrictions");
    return responseBuilder.build();
  }

  private UserModel getUser(String userName, Boolean useCache) {
    logger.debug("Entering getUser");
    // A null name fails with NullPointerException, which the calling endpoint's catch turns into a
    // 500.
    checkNotNull(userName);
    UserModel result = null;

    // Lookup user by name
    if (useCache) {
      // On a miss the loader fills the entry first; an entry that holds no user yields null here.
      CachedUser cachedUser = usersCache.get(userName);

      if (cachedUser != null)
        result = cachedUser.getUser();
    }
    else
    {
      result = getUserModel(userName, userAccessor);
    }

    logger.debug("Exiting getUser");
    return result;
  }

  // Shared by the endpoints and, through getUserModel, by the cache loader.
  private static UserModel createUser(User user) {
    logger.debug("Entering createUser");
    checkNotNull(user);

    // Get user info
    String userName = user.getName();
    // The deactivation state is not looked up; users are always reported as active.
    Boolean isDeactivated = false;
    // Stays null when the user is not a ConfluenceUser or has no key, and the model is then built
    // with a null key.
    String userKey = null;

    if (user instanceof ConfluenceUser) {
      UserKey key = ((ConfluenceUser) user).getKey();
      
	  if (key != null)
        userKey = key.getStringValue();
    }

    // Create the user model from the confluence user.
    UserModel userModel = new UserModel(userKey, userName, user.getFullName(), user.getEmail(), isDeactivated);

    logger.debug("Exiting createUser");
    return userModel;
  }

  // Called both directly and by UserCacheLoader, each passing its own accessor; returns null when
  // the name resolves to no user.
  private static UserModel getUserModel(String userName, UserAccessor userAccessor) {
    logger.debug("Entering getUserModel");
    checkNotNull(userName);
    checkNotNull(userAccessor);

    // Load the user
    ConfluenceUser user = userAccessor.getUserByName(userName);
    UserModel userModel = null;

    if (user != null) {
      userModel = createUser(user);
    }
    else {
      logger.debug(String.format("The user '%s' was not found. This user was probably deleted.", userName));
    }

    logger.debug("Exiting getUserModel");
    return userModel;
  }

  // Returns null on a miss or on any error, so the caller falls back to the group manager;
  // checking containsKey first keeps a miss from going through get and the loader.
  private CachedGroupPager getCachedGroupPager(String groupName) {
    logger.debug("Entering getCachedGroupPager");
    CachedGroupPager cachedGroupPager = null;

    try {
      // Load the group members from the cache, if cached.
      if (groupMembersCache.containsKey(groupName))
        cachedGroupPager = groupMembersCache.get(groupName);
    }
    catch (Exception ex) {
      logger.error(String.format("Unknown error has occurred when getting the cached group page for '%s'.", groupName), ex);
    }

    logger.debug("Exiting getCachedGroupPager");
    return cachedGroupPager;
  }

  // Serves one page of group members. With useCache it can resume a pager the previous page left
  // in groupMembersCache, and afterwards stores the advanced pager for the next page; names whose
  // user is missing are skipped.
  private Response getGroupUsers(UriInfo context, String groupName, boolean useCache, int offset, int limit) {
    logger.debug("Entering getGroupUsers");
    logger.debug(String.format("Executed API call: %s.", context.getRequestUri()));

    if (!permissionChecker.isUserAllowed())
      return getUnauthorizedErrorResponse().build();

    ResponseBuilder responseBuilder;

    try {
      // As in getUsers, a limit of zero or below ends in a 500 through the catch.
      checkArgument(limit > 0);
      // Create the list of users
      List<UserModel> users = new ArrayList<>();

      // Load the group
      logger.debug(String.format("Loading the group '%s'.", groupName));
      CachedGroupPager cachedGroupPager = null;

      // Without useCache the group cache is neither read nor written.
      if (useCache)
        cachedGroupPager = getCachedGroupPager(groupName);

      Group group;

      if (cachedGroupPager != null) {
        logger.debug(String.format("Using the cached entry for the group '%s'.", groupName));
        // The group from a cached entry is used even when that entry's pager stands at a different
        // offset.
        group = cachedGroupPager.getGroup();
      }
      else {
        group = groupManager.getGroup(groupName);
      }

      if (group == null) {
        String errorNotFound = String.format("Group '%s' not found.", groupName);
        logger.debug(errorNotFound);

        return getErrorResponse(Response.Status.NOT_FOUND, errorNotFound).build();
      }

      // Get the members of the group.
      logger.debug(String.format("Getting members the group '%s'.", groupName));
      Pager<String> membersPager;

      // The cached pager is only reused when it is positioned at the requested offset, and only by
      // the request that takes it out of the cache.
      if (cachedGroupPager != null && cachedGroupPager.getCurrentOffset() == offset && groupMembersCache.remove(groupName, cachedGroupPager)) {
        logger.debug(String.format("Using the cached entry for the group members pager '%s' (offset: '%s').", groupName, offset));
        membersPager = cachedGroupPager.getMembersPager();
      }
      else {
        // A fresh pager starts at the first member, so skipTo moves it to the requested offset.
        membersPager = groupManager.getMemberNames(group);
        membersPager.skipTo(offset);
      }

      // Counts every name read, found or not, so nextOffset matches the pager's real position.
      int namesRead = 0;
      for (String userName : membersPager) {
        namesRead++;
        // With useCache each member lookup also goes through usersCache.
        UserModel user = getUser(userName, useCache);

        if (user == null) {
          logger.warn(String.format("The user '%s' associated to the group '%s' was not found.", userName, groupName));
          continue;
        }

        users.add(user);

        if (users.size() == limit)
          break;
      }

      logger.debug(String.format("The batch of members was retrieved for the group '%s'.", groupName));

      // The pager now stands after every name read, skipped ones included.
      int nextOffset = offset + namesRead;

      logger.debug(String.format("Adding the members pager in the cache for the group '%s' (offset: %s).", groupName, nextOffset));
      // The pager stored here has been advanced by the loop above. A request at nextOffset
      // takes it out of the cache and continues from it.
      if (useCache)
        groupMembersCache.put(groupName, new CachedGroupPager(group, membersPager, nextOffset));

      // The requested limit is reported, not the number found; users holds fewer entries when the
      // group runs out.
      CollectionResultModel<UserModel> result = new CollectionResultModel<>(users, offset, limit);
      setResultLinks(result, context, offset, limit, membersPager.iterator().hasNext());

      responseBuilder = Response.ok(result);
    }
    catch (Exception ex) {
      logger.error("Unknown error has occurred when getting group users.", ex);
      responseBuilder = this.getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, getErrorMessage(ex));
    }

    logger.debug("Exiting getGroupUsers");
    return responseBuilder.build();
  }

  // Filters the permissions by type, where an empty type list keeps them all, maps each to a
  // GlobalSpacePermissionModel with its user or group, and returns them as one unpaged collection.
  // Example: with SYSTEMADMINISTRATOR and ADMINISTRATECONFLUENCE as types, a VIEWSPACE grant is
  // skipped, while an ADMINISTRATECONFLUENCE grant to a group yields a model with that group and a
  // null user.
  private CollectionResultModel<GlobalSpacePermissionModel> createSpacePermissionsCollectionModel(UriInfo context, List<SpacePermission> spacePermissions, List<String> targetPermissionTypes) throws MalformedURLException, IllegalArgumentException, UriBuilderException {
    // Create the list of permissions
    List<GlobalSpacePermissionModel> permissionCollection = new ArrayList<>();

    for (SpacePermission spacePermission : spacePermissions) {
      // Exclude the users and groups that are not part of the target permission types.
      if (!targetPermissionTypes.isEmpty() &&
              !targetPermissionTypes.contains(spacePermission.getType()))
        continue;

      // Get the user or the group of the permission
      UserModel user = null;
      GroupModel group = null;

      // User and group are checked separately; a permission that is neither leaves both null, and
      // the model then carries only its id, type and anonymous flag.
      if (spacePermission.isUserPermission()) {
        // User subject can be null when the user was deleted.
        ConfluenceUser confluenceUser = spacePermission.getUserSubject();

        if (confluenceUser != null)
          user = createUser(confluenceUser);
        else
          logger.warn(String.format("The user associated to the permission '%s' was undefined.", spacePermission.getId()));
      }

      if (spacePermission.isGroupPermission()) {
        // Only the group name is kept; no group lookup is made.
        group = new GroupModel(spacePermission.getGroup());
      }

      GlobalSpacePermissionModel curPermissionModel = new GlobalSpacePermissionModel(spacePermission.getId(),
              spacePermission.getType(),
              spacePermission.isAnonymousPermission(),
              user,
              group);

      permissionCollection.add(curPermissionModel);
    }

    CollectionResultModel<GlobalSpacePermissionModel> result = new CollectionResultModel<>(
            permissionCollection,
            DEFAULT_OFFSET_NO_PAGINATION,
            permissionCollection.size() + 1);

    setResultLinks(result, context, DEFAULT_OFFSET_NO_PAGINATION, permissionCollection.size(), false);

    return result;
  }

  // Fills usersCache on a miss: builds the model through getUserModel and wraps it, a null model
  // included, so a name with no user is cached as well.
  private class UserCacheLoader implements CacheLoader<String, CachedUser> {
    private final UserAccessor userAccessor;

    public UserCacheLoader(UserAccessor userAccessor) {
      this.userAccessor = checkNotNull(userAccessor);
    }

    // Loads a user.
    @Override
    public CachedUser load(@Nonnull String userName) {
      logger.debug(String.format("The user '%s' is not cached and it will be loaded.", userName));
      UserModel cachedUser = getUserModel(userName, userAccessor);

      return new CachedUser(cachedUser);
    }
  }

  private class GroupCacheLoader implements CacheLoader<String, CachedGroupPager> {
    // Group entries are only added explicitly; nothing is loaded on a miss.
    @Override
    public CachedGroupPager load(@Nonnull String groupName) {
      return null;
    }
  }
}
