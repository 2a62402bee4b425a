// Stand-in for DFC's IDfType: an object type and its place in the type hierarchy.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfType extends IDfPersistentObject {

    String getName() throws DfException;

    boolean isSubTypeOf(String typeName) throws DfException;
}
