// Stand-in for DFC's IDfCopyOperation: copies the added objects into a destination folder.
package com.documentum.operations;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfCopyOperation extends IDfOperation {

    void setDestinationFolderId(IDfId folderId) throws DfException;

    void setDeepFolders(boolean deepFolders) throws DfException;

    void setCopyPreference(int copyPreference) throws DfException;

    IDfOperationNode add(Object object) throws DfException;
}
