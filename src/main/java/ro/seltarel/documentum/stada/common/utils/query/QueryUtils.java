package ro.seltarel.documentum.stada.common.utils.query;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Helper class for executing queries using the IDfClientX interface
 */
public class QueryUtils {

    /**
     * Passed as the source argument of every DfLogger call in this class.
     */
    private static final Object logger = QueryUtils.class;

    /**
     * Shared by every method. Each call gets its own IDfQuery from it and sets its own DQL, so
     * this class keeps no query state between calls.
     */
    private static final IDfClientX clientx = new DfClientX();

    /**
     * The private constructor - prevents any instances of this class
     */
    private QueryUtils() {
    }

    /**
     * Converts a parameterized query into a standard query using simple token
     * replacement. Essentially, this method replaces every argument index
     * with the corresponding <code>toString</code> value of the matched
     * argument.<br>
     * For instance: <code>toDql("select user_name from dm_user where
     * user_name = '%1'", new Object[]{"dm_"})</code> will return
     * <code>select user_name from dm_user where user_name = 'dm_'</code>
     *
     * @param query     the query to parse
     * @param arguments the arguments to use
     * @return the generated DQL query
     */
    public static String toDql(String query, Object[] arguments) {
        // arguments must not be null; an empty array returns the query unchanged. Placeholders
        // count from 1, so arguments[0] fills %1, and every occurrence of a placeholder is
        // replaced; a placeholder followed by a digit, such as %10 for %1, is another. Example:
        // toDql("... name = '%1'", new Object[]{"a'b"}) gives "... name = 'a''b'".
        String dql = query;
        for (int i = 0; i < arguments.length; i++) {
            String placeholder = "%" + (i + 1) + "(?![0-9])";
            dql = dql.replaceAll(placeholder, Matcher.quoteReplacement(toDqlToken(arguments[i])));
        }
        return dql;
    }

    /**
     * Merely converts the provided object's <code>toString</code> value
     * into a valid object to be placed into a DQL query. This method accepts
     * any value and uses it's <code>toString</code> results, escaping single
     * quotes. A <code>null</code> value yields an empty string.
     *
     * @param argument the argument to convert
     * @return the argument value converted to a valid DQL value
     */
    public static String toDqlToken(Object argument) {
        // A null argument becomes an empty string, so '%1' turns into '' in the DQL rather than
        // the word null.
        if (argument == null)
            return "";
        // DQL escapes a quote inside a string literal by doubling it. The value therefore stays a
        // single literal only when its placeholder sits inside quotes in the query text.
        return argument.toString().replaceAll("'", "''");
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method also accepts a set of arguments that are used to match
     * tokens from the query (to prevent using strings directly in queries).
     *
     * @param session   the session to use
     * @param query     the query to execute
     * @param arguments the arguments used for replacing query tokens
     * @return the first result (or <code>null</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfTypedObject getFirstResult(IDfSession session,
                                                String query,
                                                Object[] arguments) throws DfException {
        // The arguments are merged into the text first; the overload below runs the query.
        return getFirstResult(session, toDql(query, arguments));
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found)
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the first result (or <code>null</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfTypedObject getFirstResult(IDfSession session,
                                                String dql) throws DfException {
        // The query runs in read mode and only the first row is read. Any further rows are dropped
        // when the collection is closed.
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "getFirstResult - query: " + dql, null, null);
        // Declared outside try so the finally block can close it. It stays null if execute throws,
        // which is why the close is guarded.
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            // The return value is taken before the finally block closes the collection.
            if (collection.next())
                return collection.getTypedObject();
            DfLogger.debug(logger, "getFirstResult - no records found", null, null);
        } finally {
            if (collection != null)
                collection.close();
        }
        // Reached only when the query returned no rows.
        return null;
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method assumes the provided query returns an <code>IDfId</code>.<br>
     * This method also accepts a set of arguments that are used to match
     * tokens from the query (to prevent using strings directly in queries).
     *
     * @param session   the session to use
     * @param query     the query to execute
     * @param arguments the arguments used for replacing query tokens
     * @return the first result (or <code>null</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfId getFirstId(IDfSession session,
                                   String query,
                                   Object[] arguments) throws DfException {
        // Column 0 is the first selected column.
        return getFirstId(session, toDql(query, arguments), 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method assumes the provided query returns an <code>IDfId</code>.<br>
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the first result (or <code>null</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfId getFirstId(IDfSession session, String dql) throws DfException {
        // Reads column 0, the first selected column.
        return getFirstId(session, dql, 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).
     * This method assumes the column matching <code>fieldIndex</code> is of
     * type <code>IDfId</code>
     *
     * @param session    the session to use
     * @param dql        the DQL query to execute
     * @param fieldIndex the of the column to retrieve
     * @return the first result as an <code>IDfId</code>
     *         instance (or <code>null</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfId getFirstId(IDfSession session,
                                   String dql,
                                   int fieldIndex) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "getFirstResult - query: " + dql, null, null);
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            if (collection.next())
                return collection.getId(collection.getAttr(fieldIndex).getName());
            DfLogger.debug(logger, "getFirstResult - no records found", null, null);
        } finally {
            if (collection != null)
                collection.close();
        }
        // Reached only when the query returned no rows.
        return null;
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method assumes the provided query returns a <code>String</code>.<br>
     * This method also accepts a set of arguments that are used to match
     * tokens from the query (to prevent using strings directly in queries).
     *
     * @param session   the session to use
     * @param query     the query to execute
     * @param arguments the arguments used for replacing query tokens
     * @return the first result (or <code>null</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static String getFirstString(IDfSession session,
                                        String query,
                                        Object[] arguments) throws DfException {
        // Arguments are merged first, then column 0 is read.
        return getFirstString(session, toDql(query, arguments), 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method assumes the provided query returns a <code>String</code>.<br>
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the first result as {@link String}
     *         (or <code>null</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static String getFirstString(IDfSession session, String dql) throws DfException {
        // Reads column 0, the first selected column.
        return getFirstString(session, dql, 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).
     * This method assumes the column matching <code>fieldIndex</code> is of
     * type <code>String</code>
     *
     * @param session    the session to use
     * @param dql        the DQL query to execute
     * @param fieldIndex the of the column to retrieve
     * @return the first result as {@link String}
     *         (or <code>null</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static String getFirstString(IDfSession session,
                                        String dql,
                                        int fieldIndex) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "getFirstResult - query: " + dql, null, null);
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            if (collection.next())
                return collection.getString(collection.getAttr(fieldIndex).getName());
            DfLogger.debug(logger, "getFirstResult - no records found", null, null);
        } finally {
            if (collection != null)
                collection.close();
        }
        // Reached only when the query returned no rows.
        return null;
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>0</code> if not found).<br>
     * This method assumes the provided query returns a <code>int</code>.<br>
     * This method also accepts a set of arguments that are used to match
     * tokens from the query (to prevent using strings directly in queries).
     *
     * @param session   the session to use
     * @param query     the query to execute
     * @param arguments the arguments used for replacing query tokens
     * @return the first result (or <code>0</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static int getFirstInt(IDfSession session,
                                  String query,
                                  Object[] arguments) throws DfException {
        // Arguments are merged first, then column 0 is read.
        return getFirstInt(session, toDql(query, arguments), 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>0</code> if not found).<br>
     * This method assumes the provided query returns an <code>int</code>.<br>
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the first resul as an <code>int</code>
     *         (or <code>0</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static int getFirstInt(IDfSession session, String dql) throws DfException {
        return getFirstInt(session, dql, 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>0</code> if not found).
     * This method assumes the column matching <code>fieldIndex</code> is of
     * type <code>int</code>
     *
     * @param session    the session to use
     * @param dql        the DQL query to execute
     * @param fieldIndex the of the column to retrieve
     * @return the first resul as an <code>int</code>
     *         (or <code>0</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static int getFirstInt(IDfSession session,
                                  String dql,
                                  int fieldIndex) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "getFirstInt - query: " + dql, null, null);
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            if (collection.next())
                return collection.getInt(collection.getAttr(fieldIndex).getName());
            DfLogger.debug(logger, "getFirstInt - no records found", null, null);
        } finally {
            if (collection != null)
                collection.close();
        }
        // 0 means no row was found, and it cannot be told apart from a row whose value is 0.
        return 0;
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>false</code> if not found).<br>
     * This method assumes the provided query returns a <code>boolean</code>.<br>
     * This method also accepts a set of arguments that are used to match
     * tokens from the query (to prevent using strings directly in queries).
     *
     * @param session   the session to use
     * @param query     the query to execute
     * @param arguments the arguments used for replacing query tokens
     * @return the first result (or <code>false</code>
     *         if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static boolean getFirstBoolean(IDfSession session,
                                          String query,
                                          Object[] arguments) throws DfException {
        // Delegates to getFirstBooelan, the name used by the three-argument method.
        return getFirstBooelan(session, toDql(query, arguments), 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>false</code> if not found).<br>
     * This method assumes the provided query returns a <code>boolean</code>.<br>
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the first result as an <code>boolean</code>
     *         (or <code>false</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static boolean getFirstBoolean(IDfSession session, String dql) throws DfException {
        // Delegates to getFirstBooelan, the name used by the three-argument method.
        return getFirstBooelan(session, dql, 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>false</code> if not found).<br>
     * This method assumes the provided query returns a <code>boolean</code>.<br>
     * This method assumes the column matching <code>fieldIndex</code> is of
     * type <code>boolean</code>
     *
     * @param session    the session to use
     * @param dql        the DQL query to execute
     * @param fieldIndex the of the column to retrieve
     * @return the first result as an <code>boolean</code>
     *         (or <code>false</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static boolean getFirstBooelan(IDfSession session, String dql, int fieldIndex) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "getFirstBooelan - query: " + dql, null, null);
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            if (collection.next())
                return collection.getBoolean(collection.getAttr(fieldIndex).getName());
            DfLogger.debug(logger, "getFirstBooelan - no records found", null, null);
        } finally {
            if (collection != null)
                collection.close();
        }
        // false means either no row or a false value; callers cannot tell the two apart.
        return false;
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method also accepts a set of arguments that are used to match
     * tokens from the query (to prevent using strings directly in queries).
     *
     * @param session   the session to use
     * @param query     the query to execute
     * @param arguments the arguments used for replacing query tokens
     * @return the first resul as an {@link IDfTime} instance
     *         (or <code>null</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfTime getFirstTime(IDfSession session,
                                       String query,
                                       Object[] arguments) throws DfException {
        // Arguments are merged first, then column 0 is read.
        return getFirstTime(session, toDql(query, arguments), 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the first resul as an {@link IDfTime} instance
     *         (or <code>null</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfTime getFirstTime(IDfSession session, String dql) throws DfException {
        return getFirstTime(session, dql, 0);
    }

    /**
     * Runs the provided query in the given session and returns the first
     * result (or <code>null</code> if not found).<br>
     * This method assumes the column matching <code>fieldIndex</code> is of
     * type <code>IDfTime</code>
     *
     * @param session    the session to use
     * @param dql        the DQL query to execute
     * @param fieldIndex the of the column to retrieve
     * @return the first resul as an {@link IDfTime} instance
     *         (or <code>null</code> if not applicable)
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfTime getFirstTime(IDfSession session,
                                       String dql,
                                       int fieldIndex) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "getFirstTime - query: " + dql, null, null);
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            if (collection.next())
                return collection.getTime(collection.getAttr(fieldIndex).getName());
            DfLogger.debug(logger, "getFirstTime - no records found", null, null);
        } finally {
            if (collection != null)
                collection.close();
        }
        // Reached only when the query returned no rows.
        return null;
    }

    /**
     * Assembles a list of the first attribute of the provided DQL query
     *
     * @param session   the session to use
     * @param query     the DQL query
     * @param arguments the query arguments
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfId[] getIds(IDfSession session,
                                 String query,
                                 Object[] arguments) throws DfException {
        // Arguments are merged first, then column 0 is read.
        return getIds(session, toDql(query, arguments), 0);
    }

    /**
     * Assembles a list of the first attribute of the provided DQL query
     *
     * @param session the session to use
     * @param dql     the DQL query
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfId[] getIds(IDfSession session, String dql) throws DfException {
        return getIds(session, dql, 0);
    }

    /**
     * Assembles a list of the <code>columnIndex</code> attribute of the
     * provided DQL query
     *
     * @param session     the session to use
     * @param dql         the DQL query
     * @param columnIndex the column index to retrieve
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static IDfId[] getIds(IDfSession session,
                                 String dql,
                                 final int columnIndex) throws DfException {
        // Only IDfId values are ever added, which the IDfId[] conversion below depends on.
        // executeQuery opens and closes the collection; the handler only reads the current row.
        final Collection<Object> ids = new ArrayList<Object>();
        executeQuery(session, dql, new RowHandler() {
            public void process(IDfCollection resultSet) throws DfException {
                ids.add(resultSet.getId(resultSet.getAttr(columnIndex).getName()));
            }
        });
        // A query with no rows gives a zero-length array, never null. Elements follow the query's
        // row order.
        return ids.toArray(new IDfId[ids.size()]);
    }

    /**
     * Assembles a list of the first attribute of the provided DQL query
     *
     * @param session the session to use
     * @param dql     the DQL query
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static String[] getStrings(IDfSession session, String dql) throws DfException {
        // Resolves to the int overload, so no argument substitution takes place.
        return getStrings(session, dql, 0);
    }

    /**
     * Assembles a list of the first attribute of the provided DQL query
     *
     * @param session   the session to use
     * @param query     the DQL query
     * @param arguments the argument array to use
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static String[] getStrings(IDfSession session,
                                      String query,
                                      Object[] arguments) throws DfException {
        // Column 0 with argument substitution; the four-argument method merges the arguments.
        return getStrings(session, query, arguments, 0);
    }

    /**
     * Assembles a list of the <code>columnIndex</code> attribute of the
     * provided DQL query
     *
     * @param session     the session to use
     * @param query       the DQL query
     * @param arguments   the argument array to use
     * @param columnIndex the column index to retrieve
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static String[] getStrings(IDfSession session,
                                      String query,
                                      Object[] arguments,
                                      int columnIndex) throws DfException {
        // The arguments are merged here, and the int overload then runs the finished DQL.
        return getStrings(session, toDql(query, arguments), columnIndex);
    }

    /**
     * Assembles a list of the <code>columnIndex</code> attribute of the
     * provided DQL query
     *
     * @param session     the session to use
     * @param dql         the DQL query
     * @param columnIndex the column index to retrieve
     * @return an array of objects
     * @throws DfException if it is not possible to execute the query
     */
    public static String[] getStrings(IDfSession session,
                                      String dql,
                                      final int columnIndex) throws DfException {
        // Only String values are ever added, which the String[] conversion below depends on.
        final Collection<Object> results = new ArrayList<Object>();
        executeQuery(session, dql, new RowHandler() {
            public void process(IDfCollection resultSet) throws DfException {
                results.add(resultSet.getString(resultSet.getAttr(columnIndex).getName()));
            }
        });
        // A query with no rows gives a zero-length array, never null.
        return results.toArray(new String[results.size()]);
    }

    /**
     * Executes a count(*) query, where arguments are used for filling query
     * parameters
     *
     * @param session   the session to use
     * @param query     the DQL query to execute
     * @param arguments the token arguments to use for replacing query tokens
     * @return the value from the first result, or <code>0</code>
     *         if not applicable
     * @throws DfException if it is not possible to execute the query
     */
    public static int executeCountQuery(IDfSession session,
                                        String query,
                                        Object[] arguments) throws DfException {
        return executeCountQuery(session, toDql(query, arguments));
    }

    /**
     * Executes a count(*) query
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @return the value from the first result, or <code>0</code>
     *         if not applicable
     * @throws DfException if it is not possible to execute the query
     */
    public static int executeCountQuery(IDfSession session, String dql) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        DfLogger.debug(logger, "executeCountQuery - query: " + dql, null, null);
        IDfCollection collection = null;
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            // No row yields 0, the same as a count of zero. Returning from inside try still runs
            // the finally block, so the collection is closed on every path.
            if (!collection.next())
                return 0;
            // The value is read from the first column, so the count must be the first selected
            // column.
            return collection.getInt(collection.getAttr(0).getName());
        } finally {
            if (collection != null)
                collection.close();
        }
    }

    /**
     * Executes the indicated query, calling back the <code>callbackHandler</code>
     * for every record returned. This method also accepts a set of arguments
     * that are used to match tokens from the query (to prevent using strings
     * directly in queries).
     *
     * @param session         the session to use
     * @param query           the DQL query to execute
     * @param arguments       the arguments used for replacing query tokens
     * @param callbackHandler the class used to execute extra logic for every
     *                        row returned by the query
     * @throws DfException if it is not possible to execute the query
     */
    public static void executeQuery(IDfSession session,
                                    String query,
                                    Object[] arguments,
                                    RowHandler callbackHandler) throws DfException {
        executeQuery(session, toDql(query, arguments), callbackHandler);
    }

    /**
     * Executes the indicated query, calling back the <code>callbackHandler</code>
     * for every record returned.
     *
     * @param session         the session to use
     * @param dql             the DQL query to execute
     * @param callbackHandler the class used to execute extra logic for every
     *                        row returned by the query
     * @throws DfException if it is not possible to execute the query
     */
    public static void executeQuery(IDfSession session, String dql, RowHandler callbackHandler) throws DfException {
        // Logged before the query is built, so the DQL appears in the log even if execution fails.
        DfLogger.debug(logger, "executeQuery - query: " + dql, null, null);
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        IDfCollection resultSet = null;
        try {
            resultSet = query.execute(session, IDfQuery.DF_READ_QUERY);
            while (resultSet.next()) {
                // Each call sees the collection positioned on the current row. An exception from
                // the handler ends the loop and propagates after the finally block has closed the
                // collection.
                callbackHandler.process(resultSet);
            }
        } finally {
            if (resultSet != null)
                resultSet.close();
        }
    }

    /**
     * Executes a statement
     *
     * @param session   the session to use
     * @param dql       the DQL query to execute
     * @param arguments the arguments used for replacing query tokens
     * @throws DfException if it is not possible to execute the query
     */
    public static void executeStatement(IDfSession session, String dql, Object[] arguments) throws DfException {
        executeStatement(session, toDql(dql, arguments));
    }

    /**
     * Executes a statement
     *
     * @param session the session to use
     * @param dql     the DQL query to execute
     * @throws DfException if it is not possible to execute the query
     */
    public static void executeStatement(IDfSession session, String dql) throws DfException {
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        // Logged before execution, so the statement is recorded even if it fails.
        DfLogger.debug(logger, "executeStatement: " + dql, null, null);
        IDfCollection collection = null;
        try {
            // DF_EXEC_QUERY is the execution mode for statements that change the repository. Any
            // collection it returns is never read; it is only closed.
            collection = query.execute(session, IDfQuery.DF_EXEC_QUERY);
        } finally {
            if (collection != null)
                collection.close();
        }
    }

    /**
     * Executes the provided query and returns each resulting record
     * converted to a <code>Map</code> object with keys named according
     * to the database columns.<br>
     * This method will also accept an instance of the
     * {@link TypedObjectMapper} abstraction that is used for converting
     * the {@link IDfTypedObject} to a <code>Map</code>.<br>
     * The query is also filtered using the provided arguments.
     *
     * @param session     the session to use
     * @param dql         the query to execute
     * @param arguments   the arguments used for replacing tokens from the query
     * @param typedMapper the {@link TypedObjectMapper} instance used
     *                    for converting {@link IDfTypedObject}s to
     *                    <code>Map</code>s
     * @return a collection of <code>Map</code>s representing
     *         the records selected by the query
     * @throws DfException if it is not possible to execute the query
     */
    public static Collection<Object> executeQuery(IDfSession session,
                                                  String dql,
                                                  Object[] arguments,
                                                  TypedObjectMapper typedMapper) throws DfException {
        return executeQuery(session, toDql(dql, arguments), typedMapper);
    }

    /**
     * Executes the provided query and returns each resulting record
     * converted to a <code>Map</code> object with keys named according
     * to the database columns.<br>
     * The query is also filtered using the provided arguments.
     *
     * @param session   the session to use
     * @param dql       the query to execute
     * @param arguments the arguments used for replacing tokens from the query
     * @return a collection of <code>Map</code>s representing
     *         the records selected by the query
     * @throws DfException if it is not possible to execute the query
     */
    public static Collection<Object> executeQuery(IDfSession session,
                                                  String dql,
                                                  Object[] arguments) throws DfException {
        // A new SimpleTypedObjectMapper is created per call because it caches the column layout of
        // the first row and applies it to every later row.
        return executeQuery(session, toDql(dql, arguments), new SimpleTypedObjectMapper());
    }

    /**
     * Executes the provided query and returns each resulting record
     * converted to a <code>Map</code> object with keys named according
     * to the database columns
     *
     * @param session the session to use
     * @param dql     the query to execute
     * @return a collection of <code>Map</code>s representing
     *         the records selected by the query
     * @throws DfException if it is not possible to execute the query
     */
    public static Collection<Object> executeQuery(IDfSession session, String dql) throws DfException {
        // A new SimpleTypedObjectMapper is created per call because it caches the column layout of
        // the first row and applies it to every later row.
        return executeQuery(session, dql, new SimpleTypedObjectMapper());
    }

    /**
     * Executes the provided query and returns each resulting record
     * converted to a <code>Map</code> object with keys named according
     * to the database columns.<br>
     * This method will also accept an instance of the
     * {@link TypedObjectMapper} abstraction that is used for converting
     * the {@link IDfTypedObject} to a <code>Map</code>
     *
     * @param session     the session to use
     * @param dql         the query to execute
     * @param typedMapper the {@link TypedObjectMapper} instance used
     *                    for converting {@link IDfTypedObject}s to
     *                    <code>Map</code>s
     * @return a collection of <code>Map</code>s representing
     *         the records selected by the query
     * @throws DfException if it is not possible to execute the query
     */
    public static Collection<Object> executeQuery(IDfSession session,
                                                  String dql,
                                                  TypedObjectMapper typedMapper) throws DfException {
        // One mapper converts every row of this result. Rows are added in query order, and a query
        // with no rows gives an empty collection.
        Collection<Object> result = new ArrayList<Object>();
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        IDfCollection resultSet = null;
        try {
            resultSet = query.execute(session, IDfQuery.DF_READ_QUERY);
            while (resultSet.next()) {
                result.add(typedMapper.convert(resultSet));
            }
            // The result is complete before the finally block closes the collection.
            return result;
        } finally {
            if (resultSet != null)
                resultSet.close();
        }
    }
}
