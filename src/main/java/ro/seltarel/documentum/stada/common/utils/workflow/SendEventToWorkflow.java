/*
 * Queues a named event on the running workflows attached to repository objects, either for a
 * single object or for a batch of objects. Both public entry points load each object through the
 * session and resolve its workflows with findWorkflowsToAlert, which picks one of three
 * WorkflowUtils lookups based on the process name. Each matching workflow is then passed to
 * queueEventOnWorkflow. The batch path first gathers workflows from all objects, so a workflow
 * attached to several objects gets the event only once. Events are queued to the workflow's
 * supervisor with priority zero and with the email flag off.
 */
package ro.seltarel.documentum.stada.common.utils.workflow;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfWorkflow;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;

public class SendEventToWorkflow {
    /**
     * Passing this exact value as the process name selects every active workflow of an object
     * instead of filtering by process name.
     */
    public static final String NOTIFY_ALL_WORKFLOWS = "__ALL__";
    
    /**
     * send an event (signal) to all workflows of a specified type and running for a batch of objects
     * @param session
     * 	documentum session
     * @param docIds2Notify
     * 	list of object ids, they will be used to query for the workflows
     * @param processName
     * 	process name attached to the object,
     *   multiple values separated with comma or {@link #NOTIFY_ALL_WORKFLOWS}
     * @param eventType
     * 	event to signal 
     * @param eventMessage
     * 	event message
     * @throws DfException
     * @see {@link #NOTIFY_ALL_WORKFLOWS}
     * @see {@link #queueEvent(IDfSession, IDfId, String, String, String)}
     */
    public void queueEvent(IDfSession session, List docIds2Notify, String processName, String eventType, String eventMessage) throws DfException {
        DfLogger.debug(this, "queueEvent->["+processName+"]["+eventType+"]["+eventMessage+"]", null, null);
        
        // Keys are workflow id strings, so a workflow reached through several objects of the batch
        // is stored once and queued once; a later put replaces the earlier instance.
        Map mapAllworkflows = new HashMap();
        for (Iterator iter = docIds2Notify.iterator(); iter.hasNext();) {
            IDfId objectId = (IDfId) iter.next();
            
            IDfSysObject object = (IDfSysObject)session.getObject(objectId);
            // A missing object aborts the whole batch, and because queuing starts only after this
            // loop finishes, no workflow has received the event at that point.
            if (object == null){
                throw new IllegalArgumentException("no such object: " + objectId);
            }
            
            IDfWorkflow[] workflows = findWorkflowsToAlert(object, processName);
            for (int i = 0; i < workflows.length; i++) {
                IDfWorkflow workflow = workflows[i];
                mapAllworkflows.put(workflow.getObjectId().getId(), workflow);
            }
        }
        
        if (mapAllworkflows.isEmpty()){
            DfLogger.info(this, "queueEvent - no running workflow of type: " + processName + " for batch", null, null);
        } else {
            // The flag stays false, so every queue call made for the batch has email turned off.
            boolean sendEmail = false;
            
            for (Iterator iter = mapAllworkflows.keySet().iterator(); iter.hasNext();){
                Object obj = iter.next();
                DfLogger.debug(this, "obj: [" + obj.getClass().getName() + "][" + obj + "]", null, null);
                
                IDfWorkflow workflow = (IDfWorkflow)mapAllworkflows.get(obj);
                DfLogger.debug(this, "sendEvent - sending event to workflow: [" + workflow.getObjectName() + "] [" + workflow.getObjectId().getId() + "]", null, null);
                queueEventOnWorkflow(workflow, eventType, eventMessage, sendEmail);
            }
        }
    }

    /**
     * basic usage parameters
     * 	processName = 'dm_default_signoff_template'
     * 	eventMessage='any message here'
     * 	eventType='user_deleted'
     * @param session
     * @param objectId
     * @param processName
     * @param eventType
     * @param eventMessage
     * @throws DfException
     */
    public void queueEvent(IDfSession session, IDfId objectId, String processName, String eventType, String eventMessage) throws DfException {
        DfLogger.debug(this, "queueEvent->[" + objectId + "]["+processName+"]["+eventType+"]["+eventMessage+"]", null, null);
        
        IDfSysObject object = (IDfSysObject)session.getObject(objectId);
        if (object == null){
            throw new IllegalArgumentException("no such object: " + objectId);
        }
                
        IDfWorkflow[] workflows = findWorkflowsToAlert(object, processName);
        // This single-object path does not deduplicate, and it queues workflows in the order of
        // the returned array.
        if (CommonUtils.isEmpty(workflows)){
            DfLogger.info(this, "queueEvent - no running workflow of type: " + processName + " for object: " + objectId, null, null);
        } else {
            boolean sendEmail = false;
            
            for (int i = 0; i < workflows.length; i++) {
                DfLogger.debug(this, "sendEvent - sending event to workflow: [" + workflows[i].getObjectName() + "] ", null, null);
                queueEventOnWorkflow(workflows[i], eventType, eventMessage, sendEmail);
            }
        }
    }

    private void queueEventOnWorkflow(IDfWorkflow workflow, String eventType, String eventMessage, boolean sendEmail) throws DfException {
        DfLogger.debug(this, "queueEventOnWorkflow->[" + workflow.getObjectId() + "]["+eventType+"]["+eventMessage+"]["+sendEmail+"]", null, null);
        
        // The supervisor name, priority 0 and the due date are fixed here; callers control only
        // the event type, the message and the email flag.
        String supervisorName = workflow.getSupervisorName();
        int priority = 0;
        IDfTime dueDate = new DfTime();

        DfLogger.debug(this, "queueEventOnWorkflow - sending event for workflow: [" + workflow.getObjectName() + "] to " + supervisorName, null, null);
        workflow.queue(supervisorName, eventType, priority, sendEmail, dueDate, eventMessage);
    }

    private IDfWorkflow[] findWorkflowsToAlert(IDfSysObject object, String processName) throws DfException {
        DfLogger.debug(this, "findWorkflowsToAlert for " + CommonUtils.toString(object) + " - processName: [" + processName + "]", null, null);
        
        // The sentinel is checked before the comma test, so it always means all workflows. A null
        // process name fails with a NullPointerException at indexOf.
        if (NOTIFY_ALL_WORKFLOWS.equals(processName)){
            return WorkflowUtils.findAllActiveWorkflows(object);
        } else if (processName.indexOf(',') < 0){// single value
            return WorkflowUtils.findActiveWorkflows(object, processName);
        } else {// multiple 
            // Names are split on commas without trimming. For example, "procA,procB" gives
            // ["procA","procB"], while "procA, procB" gives a second name with a leading space.
            String [] names = processName.split(",");
            return WorkflowUtils.findActiveWorkflows(object, names);
        }
    }

}
