/*
 * Starts and drives Documentum workflows. It looks up processes by name, starts workflows and
 * attaches documents as packages, finds the workflows an object takes part in, queues events on
 * them, and reads or replaces work item packages. Starting goes through a workflow builder: the
 * process is found by name, and the workflow is named, given a supervisor and initialised. It is
 * then run only when its start status equals SUCCESS and it is runnable, and the builder is
 * returned so packages can be added to its start activities. Each lookup walks the object's
 * getWorkflows collection, loads each workflow and filters by runtime state and process, closing
 * the collection in a finally block. Events go to each matching running workflow's supervisor,
 * with superuser rights granted through PolicyUtils for the call when the session user is not a
 * system admin.
 */
package ro.seltarel.documentum.stada.common.utils.workflow;

import com.documentum.bpm.IDfWorkflowEx;
import com.documentum.fc.client.IDfActivity;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfPackage;
import com.documentum.fc.client.IDfProcess;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfWorkflow;
import com.documentum.fc.client.IDfWorkflowBuilder;
import com.documentum.fc.client.IDfWorkitem;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.DfTime;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;
import com.documentum.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;
import ro.seltarel.documentum.stada.common.utils.policy.PolicyUtils;
import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

public class WorkflowUtils {

	/**
	 * Compared against the builder's getStartStatus() by the createAndRunWorkflow overloads that
	 * run a workflow; any other status makes them throw instead of running it.
	 */
	public static final int SUCCESS = 0;
	
	/**
	 * DQL qualification for a work item of a given workflow at a given activity definition;
	 * QueryUtils.toDql fills %1 and %2 from the array passed in, in order: the workflow id, then
	 * the activity definition id.
	 */
	private static final String QUERY_GET_WORKITEM = "dmi_workitem where r_workflow_id ='%1' and r_act_def_id = '%2'";

	/**
	 * Qualification used by getProcess, with %1 replaced by the process name.
	 */
	private static final String PROCESS_QUALIFICATION = "dm_process where object_name = '%1'";
	
	/**
	 * Scans every workflow the object is attached to, whatever its runtime state, loading each
	 * workflow's process; returns true at the first process whose name equals processName exactly,
	 * and false when none match, including when processName is null.
	 */
	public static boolean isAlreadyInWorflow(IDfSysObject object, String processName) throws DfException{
		IDfCollection collection = null;
		try {
			// The finally block closes the collection on every exit, including the early return
			// from inside the loop.
			collection = object.getWorkflows(null, null);
			while(collection.next()){
				IDfWorkflow workflow = (IDfWorkflow) object.getSession().getObject(collection.getId("r_workflow_id"));
				IDfProcess process = (IDfProcess) object.getSession().getObject(workflow.getProcessId());
				if(process.getObjectName().equals(processName)){
					return true;
				}
			}
		} finally {
			if(collection!=null) collection.close();
		}
		return false;
	}
	
	public static IDfProcess getProcess(IDfSession session, String processName) throws DfException {
		// Callers in this class treat a null result as a missing process and throw.
		return (IDfProcess) session.getObjectByQualification(QueryUtils.toDql(PROCESS_QUALIFICATION, new String[]{processName}));
	}
	
	/**
	 * Collects the attached workflows in runtime state 1 whose process id equals processId; an
	 * object with no such workflow yields an empty array, not null. Matching by id avoids loading
	 * each workflow's process, unlike the name-based overload.
	 */
	public static IDfWorkflow[] findActiveWorkflows(IDfSysObject object, IDfId processId) throws DfException {
		DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "findActiveWorkflows "+ CommonUtils.toString(object) + " [" + processId + "]", null, null);
		
		Collection workflows = new ArrayList();
		IDfCollection collection = null;
		try {
			collection = object.getWorkflows(null, null);
			while(collection.next()){
				IDfWorkflow workflow = (IDfWorkflow) object.getSession().getObject(collection.getId("r_workflow_id"));
				DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "processing workflow [" + workflow.getObjectName() + "]", null, null);
				// runtime state 1 = running
				if(workflow.getRuntimeState() == 1){
					if(workflow.getProcessId().equals(processId)){
						DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "adding workflow  [" + workflow.getObjectId() + ", " + workflow.getObjectName() + "]", null, null);
						workflows.add(workflow);
					}
				}
			}
		} finally {
			if(collection!=null) collection.close();
		}
		// Passing an array sized to the collection makes toArray return the typed IDfWorkflow[]
		// that the cast needs.
		return (IDfWorkflow[]) workflows.toArray(new IDfWorkflow[workflows.size()]);
	}
	
	/**
	 * Starts the workflow through the four-argument overload, which has already run it, then adds
	 * listDocs2Add2Wf to every start activity using the package at index 0, whatever its name. An
	 * activity id that loads as null aborts with IllegalArgumentException, after any earlier start
	 * activities have already received their package.
	 */
	public static IDfWorkflow createAndRunWorkflow(IDfSession session, String processName, String objectName, String supervisorName, IDfList listDocs2Add2Wf) throws DfException{
		
		IDfWorkflowBuilder workflowBuilder = createAndRunWorkflow(session, processName, objectName, supervisorName);
		IDfList listOfActivities = workflowBuilder.getStartActivityIds();
		IDfId activityId;
		
		for(int i=0; i<listOfActivities.getCount();i++){
			activityId = listOfActivities.getId(i);
			IDfActivity activity = (IDfActivity)session.getObject(activityId);
			
			if (activity == null){
				DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "No start activity specified!", null, null);
				throw new IllegalArgumentException("nullActivity");
			}
				WorkflowUtils.addPackage(0, workflowBuilder, activity, listDocs2Add2Wf);
		}
		return workflowBuilder.getWorkflow();
	}
		
	/**
	 * An empty name gives IllegalArgumentException and an unknown process gives DfException, both
	 * before any builder is created. Name and supervisor are set on the builder's workflow before
	 * initWorkflow, so the initialised workflow carries them. The workflow runs only when the
	 * start status equals SUCCESS and isRunnable() is true; otherwise a DfException is thrown and
	 * runWorkflow is never called.
	 */
	public static IDfWorkflowBuilder createAndRunWorkflow(IDfSession session, String processName, String objectName, String supervisorName) throws DfException {
		if (CommonUtils.isEmpty(processName)){
			DfLogger.error(WorkflowUtils.class, WorkflowUtils.class.getName() + "the process is empty", null, null);

            throw new IllegalArgumentException("No process name specified.");
		}
		IDfProcess process = getProcess(session, processName);
		if (process == null){
			DfLogger.error(WorkflowUtils.class, WorkflowUtils.class.getName() + "process not found with name " + processName, null, null);
			throw new DfException("createAndRunWorkflow - createAndRunWorkflownoSuchProcess: " + processName);
		}
		IDfWorkflowBuilder workflowBuilder = session.newWorkflowBuilder(process.getObjectId());
		workflowBuilder.getWorkflow().setObjectName(objectName);
		workflowBuilder.getWorkflow().setSupervisorName(supervisorName);
		IDfId workflowId = workflowBuilder.initWorkflow();
		DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "createAndRunWorkflow - Start workflow[" + workflowId.getId() + "][" + objectName + "][" + workflowBuilder.getStartStatus() + "][" + workflowBuilder.isRunnable() + "][" + supervisorName + "]", null, null);
		if ( (workflowBuilder.getStartStatus() == SUCCESS) && (workflowBuilder.isRunnable())){
			workflowBuilder.runWorkflow();
		}
		else {
			DfLogger.warn(WorkflowUtils.class, WorkflowUtils.class.getName() + "createAndRunWorkflow - workflow[" + objectName +"] is not runnable or StartStauts=0!", null, null);
			throw new DfException("cannotStartWorkflow");
		}
		return workflowBuilder;
	}
	
	
	/** Creates and runs a workflow of the given process, setting the given
	 * process variables before starting it.
	 * @param processName Process name.
	 * @return The builder of the started workflow.
	 * @throws DfException
	 */
	public static IDfWorkflowBuilder createAndRunWorkflow(IDfSession session, String processName, String objectName,Map<String,Object> processVariables,String supervisorName) throws DfException {
		if (CommonUtils.isEmpty(processName)){
			DfLogger.error(WorkflowUtils.class, "the process is empty", null, null);
            throw new IllegalArgumentException("No process name specified.");
		}
		IDfProcess process = getProcess(session,processName);
		if (process == null){
			DfLogger.error(WorkflowUtils.class, "process not found with name " + processName, null, null);
			throw new DfException("createAndRunWorkflow - createAndRunWorkflownoSuchProcess: " + processName);
		}
		IDfWorkflowBuilder workflowBuilder = session.newWorkflowBuilder(process.getObjectId());
		workflowBuilder.getWorkflow().setObjectName(objectName);
		workflowBuilder.getWorkflow().setSupervisorName(supervisorName);
		IDfId workflowId = workflowBuilder.initWorkflow();
		
		// Process variables are written through an IDfWorkflowEx loaded by the id that
		// initWorkflow returns. They are set before runWorkflow, so the run starts with them in
		// place; a null map sets nothing.
		IDfWorkflowEx workflowEx = (IDfWorkflowEx)session.getObject(workflowId);
		if(processVariables!=null){			
			Set<Map.Entry<String,Object>> entries = processVariables.entrySet();
			for (Map.Entry<String,Object> entry:entries ) {
				workflowEx.setPrimitiveObjectValue(entry.getKey(),entry.getValue());	
			}
		}
		DfLogger.debug(WorkflowUtils.class, "createAndRunWorkflow - Start workflow[" + workflowId.getId() + "][" + objectName + "][" + workflowBuilder.getStartStatus() + "][" + workflowBuilder.isRunnable() + "]", null, null);
		if ( (workflowBuilder.getStartStatus() == SUCCESS) && (workflowBuilder.isRunnable())){
			workflowBuilder.runWorkflow();
		}
		else {
			DfLogger.warn(WorkflowUtils.class, "createAndRunWorkflow - workflow[" + objectName +"] is not runnable or StartStauts=0!", null, null);
			throw new DfException("cannotStartWorkflow");
		}
		return workflowBuilder;
	}
	
	/**
	 * Wraps the single id in a one-element list and delegates, so the same name lookup and
	 * per-start-activity rules apply.
	 */
	public static void addPackage(IDfWorkflowBuilder workflowBuilder, String packageName, IDfId objectId) throws DfException {
		IDfList packageIds = new DfList();
		packageIds.append(objectId);
		addPackage(workflowBuilder, packageName, packageIds);
	}
		
	/** Adds the documents as the named package on each start activity
	 * of the workflow.

	 * @param workflowBuilder WorkflowBuilder to add package to it.
	 * @param packageName Package name.
	 * @param objectIds Documents to initial workflow with it.
	 * @throws DfException
	 */
	public static void addPackage(IDfWorkflowBuilder workflowBuilder, String packageName, IDfList objectIds) throws DfException {
		
		// The session comes from the builder's workflow, so the start activities are loaded
		// through the same session the builder uses.
		IDfSession session = workflowBuilder.getWorkflow().getSession();
		
		IDfList startActivities = workflowBuilder.getStartActivityIds();
		for (int i = 0; i < startActivities.getCount(); i++){
			IDfActivity activity = (IDfActivity) session.getObject(startActivities.getId(i));
			// The package is looked up by name on each start activity separately, because its
			// index, port and type can differ between activities. A start activity without that
			// package makes getPackageIndex throw, after earlier activities in the list may
			// already have been given it.
			int index = getPackageIndex(activity, packageName);
			workflowBuilder.addPackage(
					activity.getObjectName(),
					activity.getPortName(index),
					activity.getPackageName(index),
					activity.getPackageType(index),
					null,
					false,
					objectIds);
		}
	}
	
	/** Gets a package index within a workflow activity.
	 * 
	 * @param activity Active actvity part of workflow.
	 * @param packageName Package name to find.
	 * @return Package index.
	 * @throws DfException
	 */
	private static int getPackageIndex(IDfActivity activity, String packageName) throws DfException{
		// Linear search that returns the first match. For packages named ["Doc", "Att"] and
		// packageName "Att", i=0 fails, i=1 matches and 1 is returned. A null packageName throws
		// NullPointerException at equals.
		for (int i = 0; i < activity.getPackageCount(); i++){
			if (packageName.equals(activity.getPackageName(i))){
				return i;
			}
		}
		// Reached only when nothing matched, including for an activity with zero packages.
		throw new IllegalArgumentException("no package with name " + packageName);
	}
	
	public static void addPackage(int index, IDfWorkflowBuilder workflowBuilder, IDfActivity activity, IDfList listDocs2Add2Wf) throws DfException {
		
		// Port, package name and type are all read at the caller's index, so they describe the
		// same package definition of the activity.
		workflowBuilder.addPackage(
				activity.getObjectName(), //activity name
				activity.getPortName(index), //port name
				activity.getPackageName(index), //package name
				activity.getPackageType(index),
				null,
				false,
				listDocs2Add2Wf);
		// Logged after the add, so the line appears only when the builder's addPackage returned
		// without throwing.
		DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "\t\tnome: [" + activity.getObjectName() + "- " + activity.getPortName(index) + " - " + activity.getPackageName(index) + " - " + activity.getPackageType(index), null, null);
	}
	
	/**
	 * Same as the list overload but for a single document wrapped in a one-element list; it writes
	 * no debug line.
	 */
	public static void addPackage(int index, IDfWorkflowBuilder workflowBuilder, IDfActivity activity, IDfId theId) throws DfException {
		IDfList thePackage = new DfList();
		thePackage.append(theId);

		workflowBuilder.addPackage(
				activity.getObjectName(),
				activity.getPortName(index),
				activity.getPackageName(index),
				activity.getPackageType(index),
				null,
				false,
				thePackage);
	}
	
    public static void sendEvent(IDfSession session, IDfId objectId, String processName, String eventType, String eventMessage, boolean sendEmail) throws DfException {
    	// Loads the object by id and delegates; all argument checks happen in the object overload.
    	sendEvent((IDfSysObject) session.getObject(objectId), processName, eventType, eventMessage, sendEmail);
    }
    
    public static void sendEvent(IDfSysObject object, String processName, String eventType, String eventMessage, boolean sendEmail) throws DfException {
        if (object == null) {
            throw new IllegalArgumentException("null object");
        }
        if (processName == null) {
            throw new IllegalArgumentException("processName==null)");
        }
        if (eventType == null) {
            throw new IllegalArgumentException("eventType==null)");
        }
        // A null message falls back to the event type, so queueEvent always receives a non-null
        // message.
        if (eventMessage == null) {
            eventMessage = eventType;
        }
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "sendEvent -> [" + object.getObjectId() + "][" + processName + "][" + eventType + "][" + eventMessage + "]", null, null);
        IDfSession session = object.getSession();
    	// Records whether this call itself granted the superuser group, so only a grant made here
    	// is taken away again.
    	boolean mustDisable = false;
    	try {
	    	// For system admins the group is left alone; for any other user it is ensured before
	    	// the event is queued.
	    	if (!PolicyUtils.isSystemAdmin(session)) {
	    		DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "sendEvent: now ensuring superuser rights", null, null);
	    		mustDisable = PolicyUtils.ensureSuperusersDynamicGroup(session);
	    	}
	    	queueEvent(object, processName, eventType, eventMessage, sendEmail);
    	} finally {
    		if (mustDisable) {
    			PolicyUtils.removeSuperusersDynamicGroup(session);
    		}
    	}
    }
    
    private static void queueEvent(IDfSession session, IDfId objectId, String processName, String eventType, String eventMessage, boolean sendEmail) throws DfException {
    	// Loads the object and delegates to the object overload, which rejects a null object.
    	queueEvent((IDfSysObject) session.getObject(objectId), processName, eventType, eventMessage, sendEmail);
    }
    
    private static void queueEvent(IDfSysObject object, String processName, String eventType, String eventMessage, boolean sendEmail) throws DfException {
        if (object == null) {
            throw new IllegalArgumentException("null object");
        }
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "queueEvent->[" + object.getObjectId() + "][" + processName + "][" + eventType + "][" + eventMessage + "]", null, null);
        // An unknown process name is reported as IllegalArgumentException here, not as DfException
        // as in createAndRunWorkflow.
        IDfProcess process = getProcess(object.getSession(), processName);
        if (process == null) {
        	throw new IllegalArgumentException("no such process: " + processName);
        }
        // Only workflows of this process in runtime state 1 receive the event; when there are
        // none, the call logs at info level and returns without error.
        IDfWorkflow[] workflows = findActiveWorkflows(object, process.getObjectId());
        if (CommonUtils.isEmpty(workflows)) {
        	DfLogger.info(WorkflowUtils.class, WorkflowUtils.class.getName() + "queueEvent - no running workflow of type: " + processName + " for object: " + CommonUtils.toString(object), null, null);
        	return;
        }
        // Each matching workflow gets its own queued event, so an object in two running workflows
        // of the process produces two events.
        for (int i = 0; i < workflows.length; i++) {
        	DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "sendEvent - sending event to workflow: [" + workflows[i].getObjectName() + "] ", null, null);
        	queueEventOnWorkflow(workflows[i], eventType, eventMessage, sendEmail);
        }
    }
    
    private static void queueEventOnWorkflow(IDfWorkflow workflow, String eventType, String eventMessage, boolean sendEmail) throws DfException {
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "queueEventOnWorkflow->[" + workflow.getObjectId() + "][" + eventType + "][" + eventMessage + "][" + sendEmail + "]", null, null);
        // The event is addressed to the workflow's supervisor, with priority 0, a newly
        // constructed DfTime as due date, and sendEmail passed through unchanged.
        String supervisorName = workflow.getSupervisorName();
        int priority = 0;
        IDfTime dueDate = new DfTime();
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "queueEventOnWorkflow - sending event for workflow: [" + workflow.getObjectName() + "] to " + supervisorName, null, null);
        workflow.queue(supervisorName, eventType, priority, sendEmail, dueDate, eventMessage);
    }

	/**
	 * Walks every package of the work item, skipping ids that load as null, and returns the first
	 * package whose name equals packageName exactly. When nothing matches it throws
	 * IllegalArgumentException, after the finally block has closed the collection.
	 */
	public static IDfPackage getPackage(IDfSession session, IDfWorkitem workItem, String packageName) throws DfException {
		if (packageName == null) {
			throw new IllegalArgumentException("(packageName == null) in getPackage");
		}
		IDfCollection packages = null;
		try {
			packages = workItem.getAllPackages(null);
			IDfPackage packageObj;
			while(packages.next()){
				packageObj = workItem.getPackage(packages.getId("r_object_id"));
				if(packageObj!=null){
					if (packageObj.getPackageName().equals(packageName)) {
						return packageObj;
					}
				}
			}
		} finally {
			if(packages!=null) packages.close();
		}
		throw new IllegalArgumentException("no package found with name " + packageName);
	}

	/**
	 * Unlike getPackage, a miss returns null rather than throwing. The loop does not stop at a
	 * match, so the last package of the given type wins: with package types [T, U, T], the third
	 * package is returned.
	 */
	public static IDfPackage getPackageByType(IDfSession session,	IDfWorkitem workItem, String packageType)
			throws DfException {
		
		if (packageType == null) {
			throw new IllegalArgumentException("(packageType == null) in getPackage");
		}
		IDfCollection packages = null;
		IDfPackage packageObj = null;
		try {
			packages = workItem.getAllPackages(null);
			while(packages.next()){
				IDfPackage packageTemp = workItem.getPackage(packages.getId("r_object_id"));
				if(packageTemp!=null){
					if (packageTemp.getPackageType().equals(packageType)) {
						packageObj = packageTemp;
					}
				}
			}
		} finally {
			if(packages!=null) packages.close();
		}
		return packageObj;
	}

    /**
     * Like findActiveWorkflows but with no process filter: every attached workflow in runtime
     * state 1 is returned, as an empty array when there are none.
     */
    public static IDfWorkflow[] findAllActiveWorkflows(IDfSysObject object) throws DfException {
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "findAllActiveWorkflows "+ CommonUtils.toString(object), null, null);
        Collection workflows = new ArrayList();
        IDfCollection collection = null;
        try {
            collection = object.getWorkflows(null, null);
            while(collection.next()){
                IDfWorkflow workflow = (IDfWorkflow) object.getSession().getObject(collection.getId("r_workflow_id"));
                DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "processing workflow [" + workflow.getObjectName() + "]", null, null);
                if(workflow.getRuntimeState() == 1){
                    DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "adding workflow  [" + workflow.getObjectId() + ", " + workflow.getObjectName() + "]", null, null);
                    workflows.add(workflow);
                }
            }
        } finally {
            if(collection!=null) collection.close();
        }
        return (IDfWorkflow[]) workflows.toArray(new IDfWorkflow[workflows.size()]);
    }

    /**
     * The runtime state test comes first, so the process is loaded only for workflows in state 1.
     * A null processName matches nothing, because equals(null) is false.
     */
    public static IDfWorkflow[] findActiveWorkflows(IDfSysObject object, String processName) throws DfException {
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "findActiveWorkflows "+ CommonUtils.toString(object) + " [" + processName + "]", null, null);
        Collection workflows = new ArrayList();
        IDfCollection collection = null;
        try {
            collection = object.getWorkflows(null, null);
            while(collection.next()){
                IDfWorkflow workflow = (IDfWorkflow) object.getSession().getObject(collection.getId("r_workflow_id"));
                DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "processing workflow [" + workflow.getObjectName() + "]", null, null);
                if((workflow.getRuntimeState() == 1) && getProcessName(workflow).equals(processName)){
                    DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "adding workflow  [" + workflow.getObjectId() + ", " + workflow.getObjectName() + "]", null, null);
                    workflows.add(workflow);
                }
            }
        } finally {
            if(collection!=null) collection.close();
        }
        return (IDfWorkflow[]) workflows.toArray(new IDfWorkflow[workflows.size()]);
    }

    /**
     * Unlike the other lookups, this one filters with isActive, so it also accepts the states that
     * isActive allows besides 1, provided the process name is in processNames. A null array throws
     * NullPointerException from Arrays.asList.
     */
    public static IDfWorkflow[] findActiveWorkflows(IDfSysObject object, String[] processNames) throws DfException {
        List names = Arrays.asList(processNames);
        DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "findActiveWorkflows "+ CommonUtils.toString(object) + " [" + names + "]", null, null);
        Collection workflows = new ArrayList();
        IDfCollection collection = null;
        try {
            collection = object.getWorkflows(null, null);
            while(collection.next()){
                IDfWorkflow workflow = (IDfWorkflow) object.getSession().getObject(collection.getId("r_workflow_id"));
                DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "processing workflow [" + workflow.getObjectName() + "]", null, null);
                if(isActive(workflow) && names.contains(getProcessName(workflow))){
                    DfLogger.debug(WorkflowUtils.class, WorkflowUtils.class.getName() + "adding workflow  [" + workflow.getObjectId() + ", " + workflow.getObjectName() + "]", null, null);
                    workflows.add(workflow);
                }
            }
        } finally {
            if(collection!=null) collection.close();
        }
        return (IDfWorkflow[]) workflows.toArray(new IDfWorkflow[workflows.size()]);
    }

    public static boolean isActive(IDfWorkflow workflow) throws DfException {
        // runtime states 0, 1 and 3 count as active
        switch(workflow.getRuntimeState()) {
        	case 0:
        	case 1:
        	case 3:
        		return true;
        	// Any other runtime state value returns false.
        	default:
        		return false;
        }
    }

    public static String getProcessName(IDfWorkflow workflow) throws DfException {
    	// Loads the process through the workflow's own session, one repository fetch per call;
    	// findActiveWorkflows calls this for each candidate workflow.
    	IDfProcess process = (IDfProcess) workflow.getSession().getObject(workflow.getProcessId());
    	return process.getObjectName();
    }

    public static void removePackageFromWorkflowEx(IDfSession session, String workflowId, String packageName, String packageType) throws DfException{

    	// Parses the string into a DfId, loads the workflow through the given session and
    	// delegates.
    	IDfWorkflowEx wf = (IDfWorkflowEx) session.getObject(new DfId(workflowId));
    	removePackageFromWorkflowEx(wf, packageName, packageType);
    }
    
    public static void removePackageFromWorkflowEx(IDfWorkflowEx wf, String packageName, String packageType) throws DfException{

    	// Selects the work item of this workflow whose activity definition is the workflow's first
    	// one (index 0), then replaces the package on that work item.
    	final String dql = QueryUtils.toDql(QUERY_GET_WORKITEM, 
        		new String[]{wf.getObjectId().toString(), wf.getActDefId(0).toString()});
    	IDfWorkitem workItem = (IDfWorkitem) wf.getSession().getObjectByQualification(dql);
    	removePackageFromWorkflowEx(workItem, packageName, packageType);
    }
    
    public static void removePackageFromWorkflowEx(IDfWorkitem workItem, String packageName, String packageType) throws DfException{

    	// Removes the package by name, then adds a package of the same name with the given type
    	// and null as its document list; the result replaces the old package definition on the
    	// work item.
    	workItem.removePackage(packageName); // delete old	
    	workItem.addPackage(packageName, packageType, null); // add new
    }
}
