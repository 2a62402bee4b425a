// Stand-in for DFC's copy and export nodes: one added object and what the operation made of it.
package com.documentum.fc.client;

import com.documentum.operations.IDfCopyNode;
import com.documentum.operations.IDfExportNode;

class InMemoryOperationNode implements IDfCopyNode, IDfExportNode {

    final InMemoryObject object;

    String newObjectName;

    IDfSysObject newObject;

    String filePath;

    InMemoryOperationNode(InMemoryObject object) {
        this.object = object;
    }

    public void setNewObjectName(String name) {
        newObjectName = name;
    }

    public IDfSysObject getNewObject() {
        return newObject;
    }

    public String getFilePath() {
        return filePath;
    }
}
