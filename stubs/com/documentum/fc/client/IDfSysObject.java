// Stand-in for DFC's IDfSysObject: a named object with folder links, a lock, content and an ACL.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayOutputStream;

public interface IDfSysObject extends IDfPersistentObject {

    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    String getTypeName() throws DfException;

    void link(String folderSpec) throws DfException;

    void unlink(String folderSpec) throws DfException;

    int getFolderIdCount() throws DfException;

    IDfId getFolderId(int index) throws DfException;

    boolean isCheckedOut() throws DfException;

    void checkout() throws DfException;

    void cancelCheckout() throws DfException;

    void setACL(IDfACL acl) throws DfException;

    boolean setContent(ByteArrayOutputStream content) throws DfException;

    long getContentSize() throws DfException;

    boolean isVirtualDocument() throws DfException;

    IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) throws DfException;

    IDfCollection getWorkflows(String additionalAttributes, String additionalQualifications) throws DfException;
}
