// Stand-in for DFC's operations: the added objects, their nodes and the errors met.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.IDfList;
import com.documentum.operations.IDfOperation;
import com.documentum.operations.IDfOperationNode;

abstract class InMemoryOperation implements IDfOperation {

    final IDfList nodes = new DfList();

    final IDfList errors = new DfList();

    /**
     * A virtual document is added as its root document.
     */
    public IDfOperationNode add(Object object) {
        InMemoryOperationNode node = new InMemoryOperationNode((InMemoryObject) object);
        nodes.append(node);
        return node;
    }

    public IDfList getErrors() {
        return errors;
    }

    void fail(DfException error) {
        errors.append(new InMemoryOperationError(error));
    }
}
