// Stand-in for DFC's IDfWorkitem: the task of one activity of a workflow, with the workflow's packages.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;

public interface IDfWorkitem extends IDfPersistentObject {

    IDfCollection getAllPackages(String additionalAttributes) throws DfException;

    IDfPackage getPackage(IDfId packageId) throws DfException;

    void removePackage(String packageName) throws DfException;

    void addPackage(String packageName, String packageType, IDfList componentIds) throws DfException;
}
