// Stand-in for DFC's IDfWorkflowBuilder: makes a dm_workflow of a dm_process and starts it.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;

import java.util.List;

/**
 * A process is installed when r_definition_state is 2; its start activities are the
 * r_act_def_id whose r_act_type is 1.
 */
class InMemoryWorkflowBuilder implements IDfWorkflowBuilder {

    private final InMemorySession session;

    private final InMemoryObject process;

    private InMemoryObject workflow;

    private boolean initialised;

    InMemoryWorkflowBuilder(InMemorySession session, InMemoryObject process) throws DfException {
        this.session = session;
        this.process = process;
        workflow = (InMemoryObject) session.newObject("dm_workflow");
        workflow.setId("process_id", process.getObjectId());
    }

    public IDfWorkflow getWorkflow() {
        return workflow;
    }

    public IDfList getStartActivityIds() {
        IDfList ids = new DfList();
        List<Object> types = InMemoryDocbase.values(process.attrs, "r_act_type");
        for (int i = 0; i < types.size(); i++)
            if (Integer.valueOf(1).equals(types.get(i)))
                ids.append(process.getActDefId(i));
        return ids;
    }

    public int getStartStatus() {
        return process.getInt("r_definition_state") == 2 ? 0 : -1;
    }

    public IDfId initWorkflow() {
        workflow.setInt("r_runtime_state", 0);
        workflow.repeating("r_act_def_id").addAll(InMemoryDocbase.values(process.attrs, "r_act_def_id"));
        workflow.save();
        initialised = true;
        return workflow.getObjectId();
    }

    public boolean isRunnable() {
        return initialised;
    }

    /**
     * Reads the saved workflow again, so values set on it since initWorkflow stay, marks it running
     * and saves a dmi_workitem for each start activity.
     */
    public void runWorkflow() throws DfException {
        workflow = (InMemoryObject) session.getObject(workflow.getObjectId());
        workflow.setInt("r_runtime_state", 1);
        workflow.save();
        IDfList startIds = getStartActivityIds();
        for (int i = 0; i < startIds.getCount(); i++) {
            InMemoryObject workitem = (InMemoryObject) session.newObject("dmi_workitem");
            workitem.setId("r_workflow_id", workflow.getObjectId());
            workitem.setId("r_act_def_id", startIds.getId(i));
            workitem.save();
        }
    }

    public void addPackage(String activityName, String portName, String packageName, String packageType,
                           String noteText, boolean persistent, IDfList componentIds) throws DfException {
        session.savePackage(workflow.getObjectId(), packageName, packageType, componentIds);
    }
}
