// Stand-in for DFC's IDfOperationError: wraps the DfException an operation met.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.operations.IDfOperationError;

class InMemoryOperationError implements IDfOperationError {

    private final DfException exception;

    InMemoryOperationError(DfException exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return exception.getMessage();
    }

    public DfException getException() {
        return exception;
    }
}
