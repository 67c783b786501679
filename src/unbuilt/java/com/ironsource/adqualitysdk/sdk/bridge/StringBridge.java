/*
 * Exposes string helpers as static functions that take a positional argument list. Each pulls
 * typed arguments with getArg and forwards them to StringComparer, except invokeService, which
 * runs queries through the session of the QueryEngine singleton.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * 스트링 함수 브릿지 클래스 이다.
 */
public final class StringBridge extends ArgUtils {

    public static String trimString(List<Object> args) {
        return StringComparer.trim((String) getArg(args, 0, String.class));
    }

    /**
     * The arguments are the target object, a list of query strings and an Integer limit, all
     * passed unchanged to the session's query.
     */
    public static List<Object> invokeService(List<Object> args) {
        Object serviceObj = getArg(args, 0, Object.class);
        List<String> queries = (List<String>) getArg(args, 1, List.class);
        int limit = (Integer) getArg(args, 2, Integer.class);
        ConcreteQueryExecutor session = QueryEngine.getInstance().getSession();
        return session.query(serviceObj, queries, limit);
    }

    public static boolean isEmptyString(List<Object> args) {
        return StringComparer.isEmpty((String) getArg(args, 0, String.class));
    }

    public static int compareStrings(List<Object> args) {
        return StringComparer.compare((String) getArg(args, 0, String.class), (String) getArg(args, 1, String.class));
    }

    public static List<Object> joinStrings(List<Object> args) {
        String str = (String) getArg(args, 0, String.class);
        // The second argument decides the call: a String goes to join, and anything else is read
        // as a List, copied into a JSONArray and sent to joinArray. args must hold at least two
        // entries, since get(1) is read directly.
        if (!(args.get(1) instanceof String)) {
            return StringComparer.joinArray(str, new JSONArray((Collection) getArg(args, 1, List.class)));
        }
        return StringComparer.join(str, (String) getArg(args, 1, String.class));
    }

    public static String replaceValues(List<Object> args) {
        String src = (String) getArg(args, 0, String.class);
        boolean expectArray = true;
        // The third argument is optional and defaults to true; as in joinStrings, a non-String
        // second argument is treated as a list.
        if (args.size() > 2) {
            expectArray = (Boolean) getArg(args, 2, Boolean.class);
        }

        return !(args.get(1) instanceof String) ?
                StringComparer.replaceAll(src, new JSONArray((Collection) getArg(args, 1, List.class)), expectArray) :
                StringComparer.replace(src, (String) getArg(args, 1, String.class), expectArray);
    }
}
