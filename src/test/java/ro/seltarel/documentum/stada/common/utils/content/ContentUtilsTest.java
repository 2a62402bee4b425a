/*
 * Checks copying and exporting in ContentUtils against a small tree. Cabinet Cab holds Src, which
 * contains three text documents and an empty subfolder Sub, plus an empty Dest. Copies are checked
 * by reloading them from the session, and exports by reading the files written under a JUnit
 * temporary folder.
 */
package ro.seltarel.documentum.stada.common.utils.content;

import com.documentum.fc.client.IDfDocument;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;
import ro.seltarel.documentum.stada.common.utils.folder.FolderUtils;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class ContentUtilsTest {

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    private final ContentUtils contentUtils = new ContentUtils();

    private IDfSession session;

    private IDfSysObject report;

    private IDfFolder destination;

    @Before
    public void saveDocuments() throws Exception {
        session = session("dmadmin");
        save(session, "dm_cabinet", "Cab");
        report = document("report.txt", "hello");
        document("memo.txt", "hi");
        document("empty.txt", "");
        // Sub sits inside Src so that the export query also returns a folder, which must not
        // become a file.
        FolderUtils.ensureFolder(session, "/Cab/Src/Sub");
        destination = FolderUtils.ensureFolder(session, "/Cab/Dest");
    }

    /**
     * Saves the document, links it under Src, then sets its content and saves again. ensureLink
     * creates Src on first use, because at this point only Cab exists.
     */
    private IDfSysObject document(String name, String content) throws Exception {
        IDfSysObject document = save(session, "dm_document", name);
        FolderUtils.ensureLink(document, "/Cab/Src");
        document.setContent(CommonUtils.stringToStream(content));
        document.save();
        return document;
    }

    @Test
    public void doCopyCopiesADocumentIntoTheFolderUnderANewName() throws Exception {
        IDfDocument copy = contentUtils.doCopy(report, destination, session, "copy.txt");
        IDfSysObject saved = (IDfSysObject) session.getObject(copy.getObjectId());
        assertEquals("copy.txt", saved.getObjectName());
        // A content size of 5 is the length of hello, so the content came along with the copy, and
        // the original keeps its own name.
        assertEquals(5, saved.getContentSize());
        assertTrue(FolderUtils.hasUniqueFolder(saved, "/Cab/Dest"));
        assertEquals("report.txt", ((IDfSysObject) session.getObject(report.getObjectId())).getObjectName());
    }

    @Test
    public void doCopyCopiesAVirtualDocumentFromItsRoot() throws Exception {
        // Setting r_is_virtual_doc directly marks report as a virtual document. The copy must keep
        // that flag, take the new name and be linked in the destination.
        report.setBoolean("r_is_virtual_doc", true);
        report.save();
        IDfDocument copy = contentUtils.doCopy(report, destination, session, "book");
        assertTrue(copy.isVirtualDocument());
        assertEquals("book", copy.getObjectName());
        assertTrue(FolderUtils.isLinkedInFolder(copy, destination.getObjectId()));
    }

    @Test
    public void doCopyAnswersNullOrTheOperationsErrors() throws Exception {
        // A null source or destination gives null without an error. A destination that is really a
        // document makes the copy fail with a message saying it is not a folder.
        assertNull(contentUtils.doCopy(null, destination, session, "copy"));
        assertNull(contentUtils.doCopy(report, null, session, "copy"));
        try {
            contentUtils.doCopy(report, (IDfFolder) session.getObjectByPath("/Cab/Src/memo.txt"), session, "copy");
            fail();
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is not a folder"));
        }
    }

    @Test
    public void exportFromQueryWritesTheContentOfDocumentsOnly() throws Exception {
        // Src holds report, memo, the empty document and folder Sub, yet only two files come out:
        // the folder and the document without content are skipped.
        File[] files = contentUtils.exportFromQuery(session,
                "select r_object_id from dm_sysobject where folder('/Cab/Src')", disk.getRoot(), "out");
        assertEquals(2, files.length);
        assertEquals(Arrays.asList("hello"), Files.readAllLines(new File(disk.getRoot(), "out/report.txt").toPath()));
        // File.list returns names in no fixed order, so they are sorted before comparing.
        assertArrayEquals(new String[]{"memo.txt", "report.txt"}, sorted(new File(disk.getRoot(), "out").list()));
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void exportFromQueryDoesNothingForAnExistingFolderOrNoHits() throws Exception {
        // An output folder that already exists makes the export write nothing and return an empty
        // array. A query with no hits also returns an empty array, without creating its folder.
        disk.newFolder("out");
        assertEquals(0, contentUtils.exportFromQuery(session, "select r_object_id from dm_document", disk.getRoot(), "out").length);
        assertEquals(0, new File(disk.getRoot(), "out").list().length);
        assertEquals(0, contentUtils.exportFromQuery(session,
                "select r_object_id from dm_document where object_name = 'none'", disk.getRoot(), "none").length);
        assertFalse(new File(disk.getRoot(), "none").exists());
    }

    @Test
    public void exportDocumentsThrowsTheErrorOfAFileThatCannotBeWritten() throws Exception {
        try {
            // The target is a plain file, so the write fails, and the IOException reaches the
            // caller as the cause of a DfException.
            contentUtils.exportDocuments(session, new IDfId[]{report.getObjectId()}, disk.newFile("not-a-folder"));
            fail();
        } catch (DfException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
