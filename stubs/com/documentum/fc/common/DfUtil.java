// Stand-in for DFC's DfUtil: tells an object id (16 hex digits) from other text.
package com.documentum.fc.common;

public final class DfUtil {

    private DfUtil() {
    }

    public static boolean isObjectId(String value) {
        return value != null && value.matches("[0-9a-fA-F]{16}");
    }
}
