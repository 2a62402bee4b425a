// Stand-in for DFC's IDfAuditTrailManager: tells which events are audited on a type.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfAuditTrailManager {

    boolean isEventAudited(IDfId typeId, String eventName) throws DfException;
}
