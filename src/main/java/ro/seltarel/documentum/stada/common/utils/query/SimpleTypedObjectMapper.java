package ro.seltarel.documentum.stada.common.utils.query;

import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfAttr;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;

import java.util.HashMap;
import java.util.Map;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;

/**
 * Simple implementation for {@link TypedObjectMapper} that converts
 * the values returned by functions as follows:
 * <ul>
 * <li><code>Boolean</code> for <code>DM_BOOLEAN</code> data types</li>
 * <li><code>Integer</code> for <code>DM_INTEGER</code> data types</li>
 * <li><code>IDfId</code> for <code>DM_ID</code> data types</li>
 * <li><code>String</code> for <code>DM_STRING</code> and other data types</li>
 * <li><code>java.util.Date</code> for <code>DM_TIME</code> data types</li>
 * <li><code>Double</code> for <code>DM_DOUBLE</code> data types</li>
 * </ul>
 * Repeating attributes are returned as comma separated strings.
 */
public class SimpleTypedObjectMapper implements TypedObjectMapper {

    /**
     * Reflects the initialization status for this mapper. Initialization is
     * performed by the {@link #convert(com.documentum.fc.client.IDfTypedObject)}
     * method on the first call.<br>
     * This flag is set to <code>true</code> by the {@link #init(com.documentum.fc.client.IDfTypedObject)}
     * method.
     */
    private boolean initialized = false;

    /**
     * The size of the arrays used for collecting object metadata
     */
    private int count;

    /**
     * The names of the attributes in the passed {@link IDfTypedObject}
     */
    private String[] names;

    /**
     * The numeric data types of the attributes for the current selection
     */
    private int[] dataTypes;

    /**
     * Flags indicating which attributes are repeating
     */
    private boolean[] repeating;

    /**
     * Converts the provided {@link IDfTypedObject} to a <code>Map</code>.
     * This method makes the assumption that the query selection will not
     * change during the life of the instance, so that one initialization
     * will yield the same results for the rest of the results.<br>
     * Therefore, whenever a new query is used, it is strongly recommended
     * to use a new instance for conversions.<br>
     * The map is keyed with table column names.
     *
     * @param object the object to map
     * @return a <code>Map</code> representing the row as keys and values
     * @throws DfException thrown if it is not possible to execute the select
     */
    public Map<Object, Object> convert(IDfTypedObject object) throws DfException {
        // The first row fixes the column names, types and repeating flags for every later row. A
        // mapper reused for a query with other columns keeps reading the old layout.
        if (!initialized)
            init(object);
        return toMap(object);
    }

    /**
     * Initializes the array used as an object cache for this instance.
     *
     * @param object the object to use for the template
     * @throws DfException if it is not possible to use the object
     */
    private void init(IDfTypedObject object) throws DfException {
        // The attribute count comes from the first row; every later row is read for exactly this
        // many columns.
        count = object.getAttrCount();
        names = new String[count];
        dataTypes = new int[count];
        repeating = new boolean[count];
        for (int i = 0; i < count; i++) {
            IDfAttr attr = object.getAttr(i);
            names[i] = attr.getName();
            dataTypes[i] = attr.getDataType();
            repeating[i] = attr.isRepeating();
        }
        // Set last, so a failure while reading attributes leaves the mapper uninitialized and the
        // next call tries again.
        initialized = true;
    }

    /**
     * Converts a row supplied by the query results to a <code>Map</code>
     *
     * @param object the row retrieved by the DQL
     * @return a <code>Map</code> representing the row
     * @throws DfException if it is not possible to perform the selection
     */
    private Map<Object, Object> toMap(IDfTypedObject object) throws DfException {
        // The map is keyed by column name, so column order is not kept. When two columns share a
        // name, only the last value stays.
        Map<Object, Object> row = new HashMap<Object, Object>();
        for (int i = 0; i < count; i++) {
            row.put(names[i], getValue(object, i));
        }
        return row;
    }

    /**
     * Retrieves the value from the given object based on the attribute
     * column.<br>
     * This method attempts to map the value of the attribute to the appropriate
     * Java object based on its datatype.<br>
     * Note: if the value of the attribute is <code>null</code> then the
     * result of this method will also be null.
     *
     * @param object the object to select from
     * @param idx    the index of the attribute from which to retrieve
     * @return the converted object
     * @throws DfException if it is not possible to convert the value
     */
    private Object getValue(IDfTypedObject object,
                            int idx) throws DfException {
        // Repeating attributes are handled before the null test, so they always yield a joined
        // string, never null, whatever their type. Values x and y give "x,y".
        if (repeating[idx])
            return object.getAllRepeatingStrings(names[idx], ",");
        // A null single value maps to null before its type is considered.
        if (object.isNull(names[idx]))
            return null;
        switch (dataTypes[idx]) {
            case IDfAttr.DM_BOOLEAN:
                // Returns the shared Boolean constants instead of creating new objects.
                return (object.getBoolean(names[idx])
                        ? Boolean.TRUE
                        : Boolean.FALSE);
            case IDfAttr.DM_ID: {
                IDfId id = object.getId(names[idx]);
                // A null ID also maps to null, so callers never get a null IDfId object.
                if (id.isNull())
                    return null;
                return id;
            }
            case IDfAttr.DM_DOUBLE:
                return new Double(object.getDouble(names[idx]));
            case IDfAttr.DM_INTEGER:
                return new Integer(object.getInt(names[idx]));
            case IDfAttr.DM_TIME: {
                IDfTime time = object.getTime(names[idx]);
                return CommonUtils.toDate(time);
            }
            case IDfAttr.DM_STRING:
            // Any type not listed above is read as a string.
            default:
                return object.getString(names[idx]);
        }
    }
}
