/*
 * Checks SendEventToWorkflow.queueEvent, which queues an event on workflows that hold one object
 * or a batch of objects. The workflows are chosen by a comma-separated list of process names or by
 * NOTIFY_ALL_WORKFLOWS. The setup starts three workflows, all supervised by boss: wf1 (approval)
 * and wf2 (review) on report, and wf3 (approval) on both report and memo. Each test counts
 * dmi_queue_item rows with event 'done' to learn how many workflows were notified.
 */
package ro.seltarel.documentum.stada.common.utils.workflow;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.IDfList;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.save;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class SendEventToWorkflowTest {

    private final SendEventToWorkflow sender = new SendEventToWorkflow();

    private IDfSession session;

    private IDfSysObject report;

    private IDfSysObject memo;

    @Before
    public void startWorkflows() throws Exception {
        session = session("ana");
        WorkflowUtilsTest.saveProcess(session, "approval", 2);
        WorkflowUtilsTest.saveProcess(session, "review", 2);
        report = save(session, "dm_document", "report");
        memo = save(session, "dm_document", "memo");
        WorkflowUtilsTest.start(session, "approval", "wf1", report);
        WorkflowUtilsTest.start(session, "review", "wf2", report);
        IDfList both = new DfList();
        both.append(report.getObjectId());
        both.append(memo.getObjectId());
        // wf3 is the one workflow shared by both documents, so a batch holding report and memo
        // must notify it once, not once per document.
        WorkflowUtils.createAndRunWorkflow(session, "approval", "wf3", "boss", both);
    }

    private int queued() throws Exception {
        return QueryUtils.executeCountQuery(session, "select count(*) from dmi_queue_item where event = 'done'");
    }

    @Test
    public void queueEventQueuesOnTheNamedProcessesOfOneObject() throws Exception {
        sender.queueEvent(session, report.getObjectId(), "review", "done", "finished");
        // Only wf2 runs review on report, so one item is queued, addressed to the supervisor and
        // carrying the given message.
        assertEquals(1, queued());
        assertEquals("boss finished", QueryUtils.getFirstString(session, "select name from dmi_queue_item") + " "
                + QueryUtils.getFirstString(session, "select message from dmi_queue_item"));
        sender.queueEvent(session, report.getObjectId(), "approval,review", "done", "finished");
        // approval,review matches wf1, wf2 and wf3 on report, so three items are added to the one
        // already queued: 1 + 3 = 4.
        assertEquals(4, queued());
        sender.queueEvent(session, memo.getObjectId(), "review", "done", "finished");
        // memo is held only by wf3, an approval workflow, so a review event queues nothing and the
        // count stays 4.
        assertEquals(4, queued());
    }

    @Test
    public void queueEventQueuesOnceOnAWorkflowSharedByABatch() throws Exception {
        sender.queueEvent(session, Arrays.asList(report.getObjectId(), memo.getObjectId()), "approval", "done", "go");
        // report's approval workflows are wf1 and wf3, and memo's is wf3; with wf3 counted once,
        // the total is 2.
        assertEquals(2, queued());
        sender.queueEvent(session, Arrays.asList(report.getObjectId(), memo.getObjectId()),
                SendEventToWorkflow.NOTIFY_ALL_WORKFLOWS, "done", "go");
        // All workflows of the batch are wf1, wf2 and wf3, so 3 are added to the earlier 2, giving
        // 5.
        assertEquals(5, queued());
    }

    @Test
    public void queueEventRefusesAnUnknownObject() throws Exception {
        try {
            // The test expects no saved object to have this ID, and the call must fail before any
            // item is queued.
            sender.queueEvent(session, new DfId("0900000199999999"), "review", "done", "go");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(0, queued());
    }
}
