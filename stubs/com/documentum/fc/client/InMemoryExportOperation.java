// Stand-in for DFC's export operation: writes the added objects' content to a directory.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.IDfList;
import com.documentum.operations.IDfExportOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class InMemoryExportOperation extends InMemoryOperation implements IDfExportOperation {

    private String directory;

    /**
     * Each added object carries its own session.
     */
    public void setSession(IDfSession session) {
    }

    /**
     * The stand-in keeps no registry of exported files.
     */
    public void disableRegistryUpdates(boolean disable) {
    }

    public void setDestinationDirectory(String directory) {
        this.directory = directory;
    }

    public IDfList getObjects() {
        IDfList objects = new DfList();
        for (int i = 0; i < nodes.getCount(); i++)
            objects.append(((InMemoryOperationNode) nodes.get(i)).object);
        return objects;
    }

    public IDfList getNodes() {
        return nodes;
    }

    /**
     * Writes each object's content to directory/object_name. A file that cannot be written makes an
     * error carrying its IOException.
     */
    public boolean execute() {
        for (int i = 0; i < nodes.getCount(); i++) {
            InMemoryOperationNode node = (InMemoryOperationNode) nodes.get(i);
            File file = new File(directory, node.object.getObjectName());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(node.object.content == null ? new byte[0] : node.object.content);
                node.filePath = file.getPath();
            } catch (IOException e) {
                DfException error = new DfException("[DM_OPERATION_E_EXPORT] cannot write " + file);
                error.initCause(e);
                fail(error);
            }
        }
        return errors.getCount() == 0;
    }
}
