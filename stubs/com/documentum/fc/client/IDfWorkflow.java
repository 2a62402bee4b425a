// Stand-in for DFC's IDfWorkflow: a running instance of a process.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;

public interface IDfWorkflow extends IDfPersistentObject {

    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    String getSupervisorName() throws DfException;

    void setSupervisorName(String name) throws DfException;

    IDfId getProcessId() throws DfException;

    int getRuntimeState() throws DfException;

    IDfId queue(String userName, String event, int priority, boolean sendMail, IDfTime dueDate, String message) throws DfException;
}
