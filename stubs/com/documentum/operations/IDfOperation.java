// Stand-in for DFC's IDfOperation: work on a set of added objects, run by execute.
package com.documentum.operations;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfList;

public interface IDfOperation {

    boolean execute() throws DfException;

    IDfList getErrors() throws DfException;
}
