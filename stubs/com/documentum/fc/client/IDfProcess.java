// Stand-in for DFC's IDfProcess: a workflow template.
package com.documentum.fc.client;

public interface IDfProcess extends IDfSysObject {
}
