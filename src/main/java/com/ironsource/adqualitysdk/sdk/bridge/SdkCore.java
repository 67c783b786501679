package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// The SDK's core state: its start, the listeners waiting on it, stored values and the report settings.
public final class SdkCore {
    private static final SdkCore instance = new SdkCore();

    private final List<Finishable> updateListeners = new ArrayList<>();
    private final List<Finishable> readyListeners = new ArrayList<>();
    private final List<Finishable> finishListeners = new ArrayList<>();
    private final Map<String, String> values = new HashMap<>();
    private final IdProvider idProvider = new IdProvider();
    private JSONObject options = new JSONObject();
    private ReportSender reportSender;
    private boolean finished;

    public static SdkCore getInstance() {
        return instance;
    }

    public final void initialize(Context context, NetworkProvider networkProvider, BannerViewFactory names,
                                 Finishable startCallback, JSONObject options) {
        List<Finishable> waiting;
        synchronized (this) {
            this.options = options != null ? options : new JSONObject();
            this.finished = true;
            waiting = new ArrayList<>(finishListeners);
            waiting.addAll(readyListeners);
        }
        for (Finishable listener : waiting) {
            listener.onFinish();
        }
        startCallback.onFinish();
    }

    public final synchronized void addUpdateListener(Finishable listener) {
        updateListeners.add(listener);
    }

    public final synchronized void addReadyListener(Finishable listener) {
        readyListeners.add(listener);
    }

    public final synchronized void addFinishListener(Finishable listener) {
        finishListeners.add(listener);
    }

    public final synchronized boolean hasValue(String key, String value) {
        return value != null && value.equals(values.get(key));
    }

    public final synchronized void setReportSender(ReportSender sender) {
        this.reportSender = sender;
    }

    public final IdProvider getIdProvider() {
        return idProvider;
    }

    public final synchronized boolean isFinished() {
        return finished;
    }

    public final synchronized boolean isReportingEnabled() {
        return options.optBoolean("reporting", true);
    }

    public final synchronized boolean isCacheBypassed() {
        return options.optBoolean("bypassCache", false);
    }

    // Ids for identified reports, one per report type.
    public static final class IdProvider {
        private final Map<String, String> ids = new HashMap<>();
        private boolean enabled;

        public final synchronized boolean isEnabled() {
            return enabled;
        }

        public final synchronized String getId(String type) {
            String id = ids.get(type);
            if (id == null) {
                id = UUID.randomUUID().toString();
                ids.put(type, id);
            }
            return id;
        }
    }
}
