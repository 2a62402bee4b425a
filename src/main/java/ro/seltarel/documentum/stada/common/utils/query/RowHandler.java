package ro.seltarel.documentum.stada.common.utils.query;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.common.DfException;

/**
 * Simple callback interface for iterating through a collection
 */
public interface RowHandler {

    /**
     * Extension point for executing logic for each record of a collection.<br>
     * Implementations of this method MUST NOT close the collection as this would
     * result in consistency problems.
     *
     * @param resultSet the selected row to process
     * @throws DfException if it is not possible to execute any operation
     */
    void process(IDfCollection resultSet) throws DfException;
}
