// Stand-in for DFC's DfId: an id compared by value; an all-zero id is the null id.
package com.documentum.fc.common;

public class DfId implements IDfId {

    private final String id;

    public DfId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isNull() {
        return id.replace("0", "").isEmpty();
    }

    public int getTypePart() {
        return Integer.parseInt(id.substring(0, 2), 16);
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IDfId && id.equals(((IDfId) other).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
