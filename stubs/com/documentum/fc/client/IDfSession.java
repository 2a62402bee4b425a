// Stand-in for DFC's IDfSession: a user's connection to a repository.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfSession {

    String getLoginUserName() throws DfException;

    String getDocbaseOwnerName() throws DfException;

    IDfPersistentObject newObject(String typeName) throws DfException;

    IDfPersistentObject getObject(IDfId objectId) throws DfException;

    IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

    IDfId getIdByQualification(String qualification) throws DfException;

    IDfSysObject getObjectByPath(String path) throws DfException;

    IDfFolder getFolderByPath(String path) throws DfException;

    IDfType getType(String typeName) throws DfException;

    IDfACL getACL(String domain, String name) throws DfException;

    IDfUser getUser(String userName) throws DfException;

    void addDynamicGroup(String groupName) throws DfException;

    void removeDynamicGroup(String groupName) throws DfException;

    int getDynamicGroupCount() throws DfException;

    String getDynamicGroup(int index) throws DfException;

    IDfAuditTrailManager getAuditTrailManager() throws DfException;

    IDfWorkflowBuilder newWorkflowBuilder(IDfId processId) throws DfException;
}
