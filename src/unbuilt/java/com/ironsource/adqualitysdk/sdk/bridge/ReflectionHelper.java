/*
 * Reflection entry points that take a parameter list of target and MethodCriteria and pass the
 * lookup to MethodLookup.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Method;
import java.util.List;

public final class ReflectionHelper
        extends BridgeBase {

    /**
     * Returns a new builder on each call, so criteria are never shared between callers.
     */
    public static MethodCriteria.Builder createBuilder() {
        return new MethodCriteria.Builder();
    }

    // The first parameter is either a class or an instance whose class is searched.
    public static Method findMethod(List params) {
        MethodCriteria criteria = (MethodCriteria) getArgument(params, 1, MethodCriteria.class);
        if (params.get(0) instanceof Class) {
            return MethodLookup.findFirst((Class) getArgument(params, 0, Class.class), criteria);
        } else {
            return MethodLookup.findFirst(getArgument(params, 0, Object.class).getClass(), criteria);
        }
    }

    /**
     * Same dispatch as findMethod, but returns every match from MethodLookup.findAll.
     */
    public static List findMethods(List params) {
        MethodCriteria criteria = (MethodCriteria) getArgument(params, 1, MethodCriteria.class);
        if (params.get(0) instanceof Class) {
            return MethodLookup.findAll((Class) getArgument(params, 0, Class.class), criteria);
        } else {
            return MethodLookup.findAll(getArgument(params, 0, Object.class).getClass(), criteria);
        }
    }

}
