import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.InMemoryDocbase;

import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

/**
 * The README's example: saves a dm_document for each argument in the in-memory stand-in, then
 * prints the rows that QueryUtils reads back for them.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        IDfSession session = new InMemoryDocbase().newSession("dmadmin");
        for (String name : args) {
            IDfSysObject document = (IDfSysObject) session.newObject("dm_document");
            document.setObjectName(name);
            document.save();
        }
        for (Object row : QueryUtils.executeQuery(session, "select r_object_id, object_name from dm_document"))
            System.out.println(row);
    }
}
