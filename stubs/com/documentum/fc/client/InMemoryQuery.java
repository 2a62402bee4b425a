// Stand-in for DFC's IDfQuery: runs a subset of DQL on an InMemoryDocbase.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DQL subset: <code>select &lt;attr&gt;[, &lt;attr&gt;]... | count(*) | * from &lt;type&gt; [where ...]</code>,
 * <code>update &lt;type&gt; objects set &lt;attr&gt; = &lt;literal&gt;[, set ...]... [where ...]</code> and
 * qualifications <code>&lt;type&gt; [where ...]</code>. Conditions are joined by and:
 * <code>&lt;attr&gt; = &lt;literal&gt;</code>, <code>any &lt;attr&gt; = &lt;literal&gt;</code> and
 * <code>folder('&lt;path&gt;')</code>. Literals are quoted strings, numbers, true and false; keywords
 * are case-insensitive and a type matches its subtypes. Anything else throws DfException.
 */
public class InMemoryQuery implements IDfQuery {

    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|[\\w.]+|[*,()=])");

    private String dql;

    private final List<String> tokens = new ArrayList<String>();

    private int position;

    public void setDQL(String dql) {
        this.dql = dql;
    }

    public IDfCollection execute(IDfSession session, int queryType) throws DfException {
        // queryType is ignored and every statement runs the same way, unlike DFC, where it chooses
        // how the query is run, such as read, execute or cached.
        InMemorySession inMemorySession = (InMemorySession) session;
        tokenize();
        List<Map<String, Object>> rows;
        if (accept("select"))
            rows = select(inMemorySession.docbase);
        else if (accept("update"))
            rows = update(inMemorySession.docbase);
        else
            throw unsupported();
        end();
        return new InMemoryCollection(inMemorySession, rows);
    }

    /**
     * The saved objects, as stored, that a qualification names.
     */
    static List<Map<String, Object>> qualify(InMemoryDocbase docbase, String qualification) throws DfException {
        InMemoryQuery query = new InMemoryQuery();
        query.setDQL(qualification);
        query.tokenize();
        List<Map<String, Object>> found = query.where(docbase, query.word());
        query.end();
        return found;
    }

    private List<Map<String, Object>> select(InMemoryDocbase docbase) throws DfException {
        List<String> columns = new ArrayList<String>();
        boolean count = accept("count");
        if (count) {
            expect("(");
            expect("*");
            expect(")");
        } else if (!accept("*")) {
            do
                columns.add(word());
            while (accept(","));
        }
        expect("from");
        List<Map<String, Object>> found = where(docbase, word());
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (count) {
            rows.add(row("count", found.size()));
            return rows;
        }
        for (Map<String, Object> stored : found) {
            Map<String, Object> object = InMemoryDocbase.copy(stored);
            Map<String, Object> row = columns.isEmpty() ? object : new LinkedHashMap<String, Object>();
            for (String column : columns)
                row.put(column, object.get(column));
            rows.add(row);
        }
        return rows;
    }

    private List<Map<String, Object>> update(InMemoryDocbase docbase) throws DfException {
        String type = word();
        expect("objects");
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        do {
            expect("set");
            String attr = word();
            expect("=");
            values.put(attr, literal());
        } while (accept(","));
        List<Map<String, Object>> found = where(docbase, type);
        // Any attribute name is written here, even one the type does not define, which Content
        // Server rejects.
        for (Map<String, Object> object : found)
            object.putAll(values);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rows.add(row("objects_updated", found.size()));
        return rows;
    }

    private List<Map<String, Object>> where(InMemoryDocbase docbase, String type) throws DfException {
        if (docbase.typeObject(type) == null)
            throw unsupported();
        final List<Predicate<Map<String, Object>>> conditions = new ArrayList<Predicate<Map<String, Object>>>();
        if (accept("where")) {
            do
                conditions.add(condition(docbase));
            while (accept("and"));
        }
        return docbase.find(type, attrs -> conditions.stream().allMatch(condition -> condition.test(attrs)));
    }

    /**
     * Values are compared as text; an unset attribute reads as ''.
     */
    private Predicate<Map<String, Object>> condition(InMemoryDocbase docbase) throws DfException {
        if (accept("folder")) {
            expect("(");
            Map<String, Object> folder = docbase.byPath(String.valueOf(literal()), true);
            expect(")");
            final Object folderId = folder == null ? null : folder.get("r_object_id");
            return attrs -> InMemoryDocbase.values(attrs, "i_folder_id").contains(folderId);
        }
        final boolean any = accept("any");
        final String attr = word();
        expect("=");
        final String value = String.valueOf(literal());
        if (any)
            return attrs -> InMemoryDocbase.values(attrs, attr).stream().anyMatch(v -> value.equals(String.valueOf(v)));
        return attrs -> value.equals(attrs.get(attr) == null ? "" : String.valueOf(attrs.get(attr)));
    }

    private Object literal() throws DfException {
        String token = next();
        if (token.startsWith("'"))
            return token.substring(1, token.length() - 1).replace("''", "'");
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false"))
            return Boolean.valueOf(token);
        try {
            return token.contains(".") ? (Object) Double.valueOf(token) : Integer.valueOf(token);
        } catch (NumberFormatException e) {
            throw unsupported();
        }
    }

    private static Map<String, Object> row(String name, Object value) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put(name, value);
        return row;
    }

    private void tokenize() throws DfException {
        Matcher matcher = TOKEN.matcher(dql);
        int at = 0;
        while (matcher.find(at) && matcher.start() == at) {
            tokens.add(matcher.group(1));
            at = matcher.end();
        }
        if (!dql.substring(at).trim().isEmpty())
            throw unsupported();
    }

    private String next() throws DfException {
        if (position >= tokens.size())
            throw unsupported();
        return tokens.get(position++);
    }

    private String word() throws DfException {
        String token = next();
        if (!token.matches("[A-Za-z_]\\w*"))
            throw unsupported();
        return token;
    }

    private boolean accept(String keyword) {
        if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(keyword)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) throws DfException {
        if (!accept(keyword))
            throw unsupported();
    }

    private void end() throws DfException {
        if (position < tokens.size())
            throw unsupported();
    }

    private DfException unsupported() {
        return new DfException("[DM_QUERY_E_SYNTAX] unsupported DQL: " + dql);
    }
}
