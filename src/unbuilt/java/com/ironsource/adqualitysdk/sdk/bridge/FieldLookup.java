/*
 * Exposes reflective field lookup to callers that pass arguments as a List. Each method reads
 * typed arguments by position through getArgument and delegates to the QueryBuilder of the
 * QueryEngine singleton. Where there is a choice, the runtime type of the first or second argument
 * picks the lookup.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FieldLookup extends ArgUtils {
    public static Field findFieldByType(List list) {
        // Index 0 is the class to search and index 1 a type-name prefix, matched
        // case-insensitively against each field's type name.
        Class cls = (Class) getArgument(list, 0, Class.class);
        String typeName = (String) getArgument(list, 1, String.class);
        return QueryEngine.getInstance().getQueryBuilder().findFieldByTypeName(cls, typeName);
    }

    public static List getFieldList(List list) {
        // A Class followed by a RequestSpec returns every matching field of that class; a lone
        // Class falls through to an empty list.
        if (list.get(0) instanceof Class) {
            if (list.size() > 1) {
                Class cls = (Class) getArgument(list, 0, Class.class);
                RequestSpec spec = (RequestSpec) getArgument(list, 1, RequestSpec.class);
                return QueryEngine.getInstance().getQueryBuilder().findAllFields(cls, spec);
            }
        } else {
            // Any other first argument is an instance, and the fields of its runtime class are
            // collected; the optional boolean turns on the superclass walk, and depth -1 puts no
            // limit on it.
            Object target = getArgument(list, 0, Object.class);
            boolean booleanValue = false;
            if (list.size() > 1) {
                booleanValue = ((Boolean) getArgument(list, 1, Boolean.class)).booleanValue();
            }
            QueryEngine.getInstance().getQueryBuilder();
            Field[] collectFields = QueryBuilder.collectFields(target.getClass(), booleanValue, -1, null);
            if (collectFields != null) {
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add to or remove from it.
                return Arrays.asList(collectFields);
            }
        }
        return new ArrayList();
    }

    public static RequestSpec.Builder getFieldFinder() {
        QueryEngine.getInstance().getQueryBuilder();
        return QueryBuilder.createFilterBuilder();
    }

    public static Field findFieldByArgs(List list) {
        // A Class followed by a Class finds the first field of that type; a Class followed by
        // anything else treats the second argument as a RequestSpec.
        if (list.get(0) instanceof Class) {
            Class cls = (Class) getArgument(list, 0, Class.class);
            if (list.get(1) instanceof Class) {
                Class fieldType = (Class) getArgument(list, 1, Class.class);
                return QueryEngine.getInstance().getQueryBuilder().findFieldByType(cls, fieldType);
            }
            RequestSpec spec = (RequestSpec) getArgument(list, 1, RequestSpec.class);
            return QueryEngine.getInstance().getQueryBuilder().findFirstField(cls, spec);
        }
        // With an instance first, the search runs on its runtime class, and the second argument
        // must be a Class.
        Object target = getArgument(list, 0, Object.class);
        Class fieldType = (Class) getArgument(list, 1, Class.class);
        return QueryEngine.getInstance().getQueryBuilder().findFieldByType(target.getClass(), fieldType);
    }

    public static Field findFieldByFilter(List list) {
        Class cls = (Class) getArgument(list, 0, Class.class);
        RequestSpec spec = (RequestSpec) getArgument(list, 1, RequestSpec.class);
        return QueryEngine.getInstance().getQueryBuilder().findFirstField(cls, spec);
    }
}
