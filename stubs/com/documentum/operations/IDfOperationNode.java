// Stand-in for DFC's IDfOperationNode: one added object of an operation.
package com.documentum.operations;

public interface IDfOperationNode {
}
