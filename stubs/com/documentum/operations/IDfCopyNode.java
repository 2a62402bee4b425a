// Stand-in for DFC's IDfCopyNode: one object of a copy operation and the copy it made.
package com.documentum.operations;

import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

public interface IDfCopyNode extends IDfOperationNode {

    void setNewObjectName(String name) throws DfException;

    IDfSysObject getNewObject() throws DfException;
}
