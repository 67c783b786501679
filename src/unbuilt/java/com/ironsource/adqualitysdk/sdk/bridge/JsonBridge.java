/*
 * Static adapters that pull typed arguments by position from a list with getArg and forward them
 * to Session or JsonUtils.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

import org.json.JSONObject;

public final class JsonBridge extends ArgUtils {

    public static Object sendData(final Session session, final List args) {
        // Returns null because the operation produces no value.
        session.send((JSONObject) getArg(args, 0, JSONObject.class));
        return null;
    }

    public static Object mergeJson(final List args) {
        JsonUtils.mergeInto((JSONObject) getArg(args, 0, JSONObject.class), (JSONObject) getArg(args, 1, JSONObject.class),
                args.size() > 2 ? ((Boolean) getArg(args, 2, Boolean.class)).booleanValue() : true);
        return null;
    }

    public static JSONObject copyJson(final List args) {
        return JsonUtils.copyObject((JSONObject) getArg(args, 0, JSONObject.class),
                args.size() > 1 ? ((Boolean) getArg(args, 1, Boolean.class)).booleanValue() : true);
    }

    public static JSONObject getData(final Session session) {
        return session.getJson();
    }
}
