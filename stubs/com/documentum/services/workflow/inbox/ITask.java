// Stand-in for the inbox's ITask: a task that the calling application's inbox hands in.
package com.documentum.services.workflow.inbox;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface ITask {

    IDfId getObjectId() throws DfException;
}
