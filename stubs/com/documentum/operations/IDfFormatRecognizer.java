// Stand-in for DFC's IDfFormatRecognizer: suggests the repository format of a file.
package com.documentum.operations;

import com.documentum.fc.common.DfException;

public interface IDfFormatRecognizer {

    String getDefaultSuggestedFileFormat() throws DfException;
}
