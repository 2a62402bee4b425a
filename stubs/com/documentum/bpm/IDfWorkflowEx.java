// Stand-in for DFC's IDfWorkflowEx: a workflow with process variables and its activity definitions.
package com.documentum.bpm;

import com.documentum.fc.client.IDfWorkflow;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfWorkflowEx extends IDfWorkflow {

    void setPrimitiveObjectValue(String variableName, Object value) throws DfException;

    IDfId getActDefId(int index) throws DfException;
}
