/*
 * Checks the role and group queries in PolicyUtils, and the switching of two dynamic groups for
 * the session user. Before each test the docbase holds four users with privilege values 0, 8, 16
 * and 0. dm_superusers contains ion, the superusers dynamic group contains ana, and the browse-all
 * dynamic group contains ana and ion. The docbase is kept in a field so tests can open further
 * sessions on the same data.
 */
package ro.seltarel.documentum.stada.common.utils.policy;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.InMemoryDocbase;
import com.documentum.fc.common.DfException;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.saveUser;

public class PolicyUtilsTest {

    private InMemoryDocbase docbase;

    private IDfSession session;

    @Before
    public void saveUsersAndGroups() throws Exception {
        // Sessions come from this one docbase rather than TestRepository.session, which would
        // start an empty repository.
        docbase = new InMemoryDocbase();
        session = docbase.newSession("ana");
        saveUser(session, "ana", 0);
        saveUser(session, "admin", 8);
        saveUser(session, "root", 16);
        saveUser(session, "ion", 0);
        group("dm_superusers", "ion");
        group(PolicyUtils.SUPERUSERS_DYNAMIC_GROUP, "ana");
        group(PolicyUtils.BROWSE_ALL_DYNAMIC_GROUP, "ana", "ion");
    }

    /**
     * Membership is written only to i_all_users_names, and the group is saved and returned so that
     * a test can take its id.
     */
    private IDfPersistentObject group(String name, String... members) throws Exception {
        IDfPersistentObject group = session.newObject("dm_group");
        group.setString("group_name", name);
        for (String member : members)
            group.appendString("i_all_users_names", member);
        group.save();
        return group;
    }

    @Test
    public void privilegesAndSuperusersMembershipMakeAdministrators() throws Exception {
        // Session user ana has privilege 0 and holds neither role, even though she is in the
        // superusers dynamic group. admin with 8 is only a system admin, root with 16 is a
        // superuser, and ion counts as both through membership in dm_superusers.
        assertFalse(PolicyUtils.isSystemAdmin(session));
        assertFalse(PolicyUtils.isSuperuser(session));
        assertTrue(PolicyUtils.isSystemAdmin(session.getUser("admin")));
        assertFalse(PolicyUtils.isSuperuser(session.getUser("admin")));
        assertTrue(PolicyUtils.isSuperuser(session.getUser("root")));
        assertTrue(PolicyUtils.isSystemAdmin(docbase.newSession("ion")));
        assertTrue(PolicyUtils.isSuperuser(session.getUser("ion")));
    }

    @Test
    public void groupMembershipIsReadFromAllUsersNames() throws Exception {
        // ana is found in the superusers dynamic group and ion is not. ion's groups come back in
        // the order they were saved, and an unknown user gives an empty array.
        assertTrue(PolicyUtils.isCurrentUserInGroup(session, PolicyUtils.SUPERUSERS_DYNAMIC_GROUP));
        assertFalse(PolicyUtils.isUserInGroup(session, "ion", PolicyUtils.SUPERUSERS_DYNAMIC_GROUP));
        assertArrayEquals(new String[]{"dm_superusers", PolicyUtils.BROWSE_ALL_DYNAMIC_GROUP},
                PolicyUtils.getUserGroups(session, "ion"));
        assertEquals(0, PolicyUtils.getUserGroups(session, "nobody").length);
    }

    @Test
    public void dynamicGroupsAreSwitchedOnOnceAndOff() throws Exception {
        // Enabling answers true when it switches the group on and false when it was already on.
        // The state belongs to the session, so a new session for ana starts with the group off.
        assertTrue(PolicyUtils.ensureSuperusersDynamicGroup(session));
        assertFalse(PolicyUtils.ensureSuperusersDynamicGroup(session));
        assertTrue(PolicyUtils.ensureBrowseAllDynamicGroup(session));
        assertTrue(PolicyUtils.isDynamicGroupEnabled(session, PolicyUtils.SUPERUSERS_DYNAMIC_GROUP));
        assertFalse(PolicyUtils.isDynamicGroupEnabled(docbase.newSession("ana"), PolicyUtils.SUPERUSERS_DYNAMIC_GROUP));

        // Each remove call switches its group off, leaving the session with no dynamic groups.
        PolicyUtils.removeSuperusersDynamicGroup(session);
        assertFalse(PolicyUtils.isDynamicGroupEnabled(session, PolicyUtils.SUPERUSERS_DYNAMIC_GROUP));
        PolicyUtils.removeBrowseAllDynamicGroup(session);
        assertEquals(0, session.getDynamicGroupCount());
    }

    @Test
    public void aNonMemberCannotSwitchADynamicGroupOn() throws Exception {
        try {
            // ion is not a member of the superusers dynamic group, so enabling it fails with the
            // message id KL_USER_NOT_IN_GROUP.
            PolicyUtils.ensureSuperusersDynamicGroup(docbase.newSession("ion"));
            fail();
        } catch (DfException e) {
            assertEquals("KL_USER_NOT_IN_GROUP", e.getMessageId());
        }
    }

    @Test
    public void findNameNamesUsersAndGroupsOnly() throws Exception {
        // The ids of a user and of a group resolve to their names, and any other object's id fails
        // with DMC_POLICY_INVALID_ID. The second dm_superusers group saved here has no members.
        assertEquals("ion", PolicyUtils.findName(session, session.getUser("ion").getObjectId()));
        assertEquals("dm_superusers", PolicyUtils.findName(session, group("dm_superusers").getObjectId()));
        try {
            PolicyUtils.findName(session, save(session, "dm_document", "report").getObjectId());
            fail();
        } catch (DfException e) {
            assertEquals("DMC_POLICY_INVALID_ID", e.getMessageId());
        }
    }
}
