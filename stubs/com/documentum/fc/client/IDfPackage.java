// Stand-in for DFC's IDfPackage: a named package of documents in a workflow.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfPackage extends IDfPersistentObject {

    String getPackageName() throws DfException;

    String getPackageType() throws DfException;
}
