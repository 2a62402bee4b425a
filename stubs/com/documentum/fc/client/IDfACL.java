// Stand-in for DFC's IDfACL: an access control list of accessors and their permits.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfList;

public interface IDfACL extends IDfPersistentObject {

    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    int getAccessorCount() throws DfException;

    String getAccessorName(int index) throws DfException;

    IDfList getPermissions() throws DfException;

    void grant(String accessorName, int accessorPermit, String extendedPermission) throws DfException;

    void revokePermit(IDfPermit permit) throws DfException;
}
