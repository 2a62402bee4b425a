/*
 * Builds and prunes Documentum ACLs owned by dm_dbo. getEmptyACL and the two folder-ACL getters
 * share one pattern: look up the ACL by name under dm_dbo, create a new dm_acl object if none
 * exists, or else strip the found one with revokeAll, which saves it at once. The folder-ACL
 * getters then grant a fixed set of permits and save. getEmptyACL leaves granting, and saving a
 * newly created ACL, to the caller. getAccessorsAsList reads accessor names back out, skipping the
 * built-in and administrator accessors.
 */
package ro.seltarel.documentum.stada.common.utils.acl;

import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfPermit;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfList;

import java.util.ArrayList;
import java.util.List;

public class AclUtils {

    /**
     * Accessor name that getAccessorsAsList leaves out, along with dm_owner and dm_world.
     */
    public static final String FOLIUM_ADMINISTRATORS_GROUP = "folium administrators";

    /**
     * Walks accessors by index in ACL order and returns the names that remain. An ACL holding only
     * dm_owner, dm_world and the administrators group yields an empty list.
     */
    public static List<String> getAccessorsAsList(IDfACL acl)
            throws DfException {
        List<String> accessors = new ArrayList<String>();
        for (int index = 0; index < acl.getAccessorCount(); index++) {
            String accesorName = acl.getAccessorName(index);
            if (!"dm_owner".equals(accesorName)
                    && !"dm_world".equals(accesorName)
                    && !FOLIUM_ADMINISTRATORS_GROUP.equals(accesorName)) {
                accessors.add(accesorName);
            }
        }
        return accessors;
    }

    /**
     * Returns an ACL with this name, owned by dm_dbo, with no permits beyond those revokeAll
     * keeps. An existing ACL comes back already saved. A newly created one comes back unsaved, so
     * the caller must save it after granting.
     */
    public static IDfACL getEmptyACL(IDfSession session, String aclName)
            throws DfException {
        IDfACL ACL;
        DfLogger.debug(AclUtils.class, "buildEmptyACL " + aclName, null, null);
        DfLogger.debug(AclUtils.class, "Search for ACL " + aclName, null, null);
        ACL = session.getACL("dm_dbo", aclName);
        if (ACL == null) {
            DfLogger.debug(AclUtils.class, "ACL " + aclName + " is not found, create a new one", null, null);
            ACL = (IDfACL) session.newObject("dm_acl");
            ACL.setObjectName(aclName);
            ACL.setString("owner_name", "dm_dbo");
        } else {
            DfLogger.debug(AclUtils.class, "ACL " + aclName + " is found", null, null);
            revokeAll(ACL);
        }
        return ACL;
    }

    /**
     * Saves after the loop, so the ACL is written even when no permit was revoked.
     */
    public static void revokeAll(IDfACL acl) throws DfException {
        DfLogger.debug(AclUtils.class, "revokeAll for ACL " + acl.getObjectName(), null, null);
        IDfList dfList = acl.getPermissions();
        for (int index = 0; index < dfList.getCount(); index++) {
            IDfPermit permit = (IDfPermit) dfList.get(index);
            String accessorName = permit.getAccessorName();
            // dm_world, dm_owner and permits with value 1 are kept
            if (!accessorName.equals("dm_world")
                    && !accessorName.equals("dm_owner")
                    && permit.getPermitValueInt() != 1) {
                acl.revokePermit(permit);
            }
        }
        acl.save();
    }

    /**
     * The department name serves as both the ACL name and the accessor given write access. On the
     * DFC permit scale, 6 is write, 7 (delete) goes to the owner and 1 (none) goes to everyone
     * else.
     */
    public static IDfACL getDirectorAndGeneralManagersFolderAcl(IDfSession session, String creatorDepartment) throws DfException {
        IDfACL ACL;
        String aclName = creatorDepartment;
        DfLogger.debug(AclUtils.class, "buildEmptyACL " + aclName, null, null);
        DfLogger.debug(AclUtils.class, "Search for ACL " + aclName, null, null);
        ACL = session.getACL("dm_dbo", aclName);
        if (ACL == null) {
            DfLogger.debug(AclUtils.class, "ACL " + aclName + " is not found, create a new one", null, null);
            ACL = (IDfACL) session.newObject("dm_acl");
            ACL.setObjectName(aclName);
            ACL.setString("owner_name", "dm_dbo");
        } else {
            revokeAll(ACL);
        }
        ACL.grant(creatorDepartment, 6, null);
        ACL.grant("dm_owner", 7, null);
        ACL.grant("dm_world", 1, null);
        ACL.save();
        return ACL;
    }

    /**
     * Builds the same ACL as getDirectorAndGeneralManagersFolderAcl: same name and same three
     * grants. Calling either one for a department gives an identical result.
     */
    public static IDfACL getManagersGroupFolderAcl(IDfSession session, String creatorDepartment) throws DfException {
        IDfACL ACL;
        String aclName = creatorDepartment;
        DfLogger.debug(AclUtils.class, "buildEmptyACL " + aclName, null, null);
        DfLogger.debug(AclUtils.class, "Search for ACL " + aclName, null, null);
        ACL = session.getACL("dm_dbo", aclName);
        if (ACL == null) {
            DfLogger.debug(AclUtils.class, "ACL " + aclName + " is not found, create a new one", null, null);
            ACL = (IDfACL) session.newObject("dm_acl");
            ACL.setObjectName(aclName);
            ACL.setString("owner_name", "dm_dbo");
        } else {
            revokeAll(ACL);
        }
        ACL.grant(creatorDepartment, 6, null);
        ACL.grant("dm_owner", 7, null);
        ACL.grant("dm_world", 1, null);
        ACL.save();
        return ACL;
    }

}
