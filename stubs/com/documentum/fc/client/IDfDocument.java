// Stand-in for DFC's IDfDocument: a document.
package com.documentum.fc.client;

public interface IDfDocument extends IDfSysObject {
}
