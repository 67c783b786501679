/*
 * Finds fields of a class by reflection. A RequestSpec gives the criteria: a type, whether it must
 * match exactly or only be assignable, required and excluded modifiers, types to skip, how many
 * matches to skip, and whether and how deep to recurse. getDeclaredFieldsFiltered picks the
 * candidate fields and FieldFilter tests each one. addMatchingFields makes each accepted field
 * accessible and appends it to a list. The lookups reuse the instance's cachedFields, filter and
 * defaultFilter, and do so inside blocks synchronized on class objects.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilder {
    /**
     * Scratch list shared by the single-field lookups; it is cleared at the start of each call,
     * and the first entry is read before the lock is released.
     */
    public List cachedFields;
    /**
     * Filter reused by collectMatching; its criteria and skip counter are reset on every call.
     */
    public QueryBuilder.FieldFilter filter;

    /**
     * Spec reused by findFieldByType; only its type is overwritten per call, so its other settings
     * stay as they were when it was created.
     */
    public RequestSpec defaultFilter;

    public static RequestSpec.Builder createFilterBuilder() {
        return new RequestSpec.Builder();
    }

    public static Field[] getDeclaredFieldsFiltered(Class clazz, RequestSpec filter) {
        // A recursive spec collects superclass fields up to the spec's depth with no class list;
        // otherwise only the class's own declared fields are used.
        if (filter != null && filter.isRecursive()) {
            return collectFields(clazz, filter.isRecursive(), filter.getDepth(), null);
        }

        try {
            return clazz.getDeclaredFields();
        } catch (Error e) {
            return clazz.getFields();
        }
    }

    public static Field[] collectFields (Class clazz, boolean includeSuperclasses, int depth, List classes) {
        // walk up to the first class accepted by the given list
        while (clazz != null && (!MethodUtils.matches(clazz, classes))) {
            clazz = clazz.getSuperclass();
        }

        // If no class in the chain is accepted, the result stays empty.
        Field[] fields = new Field[]{};
        if (clazz != null) {
            Field[] declaredFields = new Field[]{};
            Field[] parentFields = new Field[]{};
            try {
                declaredFields = clazz.getDeclaredFields();
            } catch (Error error) {
            }

            try {
                parentFields = clazz.getFields();
            } catch (Error error) {
            }

            // Declared and public fields are concatenated, so a public field declared in the class
            // appears in both halves.
            fields = MethodUtils.concat(declaredFields, parentFields);
            if (!includeSuperclasses) {
                return fields;
            }

            Class superClass = clazz.getSuperclass();
            // depth counts the superclasses added: 2 adds the parent's and grandparent's fields, 0
            // adds none, and a negative depth continues until there is no superclass; a class
            // whose lookup throws an Error is skipped.
            for (int i = 0; superClass != null && i != depth; superClass = superClass.getSuperclass(), ++i) {
                try {
                    fields = MethodUtils.concat(fields, superClass.getDeclaredFields());
                } catch (Error error) {
                }
                try {
                    fields = MethodUtils.concat(fields, superClass.getFields());
                } catch (Error error) {
                }
            }
        }

        return fields;
    }

    public final Field findFieldByType (Class clazz, Class fieldType) {
        synchronized (Clock.class) {
            if (this.defaultFilter == null) {
                this.defaultFilter = new RequestSpec();
            }
            this.defaultFilter.setType(fieldType);
            return this.findFirstField(clazz, this.defaultFilter);
        }
    }

    public final Field findFieldByTypeName (Class clazz, final String filterType) {
        // This filter never has criteria set, so only the class's own declared fields are
        // searched; the prefix is compared against the fully qualified type name, for example
        // java.lang.str matches a String field.
        QueryBuilder.FieldFilter fieldFilter = new QueryBuilder.FieldFilter() {
            @Override
            public final boolean accepts (Field field) {
                return field.getType().getName().toLowerCase().startsWith(filterType.toLowerCase());
            }

        };
        synchronized(QueryBuilder.class) {
            if(this.cachedFields == null) {
                this.cachedFields = new ArrayList();
            }

            this.cachedFields.clear();
            this.addMatchingFields(clazz, fieldFilter, this.cachedFields);
            if(this.cachedFields.isEmpty()) {
                return null;
            }

            return ((Field)this.cachedFields.get(0));
        }
    }

    public final List findAllFields(Class clazz, RequestSpec filter) {
        ArrayList result = new ArrayList();
        this.collectMatching(clazz, filter, ((List)result));
        return result;
    }

    public final void addMatchingFields(Class clazz, QueryBuilder.FieldFilter filter, List list) {
        // A null criteria, as from the anonymous filter, limits the candidates to declared fields.
        Field[] fields = getDeclaredFieldsFiltered(clazz, filter.getCriteria());
        for (Field field : fields) {
            if(filter.accepts(field)) {
                // Access checks are switched off before the field is stored, so callers can read
                // private fields through it.
                field.setAccessible(true);
                list.add(field);
            }
        }
    }

    public final Field findFirstField(Class clazz, RequestSpec filter) {
        synchronized(Clock.class) {
            if(this.cachedFields == null) {
                this.cachedFields = new ArrayList();
            }

            this.cachedFields.clear();
            this.collectMatching(clazz, filter, this.cachedFields);
            if(this.cachedFields.isEmpty()) {
                return null;
            }

            return (Field)this.cachedFields.get(0);
        }
    }

    public final void collectMatching(Class clazz, RequestSpec filter, List list) {
        synchronized(QueryBuilder.class) {
            if(this.filter == null) {
                this.filter = new QueryBuilder.FieldFilter();
            }

            this.filter.setCriteria(filter);
            this.addMatchingFields(clazz, this.filter, list);
        }
    }

    public class FieldFilter {
        public RequestSpec criteria;
        public int remaining;

        public FieldFilter() {
        }

        public FieldFilter(QueryBuilder owner) {
            this();
        }

        public final void setCriteria(RequestSpec filter) {
            this.criteria = filter;
            // The count is how many matching fields to pass over, so a count of 2 accepts the
            // third match; because accepts consumes this counter, setCriteria must run before each
            // scan.
            this.remaining = filter.getCount();
        }

        public boolean accepts(Field field) {
            // All required modifier bits must be present and no excluded bit; for example,
            // requiring static (8) and excluding final (16) accepts static non-final fields.
            if (this.criteria != null
                    && (field.getModifiers() & this.criteria.getRequiredModifiers()) == this.criteria.getRequiredModifiers()
                    && (field.getModifiers() & this.criteria.getExcludedModifiers()) == 0) {
                // A field whose type is in the item list is rejected even if it would otherwise
                // match.
                if (this.criteria.getItemList().contains(field.getType())) {
                    return false;
                }
                // With the flag set the field type must equal the spec type exactly; otherwise any
                // field type assignable to it matches, including subclasses and implementations.
                if (this.criteria.isFlag() ? field.getType().equals(this.criteria.getType())
                        : this.criteria.getType().isAssignableFrom(field.getType())) {
                    // skip matches until the requested index is reached
                    if (this.remaining == 0) {
                        return true;
                    }
                    this.remaining--;
                }
            }
            return false;
        }

        public final RequestSpec getCriteria() {
            return this.criteria;
        }
    }

}
