// Stand-in for DFC's DfClientX: hands out the stand-in's query, operations and format recognizer.
package com.documentum.com;

import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.InMemoryCopyOperation;
import com.documentum.fc.client.InMemoryExportOperation;
import com.documentum.fc.client.InMemoryFormatRecognizer;
import com.documentum.fc.client.InMemoryQuery;
import com.documentum.fc.common.DfException;
import com.documentum.operations.IDfCopyOperation;
import com.documentum.operations.IDfExportOperation;
import com.documentum.operations.IDfFormatRecognizer;

public class DfClientX implements IDfClientX {

    public IDfQuery getQuery() {
        return new InMemoryQuery();
    }

    /**
     * formatHint is ignored in this stub, whereas DFC's recognizer uses it to guide the format it
     * suggests.
     */
    public IDfFormatRecognizer getFormatRecognizer(IDfSession session, String fileName, String formatHint) throws DfException {
        return new InMemoryFormatRecognizer(session, fileName);
    }

    public IDfCopyOperation getCopyOperation() {
        return new InMemoryCopyOperation();
    }

    public IDfExportOperation getExportOperation() {
        return new InMemoryExportOperation();
    }
}
