// Stand-in for DFC's IDfExportOperation: writes the added objects' content to a directory.
package com.documentum.operations;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfList;

/**
 * Export operation contract: session, destination directory, added objects and nodes.
 */
public interface IDfExportOperation extends IDfOperation {

    void setSession(IDfSession session) throws DfException;

    void disableRegistryUpdates(boolean disable) throws DfException;

    void setDestinationDirectory(String directory) throws DfException;

    IDfOperationNode add(Object object) throws DfException;

    IDfList getObjects() throws DfException;

    IDfList getNodes() throws DfException;
}
