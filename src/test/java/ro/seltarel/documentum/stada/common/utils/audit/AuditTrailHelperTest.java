/*
 * Checks that AuditTrailHelper.auditDelegateTask saves a dm_audittrail row only when a
 * dmi_registry entry registers the delegate event for the dmi_queue_item type. A queue item saved
 * before each test supplies the task's id, which the lambda task hands out.
 */
package ro.seltarel.documentum.stada.common.utils.audit;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.IDfId;
import com.documentum.services.workflow.inbox.ITask;

import org.junit.Before;
import org.junit.Test;

import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

import static org.junit.Assert.*;
import static ro.seltarel.documentum.stada.common.utils.TestRepository.session;

public class AuditTrailHelperTest {

    private IDfSession session;

    private IDfId taskId;

    /**
     * The lambda reads taskId when it is called, not when it is built, so it sees the id set in
     * saveQueueItem even though this field initializer runs first.
     */
    private final ITask task = () -> taskId;

    @Before
    public void saveQueueItem() throws Exception {
        session = session("ana");
        IDfPersistentObject item = session.newObject("dmi_queue_item");
        item.save();
        taskId = item.getObjectId();
    }

    @Test
    public void anAuditedDelegationSavesAnAuditTrail() throws Exception {
        IDfPersistentObject registry = session.newObject("dmi_registry");
        // The registration points at the type object of dmi_queue_item, not at the item itself,
        // together with the event name the helper audits.
        registry.setId("registered_id", session.getType("dmi_queue_item").getObjectId());
        registry.setString("event", AuditTrailHelper.DELEGATE_TASK);
        registry.save();

        AuditTrailHelper.auditDelegateTask(session, task, "ana", "ion", "2026-12-17", "manager");
        IDfTypedObject trail = QueryUtils.getFirstResult(session, "select * from dm_audittrail");
        assertEquals(AuditTrailHelper.DELEGATE_TASK, trail.getString("event_name"));
        assertEquals(taskId, trail.getId("audited_obj_id"));
        // The four strings passed to the helper land in string_1 to string_4 in order, and are
        // checked as one slash-joined string.
        assertEquals("ana/ion/2026-12-17/manager", trail.getString("string_1") + "/" + trail.getString("string_2")
                + "/" + trail.getString("string_3") + "/" + trail.getString("string_4"));
    }

    @Test
    public void aDelegationThatIsNotAuditedSavesNothing() throws Exception {
        AuditTrailHelper.auditDelegateTask(session, task, "ana", "ion", "2026-12-17", "manager");
        // Without the registry row no trail is saved, so the count stays 0.
        assertEquals(0, QueryUtils.executeCountQuery(session, "select count(*) from dm_audittrail"));
    }
}
