/*
 * Declares callbacks that each take a JSONObject plus two or three untyped values. Implementers
 * decide which keys and shapes each variant writes into the object, because the interface itself
 * writes nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public interface JobResultJsonBase {
    void putBase(JSONObject jsonObj, Object first, Object second);

    void putContext(JSONObject jsonObj, Object first, Object second, Object third);

    void putDetails(JSONObject jsonObj, Object first, Object second);

    void putFields(JSONObject jsonObj, Object first, Object second);

    void putGroup(JSONObject jsonObj, Object first, Object second);

    void putItem(JSONObject jsonObj, Object first, Object second, Object third);

    void putJoined(JSONObject jsonObj, Object first, Object second);

    void putKeyed(JSONObject jsonObj, Object first, Object second, Object third);
}
