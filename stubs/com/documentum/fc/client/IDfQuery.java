// Stand-in for DFC's IDfQuery: a DQL statement run in a session.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfQuery {

    int DF_READ_QUERY = 0;

    int DF_EXEC_QUERY = 4;

    void setDQL(String dql);

    IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
