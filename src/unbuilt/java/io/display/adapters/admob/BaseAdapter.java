package io.display.adapters.admob;

import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.ads.Ad;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseAdapter {
    String appId;
    String placementId;
    Controller controller;
    Ad ad;

    /**
     * AdMob passes the adapter configuration as a JSON string in the server parameter,
     * so it has to be parsed before it can be used.
     *
     * @param serverParameter the JSON object before parsing.
     */
    final void loadConfig(String serverParameter) {
        // On a parse error or a missing key, the message is only logged. Fields not yet assigned
        // keep their previous values, which are null on first use. appid is read first, so it can
        // be set while placementid is not.
        try {
            final JSONObject config = new JSONObject(serverParameter);
            appId = config.getString("appid");
            placementId = config.getString("placementid");
        } catch (JSONException e) {
            Log.e("DioAdapter", e.getLocalizedMessage());
        }
    }
}
