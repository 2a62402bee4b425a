// Stand-in for DFC's IDfCollection: walks rows that a query has already computed.
package com.documentum.fc.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class InMemoryCollection extends InMemoryRow implements IDfCollection {

    private final Iterator<Map<String, Object>> rows;

    InMemoryCollection(InMemorySession session, List<Map<String, Object>> rows) {
        super(session, null);
        this.rows = rows.iterator();
    }

    public boolean next() {
        if (!rows.hasNext())
            return false;
        attrs = rows.next();
        return true;
    }

    public IDfTypedObject getTypedObject() {
        return new InMemoryRow(session, attrs);
    }

    /**
     * Holds nothing to release.
     */
    public void close() {
    }
}
