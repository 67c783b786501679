/*
 * Implements every JsCallback event with an empty body and ignores all arguments. BaseTracker
 * keeps an instance as its fallback, so events forwarded while no delegate is set are dropped,
 * with no null checks and no error. It holds no state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class NoOpEventDispatcher implements JsCallback {
    @Override
    public final void onCallbackSuccess(JSONObject payload, Object left, Object right) {
        // no-op
    }

    @Override
    public final void onCallbackFailure(JSONObject data, Object alpha, Object beta, Object gamma) {
        // no-op
    }

    @Override
    public final void onEventReported(JSONObject meta, Object aa, Object bb) {
        // no-op
    }

    @Override
    public final void onRequestSent(JSONObject packet, Object x, Object y) {
        // no-op
    }

    @Override
    public final void onResponseReceived(JSONObject content, Object first, Object second) {
        // no-op
    }

    @Override
    public final void onPayloadReady(JSONObject details, Object t, Object u, Object v) {
        // no-op
    }

    @Override
    public final void onStateChanged(JSONObject state, Object c1, Object c2) {
        // no-op
    }

    @Override
    public final void onResultDelivered(JSONObject info, Object obj1, Object obj2, Object obj3) {
        // no-op
    }
}
