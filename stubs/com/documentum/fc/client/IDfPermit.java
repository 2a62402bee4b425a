// Stand-in for DFC's IDfPermit: one accessor's permit in an ACL.
package com.documentum.fc.client;

public interface IDfPermit {

    String getAccessorName();

    int getPermitValueInt();
}
