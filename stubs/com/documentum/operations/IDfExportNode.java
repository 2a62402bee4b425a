// Stand-in for DFC's IDfExportNode: one object of an export operation and the file it wrote.
package com.documentum.operations;

import com.documentum.fc.common.DfException;

public interface IDfExportNode extends IDfOperationNode {

    String getFilePath() throws DfException;
}
