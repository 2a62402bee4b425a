/*
 * Saves one document with attributes of several data types, reads them back as a DQL row and
 * checks that SimpleTypedObjectMapper turns that row into a map keyed by attribute name. Each
 * value must have the Java type of its attribute: Boolean, Integer, Double, Date, the object ID,
 * and one comma-joined string for a repeating attribute.
 */
package ro.seltarel.documentum.stada.common.utils.query;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfTime;

import java.util.Date;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class SimpleTypedObjectMapperTest {

    @Test
    public void convertsEachValueByItsDataType() throws Exception {
        IDfSession session = session("dmadmin");
        IDfSysObject document = save(session, "dm_document", "report");
        // approved_date is compared with this Date by equals, so the mapper must return the exact
        // millisecond instant that DfTime was given.
        Date approved = new Date(System.currentTimeMillis());
        document.setBoolean("approved", true);
        document.setInt("pages", 12);
        document.setDouble("price", 2.5);
        document.setTime("approved_date", new DfTime(approved));
        document.setId("parent_id", new DfId("0000000000000000"));
        document.appendString("keywords", "x");
        document.appendString("keywords", "y");
        document.save();

        Map<Object, Object> row = new SimpleTypedObjectMapper().convert(QueryUtils.getFirstResult(session,
                "select object_name, approved, pages, price, approved_date, r_object_id, parent_id, keywords, title"
                        + " from dm_document"));
        assertEquals("report", row.get("object_name"));
        assertEquals(Boolean.TRUE, row.get("approved"));
        assertEquals(12, row.get("pages"));
        assertEquals(2.5, row.get("price"));
        assertEquals(approved, row.get("approved_date"));
        assertEquals(document.getObjectId(), row.get("r_object_id"));
        assertNull(row.get("parent_id"));
        // keywords received x and then y, and the expected string keeps that order, joined by a
        // comma with no space.
        assertEquals("x,y", row.get("keywords"));
        assertNull(row.get("title"));
        // Nine attributes are selected, so the map must keep a key even when its value is null, as
        // it is for title.
        assertEquals(9, row.size());
    }
}
