/*
 * Static helpers: a type-aware emptiness test, DFC format detection, stream and string conversion,
 * display strings for repository objects, and joining and splitting of string lists. isEmpty is
 * the common gate: detectContentType, concat and getListOfStrings use it to choose fallbacks and
 * skips, and AuditTrailHelper calls it too. The class holds one shared DfClientX for getting
 * format recognizers, and its private constructor blocks instantiation.
 */
package ro.seltarel.documentum.stada.common.utils.common;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;
import com.documentum.operations.IDfFormatRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommonUtils {

    private static final IDfClientX clientx = new DfClientX();
    public static final String DEFAULT_FORMAT = "pdf";

    private CommonUtils() {
    }

    /**
     * Tests by runtime type. null, zero-length strings and arrays, and empty collections and maps
     * count as empty, but a string of spaces does not. Any type not listed here, such as Integer,
     * is never empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null)
            return true;
        if (value instanceof String) {
            if (((String) value).length() == 0)
                return true;
            return false;
        }
        if (value instanceof Collection)
            return ((Collection) value).isEmpty();
        if (value instanceof Map)
            return ((Map) value).isEmpty();
        if (value instanceof Object[]) {
            if (((Object[]) value).length == 0)
                return true;
            return false;
        }
        if (value instanceof byte[]) {
            if (((byte[]) value).length == 0)
                return true;
            return false;
        }
        if (value instanceof char[]) {
            if (((char[]) value).length == 0)
                return true;
            return false;
        }
        if (value instanceof int[]) {
            if (((int[]) value).length == 0)
                return true;
            return false;
        }
        if (value instanceof long[]) {
            if (((long[]) value).length == 0)
                return true;
            return false;
        }
        if (value instanceof float[]) {
            if (((float[]) value).length == 0)
                return true;
            return false;
        }
        if (value instanceof double[]) {
            if (((double[]) value).length == 0)
                return true;
            return false;
        }
        // null ids and null/placeholder dates count as empty
        if (value instanceof IDfId) {
            String id = ((IDfId) value).getId();
            if ("0000000000000000".equals(id) || id.trim().length() == 0)
                return true;
            return false;
        }
        if (value instanceof IDfTime) {
            IDfTime time = (IDfTime) value;
            if (time.isNullDate() || time.asString("dd/mm/yyyy").equals("01/01/1999"))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Asks the DFC format recognizer to suggest a format from the file name. If it suggests none,
     * the result falls back to pdf.
     */
    public static String detectContentType(IDfSession session, String fileName) throws DfException {
        IDfFormatRecognizer formatRec = clientx.getFormatRecognizer(session, fileName, "");
        String contentType = formatRec.getDefaultSuggestedFileFormat();
        if (isEmpty(contentType))
            contentType = DEFAULT_FORMAT;
        return contentType;
    }

    /**
     * Decodes with the platform default charset, reading in 1024-char chunks until read signals
     * end of stream. The stream is not closed here.
     */
    public static String streamToString(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream);
        CharArrayWriter body = new CharArrayWriter(2048);
        char[] buffer = new char[1024];
        int n = 0;
        while ((n = reader.read(buffer)) > 0)
            body.write(buffer, 0, n);
        return body.toString();
    }

    /**
     * Works like the one-argument form but decodes with the named charset. An unknown charset name
     * makes the reader constructor throw UnsupportedEncodingException.
     */
    public static String streamToString(InputStream stream, String charsetName) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, charsetName);
        CharArrayWriter body = new CharArrayWriter(2048);
        char[] buffer = new char[1024];
        int n = 0;
        while ((n = reader.read(buffer)) > 0)
            body.write(buffer, 0, n);
        return body.toString();
    }

    /**
     * Encodes with the platform default charset. The initial capacity is the character count, and
     * the buffer grows if multibyte characters need more room.
     */
    public static ByteArrayOutputStream stringToStream(String content) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(content.length());
        baos.write(content.getBytes());
        return baos;
    }

    /**
     * Renders as [id - name (type)] for log messages.
     */
    public static String toString(IDfSysObject object) throws DfException {
        return "[" + object.getObjectId() + " - " + object.getObjectName() + " (" + object.getTypeName() + ")]";
    }

    public static String toString(IDfPersistentObject object) throws DfException {
        return "[" + object.getObjectId() + " (" + object.getType().getName() + ")]";
    }

    public static String concat(Object[] input) {
        return concat(input, ",", "", "");
    }

    public static String concat(Object[] input, String delimiter) {
        return concat(input, delimiter, "", "");
    }

    /**
     * Returns null for a null or empty array. For example, ["a","b"] with ";", "<", ">" gives
     * <a>;<b>, with the delimiter only between elements. Each element is rendered with toString().
     */
    public static String concat(Object[] input, String delimiter, String elementPrefix, String elementSuffix) {
        if (isEmpty(input))
            return null;
        StringBuffer buffer = new StringBuffer(64);
        for (int i = 0; i < input.length; i++) {
            if (i > 0)
                buffer.append(delimiter);
            buffer.append(elementPrefix).append(input[i].toString()).append(elementSuffix);
        }
        return buffer.toString();
    }

    /**
     * Returns null for a null, null-date or invalid time, and for any year before 2000, so older
     * dates are treated as unset.
     */
    public static Date toDate(IDfTime time) {
        if (time == null || time.isNullDate() || !time.isValid() || time.getYear() < 2000)
            return null;
        else
            return time.getDate();
    }

    /**
     * Joins the repeating values with ";" and splits them again. Empty values drop out, and a
     * value that itself contains ";" becomes several items.
     */
    public static List<String> getRepeatingStrings(IDfSysObject object, String attr) throws DfException {
        String strValues = object.getAllRepeatingStrings(attr, ";");
        return getListOfStrings(strValues);
    }

    /**
     * Splits on ";". Empty segments are dropped, so "a;;b" gives [a, b], and null gives an empty
     * list.
     */
    public static List<String> getListOfStrings(String semicolonSeparatedStrings) {
        List<String> list = new ArrayList<>();
        if (semicolonSeparatedStrings != null) {
            for (String str : semicolonSeparatedStrings.split(";")) {
                if (!isEmpty(str))
                    list.add(str);
            }

        }
        return list;
    }

    /**
     * Left-pads with zeros: "42" with tillSize 5 gives "00042". A string already tillSize or
     * longer comes back unchanged.
     */
    public static String addZeroesBeforeString(String string, int tillSize) {
        StringBuilder builder = new StringBuilder(tillSize);
        for (int i = 0; i < tillSize - string.length(); i++)
            builder.append(0);

        builder.append(string);
        return builder.toString();
    }

    /**
     * Joins with "," and adds no spaces or quotes; an empty list gives an empty string.
     */
    public static String getCommaSeparatedString(List<String> array) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < array.size(); i++) {
            if (i != 0)
                buffer.append(',');
            buffer.append(array.get(i));
        }

        return buffer.toString();
    }

    /**
     * ["a", "b"] gives 'a','b'. An empty list gives '', and a value holding a comma stays one
     * quoted item.
     */
    public static String getCommaSeparatedQuotedStrings(List<String> reviewers) {
        return "'" + String.join("','", reviewers) + "'";
    }
}
