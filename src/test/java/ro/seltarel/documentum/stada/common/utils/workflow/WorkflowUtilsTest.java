/*
 * Exercises WorkflowUtils against an in-memory repository: starting workflows from a process named
 * by the caller, adding packages, finding active workflows that hold a document, queuing events,
 * and reading or emptying packages. Each test gets a fresh repository with three processes and one
 * document, report, saved by ana. approval and review have definition state 2, and draft has state
 * 0. saveProcess and start are static and package-visible, so SendEventToWorkflowTest builds the
 * same fixtures with them.
 */
package ro.seltarel.documentum.stada.common.utils.workflow;

import com.documentum.bpm.IDfWorkflowEx;
import com.documentum.fc.client.IDfActivity;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfProcess;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.client.IDfWorkflow;
import com.documentum.fc.client.IDfWorkflowBuilder;
import com.documentum.fc.client.IDfWorkitem;
import com.documentum.fc.client.InMemoryDocbase;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.saveUser;

public class WorkflowUtilsTest {

    /**
     * Kept as a field so that tests can open sessions for other users, such as admin and ion, on
     * the same repository.
     */
    private InMemoryDocbase docbase;

    private IDfSession session;

    private IDfSysObject document;

    @Before
    public void saveProcesses() throws Exception {
        // A new repository for every test keeps the workflows and queue items of one test out of
        // the counts of another.
        docbase = new InMemoryDocbase();
        session = docbase.newSession("ana");
        saveProcess(session, "approval", 2);
        saveProcess(session, "review", 2);
        saveProcess(session, "draft", 0);
        document = save(session, "dm_document", "report");
    }

    /**
     * Saves a process with one start activity, "Start", that takes a dm_document package "docs".
     */
    static IDfId saveProcess(IDfSession session, String name, int definitionState) throws Exception {
        IDfActivity activity = (IDfActivity) session.newObject("dm_activity");
        activity.setObjectName("Start");
        // Port, package name and package type each get their first value here, so index 0 of these
        // repeating attributes describes the same package.
        activity.appendString("r_port_name", "INPUT");
        activity.appendString("r_package_name", "docs");
        activity.appendString("r_package_type", "dm_document");
        activity.save();
        IDfProcess process = (IDfProcess) session.newObject("dm_process");
        process.setObjectName(name);
        // Tests pass 2 for a process that must start and 0 for draft, which createAndRunWorkflow
        // is expected to refuse.
        process.setInt("r_definition_state", definitionState);
        process.appendId("r_act_def_id", activity.getObjectId());
        // r_act_type is paired by index with r_act_def_id, so this value belongs to the single
        // activity appended above.
        process.appendInt("r_act_type", 1);
        process.save();
        return process.getObjectId();
    }

    /**
     * The one document's ID becomes the only component ID, and boss is always the supervisor.
     */
    static IDfWorkflow start(IDfSession session, String processName, String name, IDfSysObject document) throws Exception {
        IDfList ids = new DfList();
        ids.append(document.getObjectId());
        return WorkflowUtils.createAndRunWorkflow(session, processName, name, "boss", ids);
    }

    /**
     * type is appended to the DQL unchanged, so it may carry a where clause, as in "dmi_queue_item
     * where send_mail = false".
     */
    private static int count(IDfSession session, String type) throws DfException {
        return QueryUtils.executeCountQuery(session, "select count(*) from " + type);
    }

    private IDfWorkitem workitem(IDfWorkflow workflow) throws DfException {
        // The workflow's ID replaces %1 in the qualification; each process here has one activity,
        // so the test relies on one work item per workflow.
        return (IDfWorkitem) session.getObjectByQualification(
                QueryUtils.toDql("dmi_workitem where r_workflow_id = '%1'", new Object[]{workflow.getObjectId()}));
    }

    @Test
    public void createAndRunWorkflowStartsAWorkflowHoldingThePackage() throws Exception {
        IDfWorkflow workflow = start(session, "approval", "wf1", document);
        IDfWorkflow saved = (IDfWorkflow) session.getObject(workflow.getObjectId());
        // A started workflow is expected to have runtime state 1.
        assertEquals("wf1 boss 1", saved.getObjectName() + " " + saved.getSupervisorName() + " " + saved.getRuntimeState());
        assertEquals("approval", WorkflowUtils.getProcessName(saved));
        assertEquals("docs", WorkflowUtils.getPackage(session, workitem(saved), "docs").getPackageName());
        assertTrue(WorkflowUtils.isAlreadyInWorflow(document, "approval"));
        assertFalse(WorkflowUtils.isAlreadyInWorflow(document, "review"));
    }

    @Test
    public void createAndRunWorkflowSetsTheProcessVariables() throws Exception {
        // This overload returns the builder rather than the workflow, so the document is added
        // afterwards through addPackage by package name.
        IDfWorkflowBuilder builder = WorkflowUtils.createAndRunWorkflow(session, "approval", "wf1",
                Collections.<String, Object>singletonMap("amount", 42), "boss");
        WorkflowUtils.addPackage(builder, "docs", document.getObjectId());
        IDfWorkflow saved = (IDfWorkflow) session.getObject(builder.getWorkflow().getObjectId());
        assertEquals(42, saved.getInt("amount"));
        assertEquals(1, saved.getRuntimeState());
        assertTrue(WorkflowUtils.isAlreadyInWorflow(document, "approval"));
    }

    @Test
    public void createAndRunWorkflowRefusesMissingOrUninstalledProcesses() throws Exception {
        try {
            // An empty process name must fail with IllegalArgumentException, while an unknown or
            // undeployable process must fail with DfException.
            WorkflowUtils.createAndRunWorkflow(session, "", "wf", "boss");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            WorkflowUtils.createAndRunWorkflow(session, "nothing", "wf", "boss");
            fail();
        } catch (DfException e) {
            assertTrue(e.getMessage().endsWith("nothing"));
        }
        try {
            // The variables map is null here; draft has definition state 0, and the expected
            // refusal carries the message cannotStartWorkflow.
            WorkflowUtils.createAndRunWorkflow(session, "draft", "wf", null, "boss");
            fail();
        } catch (DfException e) {
            assertEquals("cannotStartWorkflow", e.getMessage());
        }
    }

    @Test
    public void addPackageNeedsThePackageOnTheStartActivity() throws Exception {
        IDfWorkflowBuilder builder = WorkflowUtils.createAndRunWorkflow(session, "approval", "wf1", "boss");
        IDfActivity activity = (IDfActivity) session.getObject(builder.getStartActivityIds().getId(0));
        // Index 0 picks the start activity's first and only package, docs, as saveProcess defined
        // it.
        WorkflowUtils.addPackage(0, builder, activity, document.getObjectId());
        assertTrue(WorkflowUtils.isAlreadyInWorflow(document, "approval"));
        try {
            // images is not a package of the start activity, so adding it by name must be refused.
            WorkflowUtils.addPackage(builder, "images", document.getObjectId());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void activeWorkflowsAreFoundByProcessIdNameAndNames() throws Exception {
        IDfWorkflow approval = start(session, "approval", "wf1", document);
        start(session, "review", "wf2", document);
        assertEquals(1, WorkflowUtils.findActiveWorkflows(document, "review").length);
        String[] names = {"approval", "review"};
        for (int state = 0; state < 4; state++) {
            // The DQL update sets wf2's runtime state directly to 0, 1, 2 and 3 in turn, without
            // calling workflow methods.
            QueryUtils.executeStatement(session, "update dm_workflow objects set r_runtime_state = %1 where object_name = 'wf2'",
                    new Object[]{state});
            // The expected counts differ by lookup: the array of names counts wf2 in every state
            // but 2, while the single name and findAllActiveWorkflows count it only in state 1. At
            // state 0, for example, they give 2, 0 and 1.
            assertEquals(state == 2 ? 1 : 2, WorkflowUtils.findActiveWorkflows(document, names).length);
            assertEquals(state == 1 ? 1 : 0, WorkflowUtils.findActiveWorkflows(document, "review").length);
            assertEquals(state == 1 ? 2 : 1, WorkflowUtils.findAllActiveWorkflows(document).length);
        }
        // Lookup by process ID matches only workflows of that process, here wf1.
        assertEquals(1, WorkflowUtils.findActiveWorkflows(document, approval.getProcessId()).length);
    }

    @Test
    public void sendEventQueuesOnTheRunningWorkflowsOfTheProcess() throws Exception {
        IDfWorkflow workflow = start(session, "approval", "wf1", document);
        saveUser(session, "admin", 8);
        IDfSession adminSession = docbase.newSession("admin");
        // The message is null, and the item below expects the event name, approve, in its place.
        WorkflowUtils.sendEvent(adminSession, document.getObjectId(), "approval", "approve", null, true);

        IDfTypedObject item = QueryUtils.getFirstResult(session, "select * from dmi_queue_item");
        assertEquals("boss approve approve true", item.getString("name") + " " + item.getString("event") + " "
                + item.getString("message") + " " + item.getBoolean("send_mail"));
        assertEquals(workflow.getObjectId(), item.getId("item_id"));
        // The admin session must be left with no dynamic groups after sending.
        assertEquals(0, adminSession.getDynamicGroupCount());
        try {
            // This overload takes the session from the object; nothing is not a process of any
            // workflow on report, so it must throw IllegalArgumentException.
            WorkflowUtils.sendEvent((IDfSysObject) adminSession.getObject(document.getObjectId()), "nothing", "approve", "ok", false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sendEventSwitchesTheSuperusersGroupOnForAMemberOnly() throws Exception {
        start(session, "approval", "wf1", document);
        saveUser(session, "ana", 0);
        saveUser(session, "ion", 0);
        IDfPersistentObject group = session.newObject("dm_group");
        group.setString("group_name", "dm_superusers_dynamic");
        // ana is listed in dm_superusers_dynamic and ion is not, which decides which of the two
        // sendEvent calls below must succeed.
        group.appendString("i_all_users_names", "ana");
        group.save();

        // The document was loaded through ana's session, so the event is sent as ana.
        WorkflowUtils.sendEvent(document, "approval", "approve", "ok", false);
        assertEquals(1, count(session, "dmi_queue_item where send_mail = false"));
        // The group may be switched on only for the call and must be gone afterwards, leaving the
        // count at 0.
        assertEquals(0, session.getDynamicGroupCount());
        try {
            WorkflowUtils.sendEvent(docbase.newSession("ion"), document.getObjectId(), "approval", "approve", "ok", false);
            fail();
        } catch (DfException expected) {
        }
        // ion's failed call must add no queue item, so the count stays at ana's 1.
        assertEquals(1, count(session, "dmi_queue_item"));
    }

    @Test
    public void packagesAreReadByNameOrTypeAndEmptied() throws Exception {
        IDfWorkflow workflow = start(session, "approval", "wf1", document);
        IDfWorkitem workitem = workitem(workflow);
        assertEquals("docs", WorkflowUtils.getPackageByType(session, workitem, "dm_document").getPackageName());
        assertNull(WorkflowUtils.getPackageByType(session, workitem, "dm_folder"));
        try {
            WorkflowUtils.getPackage(session, workitem, "images");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // getId gives the workflow ID as a string for the overload that looks the workflow up
        // itself.
        WorkflowUtils.removePackageFromWorkflowEx(session, workflow.getObjectId().getId(), "docs", "dm_document");
        assertFalse(WorkflowUtils.isAlreadyInWorflow(document, "approval"));
        // After removal the package still exists with no components, so its joined r_component_id
        // is the empty string.
        assertEquals(0, WorkflowUtils.getPackage(session, workitem, "docs").getAllRepeatingStrings("r_component_id", ",").length());
        WorkflowUtils.removePackageFromWorkflowEx((IDfWorkflowEx) workflow, "docs", "dm_document");
        WorkflowUtils.removePackageFromWorkflowEx(workitem, "docs", "dm_document");
        // The two other overloads run on an already emptied package without failing, and the
        // single package row of wf1 remains; emptying does not delete it.
        assertEquals(1, count(session, "dmi_package"));
    }
}
