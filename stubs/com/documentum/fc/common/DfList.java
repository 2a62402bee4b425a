// Stand-in for DFC's DfList: an IDfList backed by an ArrayList.
package com.documentum.fc.common;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayList-backed list; getId just casts the stored value.
 */
public class DfList implements IDfList {

    private final List<Object> values = new ArrayList<Object>();

    public int getCount() {
        return values.size();
    }

    public Object get(int index) {
        return values.get(index);
    }

    public IDfId getId(int index) {
        return (IDfId) values.get(index);
    }

    public void append(Object value) {
        values.add(value);
    }
}
