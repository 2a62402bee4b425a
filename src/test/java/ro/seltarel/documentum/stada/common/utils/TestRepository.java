/*
 * Builds a repository for the tests and seeds it. Each call to session creates a new
 * InMemoryDocbase, so tests that need two sessions on one repository, such as PolicyUtilsTest,
 * keep their own docbase instead. save and saveUser each create an object, fill it and save it in
 * one step.
 */
package ro.seltarel.documentum.stada.common.utils;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.InMemoryDocbase;
import com.documentum.fc.common.DfException;

/**
 * The tests' shared fixture: a fresh in-memory repository, and objects saved in it.
 */
public final class TestRepository {

    private TestRepository() {
    }

    public static IDfSession session(String userName) {
        return new InMemoryDocbase().newSession(userName);
    }

    /**
     * Returns the object after it has been saved, so a caller that changes it further must save it
     * again, as ContentUtilsTest.document does after setting content.
     */
    public static IDfSysObject save(IDfSession session, String type, String name) throws DfException {
        IDfSysObject object = (IDfSysObject) session.newObject(type);
        object.setObjectName(name);
        object.save();
        return object;
    }

    /**
     * The privileges number is stored as given in user_privileges; PolicyUtilsTest passes 0, 8 and
     * 16 to tell plain users from administrators.
     */
    public static IDfPersistentObject saveUser(IDfSession session, String userName, int privileges) throws DfException {
        IDfPersistentObject user = session.newObject("dm_user");
        user.setString("user_name", userName);
        user.setInt("user_privileges", privileges);
        user.save();
        return user;
    }
}
