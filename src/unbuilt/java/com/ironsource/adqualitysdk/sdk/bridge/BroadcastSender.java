/*
 * Holds three shared static maps and a numeric constant, and sends a JSON payload as a local
 * broadcast: sendBroadcast puts the data's string form into an Intent under
 * SdkConstants.EXTRA_JSON and passes it to the LocalBroadcastHub for the given context.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BroadcastSender {
    public static int stateStep = 1;
    public static int stateCounter;
    public static long constantKey;
    public static Map registryA;
    public static Map registryB;
    public static Map registryC;

    static {
        stateStep = 1;

        // initConstants runs before the maps are created, and it assigns only constantKey.
        BroadcastSender.initConstants();

        registryA = new HashMap();
        registryB = new HashMap();
        registryC = new HashMap();

        int next = stateCounter + 7;
        stateStep = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public static void initConstants() {
        constantKey = -2808254627869780317L;
    }

    /**
     * data must be non-null because toString is called on it directly.
     */
    public static void sendBroadcast(Context context, String action, JSONObject data, Object... extras) {
        Intent intent = new Intent(action).putExtra(SdkConstants.EXTRA_JSON, data.toString());
        LocalBroadcastHub.getInstance(context).dispatchIntent(intent);
        stateStep = (stateCounter + 85) % 128;
    }
}
