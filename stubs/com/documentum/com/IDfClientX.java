// Stand-in for DFC's IDfClientX: the factory of queries, operations and the format recognizer.
package com.documentum.com;

import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.operations.IDfCopyOperation;
import com.documentum.operations.IDfExportOperation;
import com.documentum.operations.IDfFormatRecognizer;

public interface IDfClientX {

    IDfQuery getQuery();

    IDfFormatRecognizer getFormatRecognizer(IDfSession session, String fileName, String formatHint) throws DfException;

    IDfCopyOperation getCopyOperation() throws DfException;

    IDfExportOperation getExportOperation() throws DfException;
}
