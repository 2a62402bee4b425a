// Stand-in for DFC's persistent objects: one class answers as every object type the library uses.
package com.documentum.fc.client;

import com.documentum.bpm.IDfWorkflowEx;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;
import com.documentum.fc.common.IDfTime;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A session's copy of an object; save() stores it in the repository. Each getter reads the
 * attribute that DFC's type keeps it in.
 */
class InMemoryObject extends InMemoryRow implements IDfFolder, IDfDocument, IDfVirtualDocument, IDfACL,
        IDfUser, IDfType, IDfProcess, IDfActivity, IDfWorkflowEx, IDfWorkitem, IDfPackage {

    byte[] content;

    /**
     * The attribute values at checkout, which cancelCheckout restores.
     */
    private Map<String, Object> beforeCheckout;

    InMemoryObject(InMemorySession session, Map<String, Object> attrs, byte[] content) {
        super(session, attrs);
        this.content = content;
    }

    public IDfId getObjectId() {
        return getId("r_object_id");
    }

    public IDfType getType() {
        return session.getType(getTypeName());
    }

    /**
     * Stores the object and its content, and clears its lock.
     */
    public void save() {
        attrs.remove("r_lock_owner");
        beforeCheckout = null;
        String id = getObjectId().getId();
        session.docbase.objects.put(id, InMemoryDocbase.copy(attrs));
        if (content != null)
            session.docbase.contents.put(id, content);
    }

    public String getObjectName() {
        return getString("object_name");
    }

    public void setObjectName(String name) {
        setString("object_name", name);
    }

    public String getTypeName() {
        return getString("r_object_type");
    }

    // folder links

    public void link(String folderSpec) throws DfException {
        repeating("i_folder_id").add(folderId(folderSpec));
    }

    public void unlink(String folderSpec) throws DfException {
        repeating("i_folder_id").remove(folderId(folderSpec));
    }

    private IDfId folderId(String folderSpec) throws DfException {
        if (DfUtil.isObjectId(folderSpec))
            return new DfId(folderSpec);
        IDfFolder folder = session.getFolderByPath(folderSpec);
        if (folder == null)
            throw new DfException("[DM_API_E_EXIST] no folder at " + folderSpec);
        return folder.getObjectId();
    }

    public int getFolderIdCount() {
        return InMemoryDocbase.values(attrs, "i_folder_id").size();
    }

    public IDfId getFolderId(int index) {
        return (IDfId) InMemoryDocbase.values(attrs, "i_folder_id").get(index);
    }

    public String getFolderPath(int index) {
        return session.docbase.path(attrs, index);
    }

    // lock, ACL and content

    public boolean isCheckedOut() {
        return !getString("r_lock_owner").isEmpty();
    }

    public void checkout() {
        beforeCheckout = InMemoryDocbase.copy(attrs);
        setString("r_lock_owner", session.getLoginUserName());
    }

    public void cancelCheckout() {
        attrs = beforeCheckout;
        beforeCheckout = null;
    }

    public void setACL(IDfACL acl) throws DfException {
        setString("acl_name", acl.getObjectName());
        setString("acl_domain", acl.getString("owner_name"));
    }

    public boolean setContent(ByteArrayOutputStream stream) {
        content = stream.toByteArray();
        setInt("r_content_size", content.length);
        return true;
    }

    public long getContentSize() {
        return content == null ? 0 : content.length;
    }

    public boolean isVirtualDocument() {
        return getBoolean("r_is_virtual_doc");
    }

    /**
     * The document is the root of its own virtual document.
     */
    public IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) {
        return this;
    }

    /**
     * Rows of r_workflow_id: the workflows that hold this object in a package, once each.
     */
    public IDfCollection getWorkflows(String additionalAttributes, String additionalQualifications) {
        // Both arguments are ignored here, unlike DFC, which adds the extra attributes as further
        // columns and narrows the rows by the qualification.
        final IDfId id = getObjectId();
        Map<Object, Map<String, Object>> rows = new LinkedHashMap<Object, Map<String, Object>>();
        for (Map<String, Object> pkg : session.docbase.find("dmi_package",
                attrs -> InMemoryDocbase.values(attrs, "r_component_id").contains(id))) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("r_workflow_id", pkg.get("r_workflow_id"));
            rows.put(pkg.get("r_workflow_id"), row);
        }
        return new InMemoryCollection(session, new ArrayList<Map<String, Object>>(rows.values()));
    }

    // dm_acl

    public int getAccessorCount() {
        return InMemoryDocbase.values(attrs, "r_accessor_name").size();
    }

    public String getAccessorName(int index) {
        return repeatingString("r_accessor_name", index);
    }

    public IDfList getPermissions() {
        IDfList permits = new DfList();
        for (int i = 0; i < getAccessorCount(); i++) {
            final String name = getAccessorName(i);
            final int permit = (Integer) InMemoryDocbase.values(attrs, "r_accessor_permit").get(i);
            permits.append(new IDfPermit() {
                public String getAccessorName() {
                    return name;
                }

                public int getPermitValueInt() {
                    return permit;
                }
            });
        }
        return permits;
    }

    /**
     * Adds the accessor, or replaces the permit of one already there.
     */
    public void grant(String accessorName, int accessorPermit, String extendedPermission) {
        // The extended permission is never stored here, unlike DFC, which grants it together with
        // the basic permit.
        int index = repeating("r_accessor_name").indexOf(accessorName);
        if (index < 0) {
            appendString("r_accessor_name", accessorName);
            appendInt("r_accessor_permit", accessorPermit);
        } else {
            repeating("r_accessor_permit").set(index, accessorPermit);
        }
    }

    public void revokePermit(IDfPermit permit) {
        int index = repeating("r_accessor_name").indexOf(permit.getAccessorName());
        if (index >= 0) {
            repeating("r_accessor_name").remove(index);
            repeating("r_accessor_permit").remove(index);
        }
    }

    // dm_user: user_privileges 8 and up is a system administrator, 16 a superuser

    public String getUserName() {
        return getString("user_name");
    }

    public boolean isSystemAdmin() {
        return getInt("user_privileges") >= 8;
    }

    public boolean isSuperUser() {
        return getInt("user_privileges") >= 16;
    }

    // dm_type

    public String getName() {
        return getString("name");
    }

    public boolean isSubTypeOf(String typeName) {
        return session.docbase.isSubType(getString("super_name"), typeName);
    }

    // dm_activity: ports and packages side by side

    public int getPackageCount() {
        return InMemoryDocbase.values(attrs, "r_package_name").size();
    }

    public String getPortName(int index) {
        return repeatingString("r_port_name", index);
    }

    public String getPackageName(int index) {
        return repeatingString("r_package_name", index);
    }

    public String getPackageType(int index) {
        return repeatingString("r_package_type", index);
    }

    private String repeatingString(String attrName, int index) {
        return InMemoryDocbase.values(attrs, attrName).get(index).toString();
    }

    // dm_workflow

    public String getSupervisorName() {
        return getString("supervisor_name");
    }

    public void setSupervisorName(String name) {
        setString("supervisor_name", name);
    }

    public IDfId getProcessId() {
        return getId("process_id");
    }

    public int getRuntimeState() {
        return getInt("r_runtime_state");
    }

    /**
     * Saves a dmi_queue_item for the user. The stand-in sends no mail: the item keeps the flag.
     */
    public IDfId queue(String userName, String event, int priority, boolean sendMail, IDfTime dueDate, String message)
            throws DfException {
        InMemoryObject item = (InMemoryObject) session.newObject("dmi_queue_item");
        item.setString("name", userName);
        item.setString("event", event);
        item.setString("message", message);
        item.setId("item_id", getObjectId());
        item.setInt("priority", priority);
        item.setBoolean("send_mail", sendMail);
        item.save();
        return item.getObjectId();
    }

    /**
     * Keeps the value on the saved workflow under its name.
     */
    public void setPrimitiveObjectValue(String variableName, Object value) {
        attrs.put(variableName, value);
        save();
    }

    public IDfId getActDefId(int index) {
        return (IDfId) InMemoryDocbase.values(attrs, "r_act_def_id").get(index);
    }

    // dmi_workitem: the packages of its workflow

    public IDfCollection getAllPackages(String additionalAttributes) {
        // additionalAttributes is ignored, so each row holds only r_object_id, unlike DFC, which
        // adds the named attributes as further columns.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> pkg : packages()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("r_object_id", pkg.get("r_object_id"));
            rows.add(row);
        }
        return new InMemoryCollection(session, rows);
    }

    public IDfPackage getPackage(IDfId packageId) {
        return (IDfPackage) session.getObject(packageId);
    }

    public void removePackage(String packageName) {
        for (Map<String, Object> pkg : packages())
            if (packageName.equals(pkg.get("r_package_name")))
                session.docbase.objects.remove(pkg.get("r_object_id").toString());
    }

    public void addPackage(String packageName, String packageType, IDfList componentIds) throws DfException {
        session.savePackage(getId("r_workflow_id"), packageName, packageType, componentIds);
    }

    private List<Map<String, Object>> packages() {
        final Object workflowId = attrs.get("r_workflow_id");
        return session.docbase.find("dmi_package", attrs -> workflowId.equals(attrs.get("r_workflow_id")));
    }

    // dmi_package

    public String getPackageName() {
        return getString("r_package_name");
    }

    public String getPackageType() {
        return getString("r_package_type");
    }
}
