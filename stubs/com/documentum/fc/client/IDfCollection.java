// Stand-in for DFC's IDfCollection: the rows of a query, read one at a time.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfCollection extends IDfTypedObject {

    boolean next() throws DfException;

    IDfTypedObject getTypedObject() throws DfException;

    void close() throws DfException;
}
