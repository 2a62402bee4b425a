// Stand-in for DFC's IDfFolder: a folder or cabinet, reached by its path.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfFolder extends IDfSysObject {

    String getFolderPath(int index) throws DfException;
}
