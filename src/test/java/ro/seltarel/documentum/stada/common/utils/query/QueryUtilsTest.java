/*
 * Checks QueryUtils on two documents saved before each test: report, with a title, a page count,
 * an approval flag and an approval time, and memo, with none of these. The tests cover placeholder
 * filling, reading the first row as each value type, reading one column of every row, counting,
 * row handlers and mappers, and an update that later queries see. Where an order is expected,
 * report comes before memo, matching the order of saving.
 */
package ro.seltarel.documentum.stada.common.utils.query;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class QueryUtilsTest {

    private IDfSession session;

    private IDfSysObject report;

    @Before
    public void saveDocuments() throws Exception {
        session = session("dmadmin");
        report = save(session, "dm_document", "report");
        report.setString("title", "Q1");
        report.setInt("pages", 12);
        report.setBoolean("approved", true);
        // Time zero is used so that the expected text of the date can be built from the same Date
        // with SimpleDateFormat in the local time zone.
        report.setTime("approved_date", new DfTime(new Date(0)));
        report.save();
        save(session, "dm_document", "memo");
    }

    @Test
    public void toDqlFillsEachPlaceholderWithAQuotedToken() {
        // The same %1 is filled in both places. The number goes in as given, without quotes of its
        // own, since the template supplies the quotes.
        assertEquals("select * from dm_user where user_name = 'o''hara' and x = 3 or user_name = 'o''hara'",
                QueryUtils.toDql("select * from dm_user where user_name = '%1' and x = %2 or user_name = '%1'",
                        new Object[]{"o'hara", 3}));
        // A null token gives an empty string.
        assertEquals("", QueryUtils.toDqlToken(null));
        assertEquals("a b c d e f g h i j", QueryUtils.toDql("%1 %2 %3 %4 %5 %6 %7 %8 %9 %10",
                new Object[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"}));
    }

    @Test
    public void toDqlInsertsDollarsAndBackslashesLiterally() {
        // A dollar sign and a backslash are both special in a java.util.regex replacement string,
        // so the filling must insert the value literally to keep them.
        assertEquals("name = 'a$1\\b'", QueryUtils.toDql("name = '%1'", new Object[]{"a$1\\b"}));
    }

    @Test
    public void firstResultReadsTheFirstRowOfEachType() throws Exception {
        String where = " from dm_document where object_name = '%1'";
        Object[] args = {"report"};
        // Each typed getter runs the query with the arguments and reads the one selected column of
        // the first row.
        assertEquals("report", QueryUtils.getFirstResult(session, "select object_name" + where, args).getString("object_name"));
        assertEquals(report.getObjectId(), QueryUtils.getFirstId(session, "select r_object_id" + where, args));
        assertEquals("Q1", QueryUtils.getFirstString(session, "select title" + where, args));
        assertEquals(12, QueryUtils.getFirstInt(session, "select pages" + where, args));
        assertTrue(QueryUtils.getFirstBoolean(session, "select approved" + where, args));
        assertEquals(new Date(0), QueryUtils.getFirstTime(session, "select approved_date" + where, args).getDate());
    }

    @Test
    public void aQueryWithNoRowGivesNullZeroFalseOrEmpty() throws Exception {
        String where = " from dm_document where object_name = 'none'";
        // With no rows, the object getters give null, getFirstInt gives 0 and getFirstBoolean
        // gives false, while the array and collection forms come back empty rather than null.
        assertNull(QueryUtils.getFirstResult(session, "select object_name" + where));
        assertNull(QueryUtils.getFirstId(session, "select r_object_id" + where));
        assertNull(QueryUtils.getFirstString(session, "select title" + where));
        assertEquals(0, QueryUtils.getFirstInt(session, "select pages" + where));
        assertFalse(QueryUtils.getFirstBoolean(session, "select approved" + where));
        assertNull(QueryUtils.getFirstTime(session, "select approved_date" + where));
        assertEquals(0, QueryUtils.getIds(session, "select r_object_id" + where).length);
        assertEquals(0, QueryUtils.getStrings(session, "select title" + where).length);
        assertEquals(0, QueryUtils.executeQuery(session, "select title" + where).size());
    }

    @Test
    public void getIdsAndGetStringsReadOneColumnOfEveryRow() throws Exception {
        // The trailing 1 selects the second column, so the ids are read from r_object_id even
        // though object_name comes first.
        IDfId[] ids = QueryUtils.getIds(session, "select object_name, r_object_id from dm_document", 1);
        assertEquals(2, ids.length);
        assertEquals(report.getObjectId(), ids[0]);
        assertArrayEquals(new String[]{"report", "memo"},
                QueryUtils.getStrings(session, "select object_name from dm_document"));
        // Times come back as strings in MM/dd/yyyy HH:mm:ss form, and memo's unset time as an
        // empty string.
        assertArrayEquals(new String[]{new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(0)), ""},
                QueryUtils.getStrings(session, "select approved_date from dm_document"));
    }

    @Test
    public void executeCountQueryCountsTheMatchingObjects() throws Exception {
        assertEquals(2, QueryUtils.executeCountQuery(session, "select count(*) from dm_document"));
        // The placeholder form fills %1 before counting, so only memo matches.
        assertEquals(1, QueryUtils.executeCountQuery(session,
                "select count(*) from dm_sysobject where object_name = '%1'", new Object[]{"memo"}));
    }

    @Test
    public void executeQueryCallsTheHandlerForEveryRow() throws Exception {
        final List<String> names = new ArrayList<String>();
        // The cast selects the RowHandler overload for the lambda. The handler is called once per
        // row, here only for report, and the test gathers its results.
        QueryUtils.executeQuery(session, "select object_name from dm_document where title = '%1'", new Object[]{"Q1"},
                (RowHandler) resultSet -> names.add(resultSet.getString("object_name")));
        assertEquals(Collections.singletonList("report"), names);
    }

    @Test
    public void executeQueryMapsEveryRow() throws Exception {
        // Without a mapper, each row becomes a map from column name to value, with pages as the
        // Integer 12.
        Collection<Object> rows = QueryUtils.executeQuery(session,
                "select object_name, pages from dm_document where object_name = '%1'", new Object[]{"report"});
        Map<?, ?> row = (Map<?, ?>) rows.iterator().next();
        assertEquals("report", row.get("object_name"));
        assertEquals(12, row.get("pages"));
        // Casting to TypedObjectMapper selects the overload in which the lambda builds the value
        // for each row.
        Collection<Object> names = QueryUtils.executeQuery(session, "select object_name from dm_document",
                (TypedObjectMapper) object -> Collections.<Object, Object>singletonMap("name", object.getString("object_name")));
        assertEquals(2, names.size());
        assertTrue(names.contains(Collections.singletonMap("name", "memo")));
        // draft has 5 pages but no title, like memo. memo's unset pages comes back null and
        // draft's comes back 5, in the order of saving.
        IDfSysObject draft = save(session, "dm_document", "draft");
        draft.setInt("pages", 5);
        draft.save();
        Iterator<Object> untitled = QueryUtils.executeQuery(session,
                "select object_name, pages from dm_document where title = ''").iterator();
        assertNull(((Map<?, ?>) untitled.next()).get("pages"));
        assertEquals(5, ((Map<?, ?>) untitled.next()).get("pages"));
    }

    @Test
    public void executeStatementChangesWhatALaterQueryReads() throws Exception {
        // The update fills %1 with Q2 and %2 with memo, so only memo's title changes and report
        // keeps Q1.
        QueryUtils.executeStatement(session, "update dm_document objects set title = '%1' where object_name = '%2'",
                new Object[]{"Q2", "memo"});
        assertEquals("Q2", QueryUtils.getFirstString(session, "select title from dm_document where object_name = 'memo'"));
        assertEquals("Q1", QueryUtils.getFirstString(session, "select title from dm_document where object_name = 'report'"));
    }
}
