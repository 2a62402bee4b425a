package ro.seltarel.documentum.stada.common.utils.query;

import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;

import java.util.Map;

/**
 * Abstraction for mapping an {@link IDfTypedObject} into a Java object.
 * Generally, this means that implementations will either create a <code>Map</code>
 * representation of the object or transform it into some proprietary
 * value object.
 */
public interface TypedObjectMapper {

    /**
     * Converts the provided {@link IDfTypedObject} to a <code>Map</code>.
     *
     * @param object the object to map
     * @return a <code>Map</code> representing the row as keys and values
     * @throws DfException thrown if it is not possible to execute the select
     */
    public Map<Object, Object> convert(IDfTypedObject object) throws DfException;
}
