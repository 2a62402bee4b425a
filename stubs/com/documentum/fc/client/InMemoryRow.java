// Stand-in for DFC's typed objects: attribute access on a map of attribute values.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfAttr;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A query row, and the base of every object. Getters of an unset attribute answer DFC's empty
 * values; a repeating attribute answers its first value.
 */
class InMemoryRow implements IDfTypedObject {

    final InMemorySession session;

    Map<String, Object> attrs;

    InMemoryRow(InMemorySession session, Map<String, Object> attrs) {
        this.session = session;
        this.attrs = attrs;
    }

    public IDfSession getSession() {
        return session;
    }

    public int getAttrCount() {
        return attrs.size();
    }

    /**
     * The data type follows the value; a List is repeating and typed by its first value. An unset
     * value is typed by the first value that attribute holds in the saved objects, else a string.
     */
    public IDfAttr getAttr(int index) {
        final String name = new ArrayList<String>(attrs.keySet()).get(index);
        final boolean repeating = attrs.get(name) instanceof List;
        Object value = value(name);
        for (Map<String, Object> saved : session.docbase.objects.values())
            if (value == null && !InMemoryDocbase.values(saved, name).isEmpty())
                value = InMemoryDocbase.values(saved, name).get(0);
        final int dataType = value instanceof Boolean ? IDfAttr.DM_BOOLEAN
                : value instanceof Integer ? IDfAttr.DM_INTEGER
                : value instanceof Double ? IDfAttr.DM_DOUBLE
                : value instanceof IDfId ? IDfAttr.DM_ID
                : value instanceof IDfTime ? IDfAttr.DM_TIME
                : IDfAttr.DM_STRING;
        return new IDfAttr() {
            public String getName() {
                return name;
            }

            public int getDataType() {
                return dataType;
            }

            public boolean isRepeating() {
                return repeating;
            }
        };
    }

    public boolean isNull(String attrName) {
        return attrs.get(attrName) == null;
    }

    /**
     * Any name reads here, whether the object's type defines it or not, so an unknown name gives
     * each getter its empty value; DFC's typed objects throw a DfException for an attribute the
     * object does not have.
     */
    private Object value(String attrName) {
        List<Object> values = InMemoryDocbase.values(attrs, attrName);
        return values.isEmpty() ? null : values.get(0);
    }

    public String getString(String attrName) {
        Object value = value(attrName);
        return value == null ? "" : value.toString();
    }

    public int getInt(String attrName) {
        Object value = value(attrName);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String attrName) {
        return Boolean.TRUE.equals(value(attrName));
    }

    public double getDouble(String attrName) {
        Object value = value(attrName);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public IDfId getId(String attrName) {
        Object value = value(attrName);
        return value instanceof IDfId ? (IDfId) value : new DfId(value == null ? "0000000000000000" : value.toString());
    }

    public IDfTime getTime(String attrName) {
        Object value = value(attrName);
        return value instanceof IDfTime ? (IDfTime) value : new DfTime((Date) null);
    }

    public String getAllRepeatingStrings(String attrName, String separator) {
        StringBuilder joined = new StringBuilder();
        for (Object value : InMemoryDocbase.values(attrs, attrName))
            joined.append(joined.length() > 0 ? separator : "").append(value);
        return joined.toString();
    }

    public int findId(String attrName, IDfId value) {
        return InMemoryDocbase.values(attrs, attrName).indexOf(value);
    }

    /**
     * The setters store any name and value without checking that the attribute exists or has that
     * type, where DFC throws a DfException.
     */
    public void setString(String attrName, String value) {
        attrs.put(attrName, value);
    }

    public void setInt(String attrName, int value) {
        attrs.put(attrName, value);
    }

    public void setBoolean(String attrName, boolean value) {
        attrs.put(attrName, value);
    }

    public void setDouble(String attrName, double value) {
        attrs.put(attrName, value);
    }

    public void setId(String attrName, IDfId value) {
        attrs.put(attrName, value);
    }

    public void setTime(String attrName, IDfTime value) {
        attrs.put(attrName, value);
    }

    public void appendString(String attrName, String value) {
        repeating(attrName).add(value);
    }

    public void appendInt(String attrName, int value) {
        repeating(attrName).add(value);
    }

    public void appendId(String attrName, IDfId value) {
        repeating(attrName).add(value);
    }

    /**
     * The values of a repeating attribute, made one when it is unset.
     */
    @SuppressWarnings("unchecked")
    List<Object> repeating(String attrName) {
        if (!(attrs.get(attrName) instanceof List))
            attrs.put(attrName, new ArrayList<Object>());
        return (List<Object>) attrs.get(attrName);
    }
}
