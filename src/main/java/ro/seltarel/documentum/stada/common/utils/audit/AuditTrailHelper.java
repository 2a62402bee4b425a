/*
 * Writes custom audit-trail entries for workflow tasks; delegation is the only event shown.
 * auditDelegateTask packs its arguments into an array and passes it to audit. audit writes a
 * dm_audittrail row only when the event is registered as audited on the dmi_queue_item type.
 * Otherwise it logs and returns without writing anything.
 */
package ro.seltarel.documentum.stada.common.utils.audit;

import com.documentum.fc.client.IDfAuditTrailManager;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.services.workflow.inbox.ITask;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;

public class AuditTrailHelper {

    /**
     * Event name that is checked for auditing and stored in event_name.
     */
    public static String DELEGATE_TASK = "cms_delegare_task";

    public static void auditDelegateTask(IDfSession session, ITask task, String currentUser, String delegateToUser, String date, String functia) throws DfException {
        DfLogger.debug(AuditTrailHelper.class, ".auditDelegateTask currentUser[" + currentUser + "] delegateToUser[" + delegateToUser
                + "] date[" + date + "] functia[" + functia + "]", null, null);
        // The order fixes the mapping: currentUser to string_1, delegateToUser to string_2, date
        // to string_3, functia to string_4.
        String[] stringXValues = new String[]{currentUser, delegateToUser, date, functia};
        audit(session, task, DELEGATE_TASK, stringXValues);
    }

    private static void audit(IDfSession session, ITask task, String eventName, String[] stringXValues) throws DfException {
        DfLogger.debug(AuditTrailHelper.class, String.format("audit [%s] on [%s]", eventName, task.getObjectId()), null, null);
        IDfAuditTrailManager auditTrailManager = session.getAuditTrailManager();
        IDfType type = session.getType("dmi_queue_item");
        // The check is made against the dmi_queue_item type, not the task object, so auditing must
        // be enabled for this event on that type.
        if (!auditTrailManager.isEventAudited(type.getObjectId(), eventName)) {
            DfLogger.debug(AuditTrailHelper.class, String.format("[%s] audit is not enabled for object type [%s]", eventName, type.getName()), null, null);
            return;
        }
        IDfPersistentObject auditTrail = session.newObject("dm_audittrail");
        auditTrail.setString("event_name", eventName);
        // Links the entry to the task through the task's object id.
        auditTrail.setId("audited_obj_id", task.getObjectId());
        if (!CommonUtils.isEmpty(stringXValues)) {
            if (stringXValues.length > 5) {
                DfLogger.debug(AuditTrailHelper.class, String.format("could not audit [%d] values on string_x", stringXValues.length), null, null);
            }
            // Value i goes to attribute string_(i+1), so index 0 fills string_1.
            for (int i = 0; i < stringXValues.length; i++)
                auditTrail.setString("string_" + (i + 1), stringXValues[i]);
        }
        // Nothing is written to the repository before this save.
        auditTrail.save();
        DfLogger.debug(AuditTrailHelper.class, String.format("audit [%s] - created entry", eventName, auditTrail.getObjectId()), null, null);
    }
}
