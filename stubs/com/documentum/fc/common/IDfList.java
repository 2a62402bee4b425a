// Stand-in for DFC's IDfList: an ordered list of values.
package com.documentum.fc.common;

public interface IDfList {

    int getCount();

    Object get(int index);

    IDfId getId(int index);

    void append(Object value);
}
