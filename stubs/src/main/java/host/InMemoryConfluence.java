/*
 * Keeps users, groups, spaces, content and permissions in insertion-ordered maps and lists, which
 * the add methods and restrict fill, and answers the manager interfaces from them. Group
 * membership is held as member names, so getGroupNames and hasPermission match users by name, and
 * a member name with no user is kept as it is.
 */
package host;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stands in for Confluence's managers: users, groups, spaces, pages and permissions held in memory,
 * and the permission checks computed from them.
 */
public class InMemoryConfluence implements UserAccessor, GroupManager, SpaceManager, PageManager, PermissionManager, SpacePermissionManager, ContentPermissionManager {
	private final Map<String, ConfluenceUser> users = new LinkedHashMap<>();
	private final Map<String, List<String>> groupMembers = new LinkedHashMap<>();
	private final Map<String, Space> spaces = new LinkedHashMap<>();
	private final Map<String, ContentEntityObject> contents = new LinkedHashMap<>();
	private final List<SpacePermission> globalPermissions = new ArrayList<>();
	private final List<ContentPermissionSet> restrictionSets = new ArrayList<>();

	// region content
	public ConfluenceUser addUser(String name, String fullName) {
		ConfluenceUser user = new HostUser(name, fullName);
		users.put(name, user);
		return user;
	}

	public void addGroup(String name, String... memberNames) {
		groupMembers.put(name, Arrays.asList(memberNames));
	}

	public Space addSpace(String key) {
		Space space = new Space(key);
		spaces.put(key, space);
		return space;
	}

	public void addGlobalPermission(SpacePermission permission) {
		globalPermissions.add(permission);
	}

	public <T extends ContentEntityObject> T addContent(T content) {
		contents.put(content.getIdAsString(), content);
		return content;
	}

	/**
	 * Adds a restriction to the content's set of that type, making the set when there is none.
	 */
	public ContentPermission restrict(ContentEntityObject content, String type, ConfluenceUser user, String groupName) {
		List<ContentPermissionSet> sets = getContentPermissionSets(content, type);
		// Content is matched by identity, so every View restriction on page 102 joins the one View
		// set that was made for it first.
		ContentPermissionSet set = sets.isEmpty() ? new ContentPermissionSet(type, content) : sets.get(0);

		if (sets.isEmpty())
			restrictionSets.add(set);

		ContentPermission permission = new ContentPermission(type, user, groupName);
		set.addContentPermission(permission);
		return permission;
	}

	/**
	 * The content of that id, or else the space of that key; null for neither.
	 */
	public Object find(String idOrKey) {
		return contents.containsKey(idOrKey) ? contents.get(idOrKey) : spaces.get(idOrKey);
	}
	// endregion

	// region UserAccessor
	@Override
	public Pager<User> getUsers() {
		return new Pager<>(new ArrayList<User>(users.values()));
	}

	@Override
	public ConfluenceUser getUserByName(String name) {
		return users.get(name);
	}

	@Override
	public List<String> getGroupNames(User user) {
		return groupMembers.keySet().stream().filter(group -> groupMembers.get(group).contains(user.getName())).collect(Collectors.toList());
	}
	// endregion

	// region GroupManager
	@Override
	public Group getGroup(String groupName) {
		return groupMembers.containsKey(groupName) ? () -> groupName : null;
	}

	@Override
	public Pager<String> getMemberNames(Group group) {
		return new Pager<>(groupMembers.get(group.getName()));
	}
	// endregion

	@Override
	public Space getSpace(String spaceKey) {
		return spaces.get(spaceKey);
	}

	@Override
	public AbstractPage getAbstractPage(long id) {
		Object content = contents.get(String.valueOf(id));
		return content instanceof AbstractPage ? (AbstractPage) content : null;
	}

	/**
	 * VIEW of a space comes from its VIEWSPACE permissions, ADMINISTER of the application from the
	 * SYSTEMADMINISTRATOR and ADMINISTRATECONFLUENCE global permissions; each is given to the user,
	 * to one of the user's groups or to anonymous users.
	 */
	@Override
	public boolean hasPermission(User user, Permission permission, Object target) {
		List<SpacePermission> granted;
		List<String> types;

		// Confluence also checks other permissions and targets, such as pages; here every other
		// pair gives false.
		if (permission == Permission.VIEW && target instanceof Space) {
			granted = ((Space) target).getPermissions();
			types = Arrays.asList("VIEWSPACE");
		} else if (permission == Permission.ADMINISTER && target == TARGET_APPLICATION) {
			granted = globalPermissions;
			types = Arrays.asList("SYSTEMADMINISTRATOR", "ADMINISTRATECONFLUENCE");
		} else {
			return false;
		}

		List<String> userGroups = user == null ? new ArrayList<>() : getGroupNames(user);

		for (SpacePermission granting : granted) {
			boolean toUser = granting.isUserPermission() && user != null && granting.getUserSubject().getName().equals(user.getName());
			boolean toGroup = granting.isGroupPermission() && userGroups.contains(granting.getGroup());

			if (types.contains(granting.getType()) && (toUser || toGroup || granting.isAnonymousPermission()))
				return true;
		}

		return false;
	}

	// region SpacePermissionManager
	@Override
	public List<SpacePermission> getGlobalPermissions() {
		return globalPermissions;
	}

	@Override
	public List<SpacePermission> getGlobalPermissions(String permissionType) {
		return globalPermissions.stream().filter(permission -> permission.getType().equals(permissionType)).collect(Collectors.toList());
	}
	// endregion

	@Override
	public List<ContentPermissionSet> getContentPermissionSets(ContentEntityObject content, String type) {
		return restrictionSets.stream().filter(set -> set.getOwningContent() == content && set.getType().equals(type)).collect(Collectors.toList());
	}

	private static final class HostUser implements ConfluenceUser {
		private final String name;
		private final String fullName;

		HostUser(String name, String fullName) {
			this.name = name;
			this.fullName = fullName;
		}

		public String getName() {
			return name;
		}

		public String getFullName() {
			return fullName;
		}

		public String getEmail() {
			return name + "@example.com";
		}

		public UserKey getKey() {
			return new UserKey("key-" + name);
		}
	}
}
