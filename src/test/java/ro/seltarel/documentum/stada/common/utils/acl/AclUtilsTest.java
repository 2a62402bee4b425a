/*
 * Checks AclUtils against one ACL named sales, owned by dm_dbo and saved before each test with
 * five grants: dm_owner, dm_world, the administrators group, readers and editors. Results are read
 * back through session.getACL(owner, name) and compared as one string of accessors and permits, so
 * both the order and the values of the entries matter.
 */
package ro.seltarel.documentum.stada.common.utils.acl;

import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfSession;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class AclUtilsTest {

    private IDfSession session;

    @Before
    public void saveAcl() throws Exception {
        session = session("dmadmin");
        IDfACL acl = (IDfACL) session.newObject("dm_acl");
        acl.setObjectName("sales");
        acl.setString("owner_name", "dm_dbo");
        acl.grant("dm_owner", 7, null);
        acl.grant("dm_world", 3, null);
        acl.grant(AclUtils.FOLIUM_ADMINISTRATORS_GROUP, 7, null);
        acl.grant("readers", 1, null);
        acl.grant("editors", 6, null);
        acl.save();
    }


    /**
     * Joins accessor names and permits with commas on each side of a slash, for example
     * dm_owner,dm_world,readers/7,3,1; names and permits line up by position.
     */
    private static String permits(IDfACL acl) throws Exception {
        return acl.getAllRepeatingStrings("r_accessor_name", ",") + "/" + acl.getAllRepeatingStrings("r_accessor_permit", ",");
    }

    @Test
    public void accessorsLeaveOutOwnerWorldAndAdministrators() throws Exception {
        // Only readers and editors remain, in grant order; the owner, world and administrators
        // entries are left out.
        assertEquals(Arrays.asList("readers", "editors"), AclUtils.getAccessorsAsList(session.getACL("dm_dbo", "sales")));
    }

    @Test
    public void anExistingAclIsEmptiedButForOwnerWorldAndReadPermits() throws Exception {
        // getEmptyACL changes and saves an existing ACL. editors with 6 and the administrators
        // group are removed, while readers with 1 stays. The second assertion shows the change
        // reached the repository.
        IDfACL acl = AclUtils.getEmptyACL(session, "sales");
        assertEquals("dm_owner,dm_world,readers/7,3,1", permits(acl));
        assertEquals("dm_owner,dm_world,readers/7,3,1", permits(session.getACL("dm_dbo", "sales")));
    }

    @Test
    public void aMissingAclIsMadeNewAndLeftUnsaved() throws Exception {
        // For a name with no ACL, a new one owned by dm_dbo is returned with no accessors, and the
        // null lookup shows it was not saved.
        IDfACL acl = AclUtils.getEmptyACL(session, "hr");
        assertEquals("hr", acl.getObjectName());
        assertEquals("dm_dbo", acl.getString("owner_name"));
        assertEquals(0, acl.getAccessorCount());
        assertNull(session.getACL("dm_dbo", "hr"));
    }

    @Test
    public void bothDepartmentAclsLeaveTheSameThreeEntries() throws Exception {
        // A newly created department ACL lists the department name first with 6, then dm_owner
        // with 7 and dm_world with 1. The extra temps grant checks that getManagersGroupFolderAcl
        // strips foreign accessors and leaves the same three entries, here in a different order.
        IDfACL created = AclUtils.getDirectorAndGeneralManagersFolderAcl(session, "hr");
        assertEquals("hr,dm_owner,dm_world/6,7,1", permits(created));
        IDfACL acl = session.getACL("dm_dbo", "hr");
        acl.grant("temps", 3, null);
        acl.save();
        AclUtils.getManagersGroupFolderAcl(session, "hr");
        assertEquals("dm_owner,dm_world,hr/7,1,6", permits(session.getACL("dm_dbo", "hr")));
    }
}
