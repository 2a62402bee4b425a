/*
 * Checks how FolderUtils handles paths, links and checkout. Before each test the repository gets a
 * cabinet Cab, a folder subtype my_folder, an ACL dept_acl and one unlinked document. ensureFolder
 * and createFolder build the missing folders along a path, the link helpers add or remove an
 * object's folder link, and ensureUniqueFolder leaves an object in exactly one folder. Results are
 * read back through session.getFolderByPath or by reloading an object by id.
 */
package ro.seltarel.documentum.stada.common.utils.folder;

import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.IDfId;

import org.junit.Before;
import org.junit.Test;

import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class FolderUtilsTest {

    private IDfSession session;

    private IDfSysObject document;

    @Before
    public void saveCabinetAndTypes() throws Exception {
        session = session("dmadmin");
        save(session, "dm_cabinet", "Cab");
        // Registering my_folder as a subtype of dm_folder lets the tests ask for it by name, while
        // no_such_type has no such row.
        IDfPersistentObject type = session.newObject("dm_type");
        type.setString("name", "my_folder");
        type.setString("super_name", "dm_folder");
        type.save();
        // The ACL is stored with only a name and an owner, and no grants, because the tests only
        // check that folders carry its name in acl_name.
        IDfPersistentObject acl = session.newObject("dm_acl");
        acl.setString("object_name", "dept_acl");
        acl.setString("owner_name", "dm_dbo");
        acl.save();
        document = save(session, "dm_document", "report");
    }

    @Test
    public void ensureFolderCreatesTheMissingFoldersOfAPath() throws Exception {
        // With no type given, both A and B are created as plain dm_folder. A second call returns
        // the same folder instead of making another.
        IDfFolder folder = FolderUtils.ensureFolder(session, "/Cab/A/B");
        assertEquals("/Cab/A/B", folder.getFolderPath(0));
        assertEquals("dm_folder", session.getFolderByPath("/Cab/A").getTypeName());
        assertEquals(folder.getObjectId(), FolderUtils.ensureFolder(session, "/Cab/A/B").getObjectId());
        assertEquals(folder.getObjectId(), FolderUtils.getIdByPath(session, "/Cab/A/B"));
    }

    @Test
    public void ensureFolderPassesADocumentNamedLikeAFolderOfThePath() throws Exception {
        // A document named Contracts, linked in Cab, sits where the folder would go. ensureFolder
        // must pass over it and make one real folder, and the count of dm_folder rows named
        // Contracts stays at 1 after two calls.
        IDfSysObject namesake = save(session, "dm_document", "Contracts");
        namesake.link("/Cab");
        namesake.save();
        IDfFolder folder = FolderUtils.ensureFolder(session, "/Cab/Contracts/2026");
        assertEquals(folder.getObjectId(), FolderUtils.ensureFolder(session, "/Cab/Contracts/2026").getObjectId());
        assertEquals(1, QueryUtils.executeCountQuery(session,
                "select count(*) from dm_folder where object_name = '%1'", new Object[]{"Contracts"}));
    }

    @Test
    public void ensureFolderGivesTheTypeToTheLastOrToEveryNewFolder() throws Exception {
        // With one type argument only the last folder, B, gets my_folder, and its parent stays
        // dm_folder. With a type and an ACL, every new folder along the path gets both.
        assertEquals("my_folder", FolderUtils.ensureFolder(session, "/Cab/A/B", "my_folder").getTypeName());
        assertEquals("dm_folder", session.getFolderByPath("/Cab/A").getTypeName());

        IDfFolder folder = FolderUtils.ensureFolder(session, "/Cab/X/Y", "my_folder", "dept_acl");
        IDfFolder parent = session.getFolderByPath("/Cab/X");
        assertEquals("my_folder", folder.getTypeName());
        assertEquals("my_folder", parent.getTypeName());
        assertEquals("dept_acl", folder.getString("acl_name"));
        assertEquals("dept_acl", parent.getString("acl_name"));
    }

    @Test
    public void ensureFolderGivesNullWhenThePathCannotBeMade() throws Exception {
        // ensureFolder does not create cabinets, so a path under a missing cabinet or a top-level
        // name gives null. An unknown type also gives null and leaves no A behind. getIdByPath
        // then returns a null id rather than null.
        assertNull(FolderUtils.ensureFolder(session, "/Missing/A"));
        assertNull(FolderUtils.ensureFolder(session, "/Other"));
        assertNull(FolderUtils.ensureFolder(session, "/Cab/A", "no_such_type"));
        assertNull(session.getFolderByPath("/Cab/A"));
        assertTrue(FolderUtils.getIdByPath(session, "/Cab/A").isNull());
    }

    @Test
    public void createFolderMakesTheCabinetAndFoldersBelowABasePath() throws Exception {
        // With a null separator, type and base path, createFolder starts from the root: it makes
        // the cabinet New as dm_cabinet, then A, then B, and the last folder carries the ACL.
        IDfId id = FolderUtils.createFolder(session, "/New/A/B", null, null, null, "dept_acl");
        IDfFolder folder = session.getFolderByPath("/New/A/B");
        assertEquals(folder.getObjectId(), id);
        assertEquals("dept_acl", folder.getString("acl_name"));
        assertEquals("dm_cabinet", session.getFolderByPath("/New").getTypeName());

        // With base path /New/A, only the part below the base is created, here C as my_folder.
        // Asking again for an existing folder, with its parent or the folder itself as the base,
        // returns its id instead of making a duplicate.
        IDfId child = FolderUtils.createFolder(session, "/New/A/C", "/", "my_folder", "/New/A", "dept_acl");
        assertEquals("my_folder", session.getFolderByPath("/New/A/C").getTypeName());
        assertEquals(child, FolderUtils.getIdByPath(session, "/New/A/C"));
        assertEquals(id, FolderUtils.createFolder(session, "/New/A/B", "/", null, "/New/A", "dept_acl"));
        assertEquals(id, FolderUtils.createFolder(session, "/New/A/B", "/", null, "/New/A/B", "dept_acl"));
    }

    @Test
    public void ensureLinkLinksOnceAndEnsureUnlinkUnlinks() throws Exception {
        // Linking twice to the same path adds a single link, and the folder is created on first
        // use.
        FolderUtils.ensureLink(document, "/Cab/A");
        FolderUtils.ensureLink(document, "/Cab/A");
        IDfFolder folder = session.getFolderByPath("/Cab/A");
        assertEquals(1, document.getFolderIdCount());
        assertTrue(FolderUtils.isLinkedInFolder(document, folder.getObjectId()));

        // The type argument applies when the folder has to be made, so T becomes my_folder and the
        // document gains a second link.
        FolderUtils.ensureLink(document, "/Cab/T", "my_folder");
        assertEquals("my_folder", session.getFolderByPath("/Cab/T").getTypeName());
        assertEquals(2, document.getFolderIdCount());

        // Unlinking from a path that does not exist is accepted quietly, and only the link to A is
        // removed.
        FolderUtils.ensureUnlink(document, "/Cab/A");
        FolderUtils.ensureUnlink(document, "/Cab/Missing");
        assertFalse(FolderUtils.isLinkedInFolder(document, folder.getObjectId()));
        assertEquals(1, document.getFolderIdCount());
    }

    @Test
    public void ensureUniqueFolderLeavesTheObjectInOnlyThatFolder() throws Exception {
        // The links are saved before the check, so hasUniqueFolder sees two folders and answers
        // false.
        FolderUtils.ensureLink(document, "/Cab/A");
        FolderUtils.ensureLink(document, "/Cab/B");
        document.save();
        assertFalse(FolderUtils.hasUniqueFolder(document, "/Cab/A"));

        // After the move, the reloaded object has a single folder, C, and is not checked out.
        // hasUniqueFolder accepts either a path or a folder id string.
        FolderUtils.ensureUniqueFolder(document, "/Cab/C");
        IDfSysObject saved = (IDfSysObject) session.getObject(document.getObjectId());
        assertEquals(1, saved.getFolderIdCount());
        assertTrue(FolderUtils.hasUniqueFolder(saved, "/Cab/C"));
        assertTrue(FolderUtils.hasUniqueFolder(saved, session.getFolderByPath("/Cab/C").getObjectId().getId()));
        assertFalse(saved.isCheckedOut());
    }

    @Test
    public void ensureUniqueFolderLeavesAnObjectCheckedOutByItsOwnerUnsaved() throws Exception {
        FolderUtils.ensureLink(document, "/Cab/A");
        document.save();
        // ensureCheckout answers true when it checks the object out and false when the object is
        // already checked out.
        assertTrue(FolderUtils.ensureCheckout(document));
        assertFalse(FolderUtils.ensureCheckout(document));

        // For an object already checked out by its owner, the move happens in memory only. The
        // object stays checked out and shows C, while the saved copy reloaded by id is still only
        // in A.
        FolderUtils.ensureUniqueFolder(document, "/Cab/C");
        assertTrue(document.isCheckedOut());
        assertTrue(FolderUtils.hasUniqueFolder(document, "/Cab/C"));
        IDfSysObject saved = (IDfSysObject) session.getObject(document.getObjectId());
        assertTrue(FolderUtils.hasUniqueFolder(saved, "/Cab/A"));
    }
}
