// Stand-in for DFC's IDfWorkflowBuilder: makes, starts and fills a workflow of a process.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;

public interface IDfWorkflowBuilder {

    IDfWorkflow getWorkflow() throws DfException;

    IDfList getStartActivityIds() throws DfException;

    int getStartStatus() throws DfException;

    IDfId initWorkflow() throws DfException;

    boolean isRunnable() throws DfException;

    void runWorkflow() throws DfException;

    void addPackage(String activityName, String portName, String packageName, String packageType,
                    String noteText, boolean persistent, IDfList componentIds) throws DfException;
}
