// Stand-in for DFC's IDfActivity: a workflow activity with its ports and packages side by side.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfActivity extends IDfSysObject {

    int getPackageCount() throws DfException;

    String getPortName(int index) throws DfException;

    String getPackageName(int index) throws DfException;

    String getPackageType(int index) throws DfException;
}
