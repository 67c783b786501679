/*
 * Serves two roles: static helpers that select reflected Methods of a class by MethodCriteria, and
 * instances that chain ClassInfo scopes so field and method lookups fall back to the parent.
 * findFirst and findAll go through collectMatching, which prepares a MethodFilter and runs
 * addMatching. addMatching checks either the declared methods or, for recursive criteria, the
 * methods gatherMethods merges up the superclass chain. Name lookups return the nearest scope's
 * entry, while getAllFields and getAllMethods list this scope's entries before each ancestor's.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MethodScope {
    
    public ClassInfo info;
    public MethodScope parent;

    public MethodScope(ClassInfo info, MethodScope parent) {
        this.info = info;
        this.parent = parent;
    }

    /**
     * Returns the first match in the order addMatching produced, or null when nothing matched.
     */
    public static Method findFirst(Class clazz, MethodCriteria criteria) {
        List list = new ArrayList();
        collectMatching(clazz, criteria, list);
        if (list.isEmpty()) {
            return null;
        }
        return (Method) list.get(0);
    }

    public static void addMatching(Class clazz,
                                    MethodFilter filter,
                                    List list) {
        // Recursive criteria pull in superclass methods up to getDepth levels. Otherwise only the
        // class's own declared methods, of any visibility and without inherited ones, are tested.
        SpecBase criteria = filter.getCriteria();
        List<Method> methods;
        if ((criteria != null) && criteria.isRecursive()) {
            methods = gatherMethods(clazz, criteria.isRecursive(), criteria.getDepth());
        } else {
            Method[] declaredMethods = clazz.getDeclaredMethods();
            methods = java.util.Arrays.asList(declaredMethods);
        }

        for (Method method : methods) {
            if (filter.matches(method)) {
                list.add(method);
            }
        }
    }

    public static void collectMatching(Class clazz,
                                        MethodCriteria criteria,
                                        List results) {
        // A fresh filter per search restarts the skip count taken from getLimit. The criteria must
        // be non-null, because setCriteria calls getLimit on it.
        MethodFilter filter = new MethodFilter();
        filter.setCriteria(criteria);
        addMatching(clazz, filter, results);
    }

    public static List findAll(Class clazz, MethodCriteria criteria) {
        ArrayList list = new ArrayList();
        collectMatching(clazz, criteria, list);
        return list;
    }

    /**
     * Merges the class's declared and public methods, then, when recursive, those of each
     * superclass until the top or until depth levels are added. For C extends B extends A, depth 2
     * adds B and A, depth 1 only B, and depth 0 none. A negative depth never equals the counter,
     * so the whole chain up to Object is walked. A null class gives an empty list.
     */
    public static List gatherMethods(Class clazz, boolean recursive, int depth) {
        int counter = 0;
        Method array[] = new Method[0];

        if (clazz != null) {
            array = MethodUtils.mergeMethods(clazz.getDeclaredMethods(), clazz.getMethods());
            if (!recursive) {
                return Arrays.asList(array);
            }

            for (Class parentClass = clazz.getSuperclass(); parentClass != null && counter != depth; parentClass = parentClass.getSuperclass()) {
                array = MethodUtils.mergeMethods(
                        MethodUtils.mergeMethods(array, parentClass.getDeclaredMethods()),
                        parentClass.getMethods());
                counter++;
            }
        }

        return Arrays.asList(array);
    }

    public final String getName() {
        return info.getName();
    }

    /**
     * This scope's fields come first, then each ancestor's in turn. A name defined in both a child
     * and a parent therefore appears twice, since nothing removes duplicates.
     */
    public final List getAllFields() {
        List list = new ArrayList(info.getFieldList());
        if (parent != null) {
            list.addAll(parent.getAllFields());
        }
        return list;
    }

    /**
     * Walks from this scope toward the root and returns the first field registered under the name,
     * or null when no scope has it.
     */
    public final FieldDescriptor findField(String str) {
        MethodScope descriptor = this;
        FieldDescriptor field = null;
        do {
            MethodScope descriptor2 = descriptor;
            field = (FieldDescriptor) descriptor2.info.getFieldMap().get(str);
            if (field != null) {
                return field;
            }
            descriptor = descriptor2.parent;
        }
        while (descriptor != null);
        return field;
    }

    public final MethodScope getParent() {
        return this.parent;
    }

    /**
     * Same nearest-scope-first walk as findField, but over each scope's method map.
     */
    public final MethodDescriptor findMethod(String str) {
        MethodScope descriptor = this;
        MethodDescriptor method = null;
        do {
            MethodScope descriptor2 = descriptor;
            method = (MethodDescriptor) descriptor2.info.getMethodMap().get(str);
            if (method != null) {
                return method;
            }
            descriptor = descriptor2.parent;
        }
        while (descriptor != null);
        return method;
    }

    /**
     * Concatenates in the same child-first order as getAllFields, keeping duplicates.
     */
    public final List getAllMethods() {
        List list = new ArrayList(info.getMethodList());
        if (parent != null) {
            list.addAll(parent.getAllMethods());
        }
        return list;
    }

    /**
     * Accepts reflected methods that pass every test in the criteria, after skipping a number of
     * them. remaining holds how many passing methods are still to be skipped.
     */
    public static final class MethodFilter {
        public int remaining;
        public MethodCriteria criteria;

        public MethodFilter() {
        }

        public final MethodCriteria getCriteria() {
            return criteria;
        }

        public final void setCriteria(MethodCriteria criteria) {
            this.criteria = criteria;
            // The skip count starts at the criteria limit. With limit 2, the first two methods
            // that pass every test are rejected and the third and later ones accepted.
            remaining = criteria.getLimit();
        }

        /**
         * The tests run in order: all required modifier bits present, no excluded bit, return type
         * not excluded, parameter count (-1 means any), exact parameter types in order when
         * listed, then return type exact or assignable. With null criteria nothing matches.
         */
        public final boolean matches(Method method) {
            if (criteria != null) {
                if ((method.getModifiers() & criteria.getRequiredModifiers()) != criteria.getRequiredModifiers()) {
                    return false;
                }
                if ((method.getModifiers() & criteria.getExcludedModifiers()) != 0) {
                    return false;
                }
                if (criteria.getExcludedReturnTypes().contains(method.getReturnType())) {
                    return false;
                }
                Class[] paramTypes = method.getParameterTypes();
                if (criteria.getParameterCount() != -1
                        && criteria.getParameterCount() != paramTypes.length) {
                    return false;
                }
                List expectedParams = criteria.getParameterTypes();
                if (expectedParams != null) {
                    if (expectedParams.size() != paramTypes.length) {
                        return false;
                    }

                    for (int i = 0; i < expectedParams.size(); i++) {
                        if (!expectedParams.get(i).equals(paramTypes[i])) {
                            return false;
                        }
                    }
                }

                // When exact is off, a method returning a subtype passes: an expected CharSequence
                // accepts a String return.
                if (criteria.getReturnType() != null) {
                    if (criteria.isExactReturnType()) {
                        if (!method.getReturnType().equals(criteria.getReturnType())) {
                            return false;
                        }
                    } else if (!criteria.getReturnType().isAssignableFrom(method.getReturnType())) {
                        return false;
                    }
                }

                // skip the first matches until the counter reaches zero
                if (remaining == 0) {
                    return true;
                }

                remaining--;
            }

            return false;
        }
    }
}
