package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

// The SDK's user state: the user id (kept across runs), the config listener and the reports it passes on.
public final class EcpmEstimate implements ReporterSink {
    private static final String USER_ID_KEY = "user_id";

    private final SharedPreferences prefs;
    private final StringCallback reportCallback;
    private JsonListener jsonListener;
    private AsyncStorage.DoneCallback doneCallback;

    public EcpmEstimate(Context context, DeviceSettings deviceSettings, BannerViewFactory names, boolean hasActivity,
                        String permissionState, StringCallback reportCallback) {
        this.prefs = context.getSharedPreferences(BannerViewFactory.getStorageName(), Context.MODE_PRIVATE);
        this.reportCallback = reportCallback;
    }

    public final synchronized String getUserId() {
        String id = prefs.getString(USER_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(USER_ID_KEY, id).apply();
        }
        return id;
    }

    public final void setJsonListener(JsonListener listener) {
        this.jsonListener = listener;
    }

    public final void setDoneCallback(AsyncStorage.DoneCallback callback) {
        this.doneCallback = callback;
    }

    @Override
    public final void report(String key, JSONObject payload) {
        if (jsonListener != null) {
            jsonListener.onJson(payload);
        }
        reportCallback.onResult(payload.toString());
    }
}
