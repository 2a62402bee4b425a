// Stand-in for DFC's IDfPersistentObject: an object stored in the repository.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfPersistentObject extends IDfTypedObject {

    IDfId getObjectId() throws DfException;

    IDfType getType() throws DfException;

    void save() throws DfException;
}
