// Stand-in for DFC's IDfSession: one user's session on an InMemoryDocbase.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands out copies of the saved objects, so a change shows in the repository only once it is
 * saved. The session is also the audit trail manager, and keeps its own dynamic groups.
 */
class InMemorySession implements IDfSession, IDfAuditTrailManager {

    final InMemoryDocbase docbase;

    private final String userName;

    private final List<String> dynamicGroups = new ArrayList<String>();

    InMemorySession(InMemoryDocbase docbase, String userName) {
        this.docbase = docbase;
        this.userName = userName;
    }

    public String getLoginUserName() {
        return userName;
    }

    public String getDocbaseOwnerName() {
        return InMemoryDocbase.OWNER_NAME;
    }

    public IDfPersistentObject newObject(String typeName) throws DfException {
        if (docbase.typeObject(typeName) == null)
            throw new DfException("[DM_API_E_BADTYPE] no such type: " + typeName);
        return new InMemoryObject(this, docbase.newAttributes(typeName), null);
    }

    public IDfPersistentObject getObject(IDfId objectId) {
        Map<String, Object> attrs = docbase.objects.get(objectId.getId());
        // An id with no saved object gives null in this stub, unlike DFC, whose getObject throws a
        // DfException.
        return attrs == null ? null : open(attrs);
    }

    public IDfPersistentObject getObjectByQualification(String qualification) throws DfException {
        return first(InMemoryQuery.qualify(docbase, qualification));
    }

    public IDfId getIdByQualification(String qualification) throws DfException {
        List<Map<String, Object>> found = InMemoryQuery.qualify(docbase, qualification);
        return found.isEmpty() ? new DfId("0000000000000000") : (IDfId) found.get(0).get("r_object_id");
    }

    public IDfSysObject getObjectByPath(String path) {
        Map<String, Object> attrs = docbase.byPath(path, false);
        return attrs == null ? null : open(attrs);
    }

    public IDfFolder getFolderByPath(String path) {
        Map<String, Object> attrs = docbase.byPath(path, true);
        return attrs == null ? null : open(attrs);
    }

    public IDfType getType(String typeName) {
        Map<String, Object> attrs = docbase.typeObject(typeName);
        return attrs == null ? null : open(attrs);
    }

    public IDfACL getACL(final String domain, final String name) {
        return first(docbase.find("dm_acl",
                attrs -> domain.equals(attrs.get("owner_name")) && name.equals(attrs.get("object_name"))));
    }

    /**
     * A null name means the login user.
     */
    public IDfUser getUser(String name) {
        final String user = name == null ? userName : name;
        return first(docbase.find("dm_user", attrs -> user.equals(attrs.get("user_name"))));
    }

    public void addDynamicGroup(String groupName) {
        dynamicGroups.add(groupName);
    }

    public void removeDynamicGroup(String groupName) {
        dynamicGroups.remove(groupName);
    }

    public int getDynamicGroupCount() {
        return dynamicGroups.size();
    }

    public String getDynamicGroup(int index) {
        return dynamicGroups.get(index);
    }

    public IDfAuditTrailManager getAuditTrailManager() {
        return this;
    }

    /**
     * True when a saved dmi_registry registers the event on the type.
     */
    public boolean isEventAudited(final IDfId typeId, final String eventName) {
        return !docbase.find("dmi_registry",
                attrs -> typeId.equals(attrs.get("registered_id")) && eventName.equals(attrs.get("event"))).isEmpty();
    }

    public IDfWorkflowBuilder newWorkflowBuilder(IDfId processId) throws DfException {
        return new InMemoryWorkflowBuilder(this, (InMemoryObject) getObject(processId));
    }

    /**
     * Saves a dmi_package of the workflow holding the given objects (none when null).
     */
    void savePackage(IDfId workflowId, String packageName, String packageType, IDfList componentIds) throws DfException {
        InMemoryObject pkg = (InMemoryObject) newObject("dmi_package");
        pkg.setId("r_workflow_id", workflowId);
        pkg.setString("r_package_name", packageName);
        pkg.setString("r_package_type", packageType);
        pkg.repeating("r_component_id");
        for (int i = 0; componentIds != null && i < componentIds.getCount(); i++)
            pkg.appendId("r_component_id", componentIds.getId(i));
        pkg.save();
    }

    /**
     * A copy of a saved object, with its content, bound to this session.
     */
    InMemoryObject open(Map<String, Object> attrs) {
        return new InMemoryObject(this, InMemoryDocbase.copy(attrs),
                docbase.contents.get(attrs.get("r_object_id").toString()));
    }

    private InMemoryObject first(List<Map<String, Object>> found) {
        return found.isEmpty() ? null : open(found.get(0));
    }
}
