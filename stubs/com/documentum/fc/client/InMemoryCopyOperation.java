// Stand-in for DFC's copy operation: saves copies of the added objects in a destination folder.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.operations.IDfCopyOperation;

import java.util.ArrayList;
import java.util.Collections;

public class InMemoryCopyOperation extends InMemoryOperation implements IDfCopyOperation {

    private IDfId destinationId;

    public void setDestinationFolderId(IDfId folderId) {
        destinationId = folderId;
    }

    /**
     * Only documents are copied here, so there are no folders to go deep into.
     */
    public void setDeepFolders(boolean deepFolders) {
    }

    /**
     * The stand-in copies no references, so every preference copies the object itself.
     */
    public void setCopyPreference(int copyPreference) {
    }

    /**
     * Each copy keeps the attributes and content, takes the node's new name and is linked only to
     * the destination. A destination that is not a saved folder makes an error and no copy.
     */
    public boolean execute() throws DfException {
        for (int i = 0; i < nodes.getCount(); i++) {
            InMemoryOperationNode node = (InMemoryOperationNode) nodes.get(i);
            InMemorySession session = node.object.session;
            InMemoryObject destination = (InMemoryObject) session.getObject(destinationId);
            if (destination == null || !session.docbase.isSubType(destination.getTypeName(), "dm_folder")) {
                fail(new DfException("[DM_OPERATION_E_DESTINATION] " + destinationId + " is not a folder"));
                return false;
            }
            InMemoryObject copy = (InMemoryObject) session.newObject(node.object.getTypeName());
            IDfId copyId = copy.getObjectId();
            copy.attrs = InMemoryDocbase.copy(node.object.attrs);
            copy.attrs.put("r_object_id", copyId);
            copy.attrs.put("i_folder_id", new ArrayList<Object>(Collections.singletonList(destinationId)));
            if (node.newObjectName != null)
                copy.setObjectName(node.newObjectName);
            copy.content = node.object.content;
            copy.save();
            node.newObject = copy;
        }
        return true;
    }
}
