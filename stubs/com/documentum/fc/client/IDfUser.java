// Stand-in for DFC's IDfUser: a repository user and its privileges.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfUser extends IDfPersistentObject {

    String getUserName() throws DfException;

    boolean isSystemAdmin() throws DfException;

    boolean isSuperUser() throws DfException;
}
