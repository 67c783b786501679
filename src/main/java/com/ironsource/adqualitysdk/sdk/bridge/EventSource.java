package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The SDK's events: each named event with its payloads, kept for the report sender in the order they came.
public final class EventSource implements AdQualityListener {
    private final List<Event> events = new ArrayList<>();
    private ISAdQualityAdListener adListener;

    public EventSource(ReportSender reportSender, EcpmEstimate estimate, String permissionState, ItemStore itemStore,
                       ISAdQualityInitListener initListener) {
    }

    public final void setAdListener(ISAdQualityAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public final synchronized void sendEvents(String name, List<JSONObject> payloads) {
        events.add(new Event(name, new ArrayList<Object>(payloads)));
    }

    @Override
    public final synchronized void sendEvent(String name) {
        events.add(new Event(name, new ArrayList<>()));
    }

    public final synchronized void sendEvent(String name, List<?> payloads) {
        events.add(new Event(name, new ArrayList<Object>(payloads)));
    }

    public final synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static final class Event {
        public final String name;
        public final List<Object> payloads;

        Event(String name, List<Object> payloads) {
            this.name = name;
            this.payloads = payloads;
        }
    }
}
