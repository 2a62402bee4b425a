// Stand-in for DFC's IDfId: an object id of 16 hex digits whose first two tag the object's type.
package com.documentum.fc.common;

public interface IDfId {

    int DM_USER = 0x11;

    int DM_GROUP = 0x12;

    String getId();

    boolean isNull();

    int getTypePart();
}
