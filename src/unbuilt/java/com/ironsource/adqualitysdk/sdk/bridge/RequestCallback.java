/*
 * On a config result, updates the config manager, then sends the JSON to the URL built from the
 * request path. Its ResponseHandler later reads array, items and callback back from this object.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class RequestCallback implements ConfigRequest.ResultCallback {

    /**
     * Logged on success, while the entries in items are deleted from the event store by id.
     */
    public final JSONArray array;
    public final List items;
    public final ResponseListener callback;
    public final AdQualityImpl outer;


    public RequestCallback(AdQualityImpl adQualityImpl, JSONArray array, List itemsToSend, ResponseListener callback) {
        outer = adQualityImpl;
        this.array = array;
        this.items = itemsToSend;
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject jSONObject) {
        AdQualityImpl.getConfigManager(outer).update(jSONObject);
        AdQualityImpl.getNetworkClient(outer).sendRequest(
                AdQualityImpl.getUrlProvider(outer).getUrl(AdQualityImpl.getRequestPath(outer)),
                jSONObject, new ResponseHandler(this));
    }
}
