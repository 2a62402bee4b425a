// Stand-in for a Content Server repository: keeps its objects in memory and hands out sessions.
package com.documentum.fc.client;

import com.documentum.fc.common.DfId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The only way into the stand-in: <code>new InMemoryDocbase().newSession("dmadmin")</code>. Sessions
 * of one repository share its saved objects; each object is a map of attributes, a List for a
 * repeating one.
 */
public class InMemoryDocbase {

    /**
     * The seeded types: name, super type and the tag that starts the ids of their objects. A
     * custom subtype saved later takes the tag of its super type.
     */
    private static final String[][] TYPES = {
            {"dm_sysobject", "", "08"}, {"dm_document", "dm_sysobject", "09"},
            {"dm_folder", "dm_sysobject", "0b"}, {"dm_cabinet", "dm_folder", "0c"},
            {"dm_process", "dm_sysobject", "4b"}, {"dm_activity", "dm_sysobject", "4c"},
            {"dm_type", "", "03"}, {"dm_acl", "", "45"}, {"dm_user", "", "11"}, {"dm_group", "", "12"},
            {"dm_format", "", "27"}, {"dm_workflow", "", "4d"}, {"dmi_workitem", "", "4a"},
            {"dmi_package", "", "49"}, {"dmi_queue_item", "", "1b"}, {"dmi_registry", "", "26"},
            {"dm_audittrail", "", "5f"}};

    /**
     * The owner name of repository-owned objects.
     */
    static final String OWNER_NAME = "dm_dbo";

    final Map<String, Map<String, Object>> objects = new LinkedHashMap<String, Map<String, Object>>();

    final Map<String, byte[]> contents = new HashMap<String, byte[]>();

    private final Map<String, String> tags = new HashMap<String, String>();

    private int lastId;

    public InMemoryDocbase() {
        for (String[] type : TYPES) {
            tags.put(type[0], type[2]);
            Map<String, Object> attrs = newAttributes("dm_type");
            attrs.put("name", type[0]);
            attrs.put("super_name", type[1]);
            objects.put(attrs.get("r_object_id").toString(), attrs);
        }
    }

    public IDfSession newSession(String userName) {
        return new InMemorySession(this, userName);
    }

    /**
     * The attributes of a new, unsaved object: a fresh id and the type name.
     */
    Map<String, Object> newAttributes(String typeName) {
        String tag = null;
        for (String type = typeName; tag == null && type != null; type = superName(type))
            tag = tags.get(type);
        Map<String, Object> attrs = new LinkedHashMap<String, Object>();
        attrs.put("r_object_id", new DfId(String.format("%s%06x%08x", tag, 1, ++lastId)));
        attrs.put("r_object_type", typeName);
        return attrs;
    }

    /**
     * The saved objects of the type or its subtypes that pass the filter, as stored.
     */
    List<Map<String, Object>> find(String typeName, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> attrs : objects.values())
            if (isSubType((String) attrs.get("r_object_type"), typeName) && filter.test(attrs))
                found.add(attrs);
        return found;
    }

    /**
     * The dm_type object of that name, or null. dm_type has no subtypes, so no hierarchy is walked.
     */
    Map<String, Object> typeObject(String typeName) {
        for (Map<String, Object> attrs : objects.values())
            if ("dm_type".equals(attrs.get("r_object_type")) && typeName.equals(attrs.get("name")))
                return attrs;
        return null;
    }

    /**
     * True when the type is superType itself or one of its subtypes.
     */
    boolean isSubType(String typeName, String superType) {
        for (String type = typeName; type != null && !type.isEmpty(); type = superName(type))
            if (type.equals(superType))
                return true;
        return false;
    }

    private String superName(String typeName) {
        Map<String, Object> type = typeObject(typeName);
        return type == null ? null : (String) type.get("super_name");
    }

    /**
     * The sysobject at a path: "/cabinet" names a cabinet, each further name an object linked in
     * the folder before it; every step but the last goes through folders only, the last too when
     * folder is true. Null when nothing is there.
     */
    Map<String, Object> byPath(String path, boolean folder) {
        String[] names = path.split("/");
        if (names.length < 2 || !names[0].isEmpty())
            return null;
        Map<String, Object> current = null;
        for (int i = 1; i < names.length; i++) {
            final String name = names[i];
            final Object parentId = current == null ? null : current.get("r_object_id");
            List<Map<String, Object>> found = find(i == 1 ? "dm_cabinet" : folder || i < names.length - 1 ? "dm_folder" : "dm_sysobject",
                    attrs -> name.equals(attrs.get("object_name"))
                            && (parentId == null || values(attrs, "i_folder_id").contains(parentId)));
            if (found.isEmpty())
                return null;
            current = found.get(0);
        }
        return current;
    }

    /**
     * A cabinet's path is "/name"; a folder's is the path of its index-th parent folder + "/name".
     */
    String path(Map<String, Object> folder, int index) {
        String name = "/" + folder.get("object_name");
        if (isSubType((String) folder.get("r_object_type"), "dm_cabinet"))
            return name;
        return path(objects.get(values(folder, "i_folder_id").get(index).toString()), 0) + name;
    }

    /**
     * The values of an attribute as a list: a repeating one as it is, a single one alone, an unset
     * one empty.
     */
    @SuppressWarnings("unchecked")
    static List<Object> values(Map<String, Object> attrs, String name) {
        Object value = attrs.get(name);
        if (value instanceof List)
            return (List<Object>) value;
        return value == null ? new ArrayList<Object>() : Collections.singletonList(value);
    }

    /**
     * A copy of the attributes whose repeating values are copied too.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> attrs) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof List ? new ArrayList<Object>((List<Object>) value) : value);
        }
        return copy;
    }
}
