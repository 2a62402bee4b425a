/*
 * Exercises the static helpers of CommonUtils, one group per test: joining and padding text,
 * choosing a format by file extension, telling empty values apart, turning DfTime into Date,
 * converting between strings and streams, and describing repository objects. Only the format and
 * description tests need a repository. The others use plain values and the InvalidTime stub.
 */
package ro.seltarel.documentum.stada.common.utils.common;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class CommonUtilsTest {

    @Test
    public void valuesJoinIntoListsAndPaddedText() {
        // concat joins values with a comma by default, accepts a separator, and can wrap each
        // value in a prefix and a suffix; an empty array gives null rather than text.
        assertEquals("a,b", CommonUtils.concat(new Object[]{"a", "b"}));
        assertEquals("a;b", CommonUtils.concat(new Object[]{"a", "b"}, ";"));
        assertEquals("'a';'b'", CommonUtils.concat(new Object[]{"a", "b"}, ";", "'", "'"));
        assertNull(CommonUtils.concat(new Object[0]));
        assertEquals("a,b", CommonUtils.getCommaSeparatedString(Arrays.asList("a", "b")));
        assertEquals("'a','b'", CommonUtils.getCommaSeparatedQuotedStrings(Arrays.asList("a", "b")));
        // Quoting wraps each whole value, so a comma inside a value stays within its quotes.
        assertEquals("'a,b','c'", CommonUtils.getCommaSeparatedQuotedStrings(Arrays.asList("a,b", "c")));
        // getListOfStrings splits on semicolons and drops the empty piece between the two of them;
        // null gives an empty list.
        assertEquals(Arrays.asList("a", "b"), CommonUtils.getListOfStrings("a;;b"));
        assertEquals(Collections.emptyList(), CommonUtils.getListOfStrings(null));
        // Zeroes are added until the length reaches 5, so 42 becomes 00042. A longer value such as
        // 123456 comes back unchanged rather than cut.
        assertEquals("00042", CommonUtils.addZeroesBeforeString("42", 5));
        assertEquals("123456", CommonUtils.addZeroesBeforeString("123456", 5));
    }

    @Test
    public void detectContentTypeNamesTheFormatOfTheExtensionOrPdf() throws Exception {
        IDfSession session = session("dmadmin");
        // The dm_format row maps the extension doc to the format name msw8. detectContentType
        // looks up the extension after the dot, and an extension with no row falls back to
        // DEFAULT_FORMAT.
        IDfPersistentObject format = session.newObject("dm_format");
        format.setString("name", "msw8");
        format.setString("dos_extension", "doc");
        format.save();
        assertEquals("msw8", CommonUtils.detectContentType(session, "letter.doc"));
        assertEquals(CommonUtils.DEFAULT_FORMAT, CommonUtils.detectContentType(session, "letter.xyz"));
    }

    @Test
    public void isEmptyTellsEmptyValuesOfEachKind() {
        // Counted as empty: null, an empty string, an empty collection, map or array of each
        // listed kind, a null DfTime, and a DfTime in 1999.
        Object[] empty = {null, "", new ArrayList<Object>(), Collections.emptyMap(), new Object[0], new byte[0],
                new char[0], new int[0], new long[0], new float[0], new double[0], new DfId("0000000000000000"),
                new DfTime((Date) null), new DfTime(new GregorianCalendar(1999, Calendar.JANUARY, 1).getTime())};
        for (Object value : empty)
            assertTrue(String.valueOf(value), CommonUtils.isEmpty(value));
        // A single space, one-element containers, a current DfTime and the number 0 are all
        // non-empty, so isEmpty neither trims text nor treats zero as empty.
        Object[] full = {" ", Collections.singletonList(1), Collections.singletonMap(1, 1), new Object[1], new byte[1],
                new char[1], new int[1], new long[1], new float[1], new double[1], new DfId("0900000100000001"),
                new DfTime(), 0};
        for (Object value : full)
            assertFalse(String.valueOf(value), CommonUtils.isEmpty(value));
    }

    @Test
    public void toDateKeepsValidDatesFrom2000On() {
        // A valid date from 2000 on comes back equal. null, a null DfTime, the last day of 1999
        // and a time that reports itself invalid all give null.
        Date date = new GregorianCalendar(2024, Calendar.MARCH, 1).getTime();
        assertEquals(date, CommonUtils.toDate(new DfTime(date)));
        assertNull(CommonUtils.toDate(null));
        assertNull(CommonUtils.toDate(new DfTime((Date) null)));
        assertNull(CommonUtils.toDate(new DfTime(new GregorianCalendar(1999, Calendar.DECEMBER, 31).getTime())));
        assertNull(CommonUtils.toDate(new InvalidTime()));
    }

    @Test
    public void streamsAndStringsConvertBothWays() throws Exception {
        // stringToStream and the one-argument streamToString must agree on an encoding for the
        // accented character to survive the round trip; the two-argument form decodes with the
        // charset it is given.
        ByteArrayOutputStream stream = CommonUtils.stringToStream("h\u00e9llo");
        assertEquals("h\u00e9llo", CommonUtils.streamToString(new ByteArrayInputStream(stream.toByteArray())));
        assertEquals("h\u00e9llo", CommonUtils.streamToString(
                new ByteArrayInputStream("h\u00e9llo".getBytes("UTF-16")), "UTF-16"));
    }

    @Test
    public void objectsAreDescribedAndRepeatingValuesListed() throws Exception {
        IDfSession session = session("dmadmin");
        // The keywords values are appended to the object in memory but not saved, and
        // getRepeatingStrings reads them from that object.
        IDfSysObject document = save(session, "dm_document", "report");
        document.appendString("keywords", "x");
        document.appendString("keywords", "y");
        String id = document.getObjectId().getId();
        // The sysobject overload adds the object name after the id. The cast selects the
        // IDfPersistentObject overload at compile time, which shows only the id and the type.
        assertEquals("[" + id + " - report (dm_document)]", CommonUtils.toString(document));
        assertEquals("[" + id + " (dm_document)]", CommonUtils.toString((IDfPersistentObject) document));
        assertEquals(Arrays.asList("x", "y"), CommonUtils.getRepeatingStrings(document, "keywords"));
    }

    /**
     * A time that is not the null date, yet not valid.
     */
    private static class InvalidTime implements IDfTime {
        /**
         * Reports itself neither null nor valid, while its year 2024 and its date look normal, so
         * toDate must check validity and not only the null flag or the year.
         */
        public boolean isNullDate() {
            return false;
        }

        public boolean isValid() {
            return false;
        }

        public int getYear() {
            return 2024;
        }

        public Date getDate() {
            return new Date();
        }

        public String asString(String pattern) {
            return "";
        }
    }
}
