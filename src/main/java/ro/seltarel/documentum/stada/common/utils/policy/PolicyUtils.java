package ro.seltarel.documentum.stada.common.utils.policy;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfUser;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

/**
 * Utility class for handling dynamic group membership and user to id mappings
 */
public class PolicyUtils {

    /**
     * Passed as the source argument of every DfLogger call; this class has no instances, so the
     * class object itself serves as that source.
     */
    private static final Object logger = PolicyUtils.class;

    /**
     * The name of the built-in Dynamic browse all group
     */
    public static final String BROWSE_ALL_DYNAMIC_GROUP = "dm_browse_all_dynamic";

    /**
     * The name of the built-in Dynamic superusers group
     */
    public static final String SUPERUSERS_DYNAMIC_GROUP = "dm_superusers_dynamic";

    /**
     * Query used by this utility class
     */
    private static final String IS_IN_GROUP_QUERY
            = "select count(*) from dm_group where group_name = '%2' and any i_all_users_names = '%1'";

    /**
     * Query used by this utility class
     */
    private static final String GROUP_LIST_QUERY
            = "select group_name from dm_group where any i_all_users_names = '%1'";

    /**
     * The private constructor - prevents any instances of this class.
     */
    private PolicyUtils() {
    }

    /**
     * Ensures that the given user has been assigned the
     * <code>dm_superusers_dynamic</code> group.
     *
     * @param session the session to use
     * @return a boolean indicating whether the user was added to the
     *         group or has already been a member
     * @throws DfException if it is not possible to perform any operation
     */
    public static boolean ensureSuperusersDynamicGroup(IDfSession session) throws DfException {
        // Returns what ensureDynamicGroup returns: true only when the group was activated by this
        // call. A login user who is not in the group gets a DfException.
        return ensureDynamicGroup(session, SUPERUSERS_DYNAMIC_GROUP);
    }

    /**
     * Forcibly drops the <code>dm_superusers_dynamic</code> group
     * from the session.
     *
     * @param session the session to use
     * @throws DfException if it is not possible to perform any operation
     */
    public static void removeSuperusersDynamicGroup(IDfSession session) throws DfException {
        removeDynamicGroup(session, SUPERUSERS_DYNAMIC_GROUP);
    }

    /**
     * Ensures that the given user has been assigned the
     * <code>dm_browse_all_dynamic</code> group.
     *
     * @param session  the session to use
     * @return a boolean indicating whether the user was actually added to the
     *         group or the user has already been a member
     * @throws DfException if it is not possible to acquire the role
     */
    public static boolean ensureBrowseAllDynamicGroup(IDfSession session) throws DfException {
        return ensureDynamicGroup(session, BROWSE_ALL_DYNAMIC_GROUP);
    }

    /**
     * Forcibly drops the <code>dm_browse_all_dynamic</code> group
     * from the session.
     *
     * @param session the session to use
     * @throws DfException thrown if it is not possible to perform any operation
     */
    public static void removeBrowseAllDynamicGroup(IDfSession session) throws DfException {
        removeDynamicGroup(session, BROWSE_ALL_DYNAMIC_GROUP);
    }

    /**
     * Ensures that the current user has been assigned the given dynamic group.<br>
     * This method first verifies if the user is a member of the group,
     * then if it hasn't been already assigned the dynamic group it adds it
     * to the session.
     *
     * @param session   the session to use
     * @param groupName the name of the dynamic group
     * @return <code>true</code> if the group was added, <code>false</code>
     *         if it was already assigned
     * @throws DfException if the user is not a member of the group or the
     *                     operation fails
     */
    public static boolean ensureDynamicGroup(IDfSession session, String groupName) throws DfException {
        // Checked up front because the membership query would otherwise turn a null name into an
        // empty group name, since QueryUtils writes null arguments as empty strings.
        if (groupName == null)
            throw new IllegalArgumentException("null groupName");
        // The guard keeps the string building and the extra getLoginUserName calls from running
        // when debug output is off.
        if (DfLogger.isDebugEnabled(logger))
            DfLogger.debug(logger, "ensureDynamicGroup called - userName: [" + session.getLoginUserName() + "] - groupName: [" + groupName + "]", null, null);
        // Non-members get an exception rather than a false return, because false from this method
        // means the group was already active.
        if (!isCurrentUserInGroup(session, groupName)) {
            DfLogger.warn(logger, "ensureDynamicGroup - user [" + session.getLoginUserName() + "] is noy a member of group [" + groupName + "]", null, null);
            throw new DfException("[KL_USER_NOT_IN_GROUP] user "
                    + session.getLoginUserName() + " is noy a member of group " + groupName);
        }
        // The group is added only when it is not already in the session's dynamic group list.
        // Repeated calls are therefore harmless, and only the first one returns true.
        if (isDynamicGroupEnabled(session, groupName)) {
            if (DfLogger.isDebugEnabled(logger))
                DfLogger.debug(logger, "ensureDynamicGroup: user [" + session.getLoginUserName() + "] was already assigned to group [" + groupName + "]", null, null);
            return false;
        } else {
            if (DfLogger.isDebugEnabled(logger))
                DfLogger.debug(logger, "ensureDynamicGroup: adding ser [" + session.getLoginUserName() + "] to group [" + groupName + "]", null, null);
            session.addDynamicGroup(groupName);
            return true;
        }
    }

    /**
     * Forcibly drops a dynamic group from the given session. This acts as a
     * convenience wrapper around the
     * {@link IDfSession#removeDynamicGroup(java.lang.String)} method.
     *
     * @param session   the session to use
     * @param groupName the name of the dynamic group
     * @throws DfException if it is not possible to perform the operation
     */
    public static void removeDynamicGroup(IDfSession session, String groupName) throws DfException {
        // Rejects null for the same reason as ensureDynamicGroup.
        if (groupName == null)
            throw new IllegalArgumentException("null groupName");
        // This log line resolves the user through session.getUser(null), so the guard also keeps
        // that lookup off the normal path.
        if (DfLogger.isDebugEnabled(logger))
            DfLogger.debug(logger, "disableDynamicGroup called - userName: [" + session.getUser(null).getUserName() + "] - groupName: [" + groupName + "]", null, null);
        // No membership or enabled check is made first; the request goes straight to the session.
        session.removeDynamicGroup(groupName);
    }

    /**
     * Checks if a user is currently assigned to the given dynamic group.
     *
     * @param session   the session to use
     * @param groupName the name of the dynamic group
     * @return <code>true</code> if the user is a member of the group and the
     *         group is active in the session
     * @throws DfException if it is not possible to perform the operation
     */
    public static boolean isDynamicGroupEnabled(IDfSession session,
                                                String groupName) throws DfException {
        if (groupName == null)
            throw new IllegalArgumentException("null groupName");
        if (DfLogger.isDebugEnabled(logger))
            DfLogger.debug(logger, "isDynamicGroupEnabled called - userName: [" + session.getLoginUserName() + "] - groupName: [" + groupName + "]", null, null);
        // Non-members return false without scanning the session list, so a true result always
        // implies membership in the repository group.
        if (!isCurrentUserInGroup(session, groupName)) {
            DfLogger.warn(logger, "isDynamicGroupEnabled - user [" + session.getLoginUserName() + "] is noy a member of group [" + groupName + "]", null, null);
            return false;
        }
        // The count is re-read on every pass. Names are compared with String.equals, so the match
        // is exact and case-sensitive.
        for (int i = 0; i < session.getDynamicGroupCount(); i++) {
            if (groupName.equals(session.getDynamicGroup(i))) {
                if (DfLogger.isDebugEnabled(logger))
                    DfLogger.debug(logger, "isDynamicGroupEnabled - user [" + session.getLoginUserName() + "] is actively partecipating in group [" + groupName + "]", null, null);
                return true;
            }
        }
        if (DfLogger.isDebugEnabled(logger))
            DfLogger.debug(logger, "isDynamicGroupEnabled - user [" + session.getLoginUserName() + "] is not actively partecipating in group [" + groupName + "]", null, null);
        return false;
    }

    /**
     * Checks whether the given {@link IDfSession}'s user is a system administrator.<br>
     * This essentially is a convenience wrapper around the
     * {@link #isSystemAdmin(com.documentum.fc.client.IDfUser)} method
     *
     * @param session the session to check
     * @return a <code>boolean</code> flag indicating whether the user is a
     *         system administrator or not.
     * @throws DfException if it is not possible to execute the operation
     */
    public static boolean isSystemAdmin(IDfSession session) throws DfException {
        // Both session wrappers get the user through getUser(null) and then judge it exactly as an
        // explicit IDfUser would be judged.
        return isSystemAdmin(session.getUser(null));
    }

    /**
     * Checks whether the given {@link IDfSession}'s user is a superuser.<br>
     * This essentially is a convenience wrapper around the
     * {@link #isSuperuser(com.documentum.fc.client.IDfUser)} method
     *
     * @param session the session to check
     * @return a <code>boolean</code> flag indicating whether the user is a
     *         superuser or not.
     * @throws DfException if it is not possible to execute the operation
     */
    public static boolean isSuperuser(IDfSession session) throws DfException {
        return isSuperuser(session.getUser(null));
    }

    /**
     * Checks whether the given {@link IDfUser} is defined as a system
     * administrator or is a superuser.
     *
     * @param user the user to check
     * @return a <code>boolean</code> flag indicating whether the user is a
     *         system administrator or not.
     * @throws DfException if it is not possible to execute the operation
     */
    public static boolean isSystemAdmin(IDfUser user) throws DfException {
        // A superuser always counts as a system administrator here, so this method is true
        // whenever isSuperuser is true.
        return (user.isSystemAdmin()
                || isSuperuser(user));
    }

    /**
     * Checks whether the given {@link IDfUser} is defined as a superuser or
     * a member of the <code>dm_superusers</code> group.
     *
     * @param user the user to check
     * @return a <code>boolean</code> flag indicating whether the user is a
     *         superuser or not.
     * @throws DfException if it is not possible to execute the operation
     */
    public static boolean isSuperuser(IDfUser user) throws DfException {
        // The flag is tested first, and the dm_superusers membership query runs only when the flag
        // is false.
        return (user.isSuperUser()
                || isUserInGroup(user.getSession(), user.getUserName(), "dm_superusers"));
    }

    /**
     * Checks whether the session's login user is a member of the specified group.
     *
     * @param session   the session to use
     * @param groupName the name of the group
     * @return a <code>boolean</code> flag indicating whether the user is a
     *         member of the group or not
     * @throws DfException if it is not possible to execute the operation
     */
    public static boolean isCurrentUserInGroup(IDfSession session, String groupName) throws DfException {
        // Membership is judged for the session's login user name.
        return isUserInGroup(session, session.getLoginUserName(), groupName);
    }

    /**
     * Checks whether the given user is a member of the specified group.
     *
     * @param session   the session to use
     * @param userName  the username to check
     * @param groupName the name of the group
     * @return a <code>boolean</code> flag indicating whether the user is a
     *         member of the group or not
     * @throws DfException if it is not possible to execute the operation
     */
    public static boolean isUserInGroup(IDfSession session,
                                        String userName,
                                        String groupName) throws DfException {
        // Arguments map by position: %1 is the user and %2 the group, which is why the query text
        // names %2 first. Quotes are doubled, so a user a'b is written as 'a''b'.
        String query = QueryUtils.toDql(IS_IN_GROUP_QUERY, new String[]{userName, groupName});
        int count = QueryUtils.executeCountQuery(session, query);
        // Any positive count means membership. A query with no rows is reported as 0, which means
        // not a member.
        if (count > 0)
            return true;
        return false;
    }

    /**
     * Finds all the groups to which the specified user is a member of.
     *
     * @param session  the session to use
     * @param userName the name of the user to check for group membership
     * @return an array of group names
     * @throws DfException if it is not possible to execute the operation
     */
    public static String[] getUserGroups(IDfSession session,
                                         String userName) throws DfException {

        // The user is matched on i_all_users_names, so groups reached through nested membership
        // are listed too. A user with no groups gets an empty array, never null.
        String query = QueryUtils.toDql(GROUP_LIST_QUERY, new String[]{userName});
        return QueryUtils.getStrings(session, query);
    }

    /**
     * Finds the name of the user or group that matches the provided ID.
     *
     * @param session the session to use
     * @param id      the identifier of the object
     * @return the name of the object that has the specified ID
     * @throws DfException if it is not possible to perform any operation or
     *                     if the provided <code>id</code> does not match a user or a group
     */
    public static String findName(IDfSession session, IDfId id) throws DfException {
        // The object is fetched before its type part is examined, so an ID of any other type is
        // still fetched before the invalid-ID exception is thrown.
        IDfPersistentObject object = session.getObject(id);
        // The type part is carried in the ID itself. It decides which name attribute is read.
        switch (id.getTypePart()) {
            case IDfId.DM_USER:
                return object.getString("user_name");
            case IDfId.DM_GROUP:
                return object.getString("group_name");
            // Every other type leaves the switch and reaches the throw below; this method never
            // returns null.
            default: /* fall thru is intentional */
        }
        throw new DfException("[DMC_POLICY_INVALID_ID] ID not a user or group - " + id.toString());
    }
}
