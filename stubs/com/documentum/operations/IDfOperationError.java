// Stand-in for DFC's IDfOperationError: an error an operation met.
package com.documentum.operations;

import com.documentum.fc.common.DfException;

public interface IDfOperationError {

    String getMessage();

    DfException getException();
}
