// Stand-in for DFC's IDfVirtualDocument: a document seen as the root of its virtual document.
package com.documentum.fc.client;

public interface IDfVirtualDocument {
}
