// Stand-in for DFC's format recognizer: looks up the dm_format of a file name's extension.
package com.documentum.fc.client;

import com.documentum.operations.IDfFormatRecognizer;

import java.util.List;
import java.util.Map;

public class InMemoryFormatRecognizer implements IDfFormatRecognizer {

    private final InMemorySession session;

    private final String fileName;

    public InMemoryFormatRecognizer(IDfSession session, String fileName) {
        this.session = (InMemorySession) session;
        this.fileName = fileName;
    }

    /**
     * The name of the dm_format whose dos_extension is the file's extension; null when none is.
     */
    public String getDefaultSuggestedFileFormat() {
        final String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        List<Map<String, Object>> formats = session.docbase.find("dm_format",
                attrs -> extension.equals(attrs.get("dos_extension")));
        return formats.isEmpty() ? null : (String) formats.get(0).get("name");
    }
}
