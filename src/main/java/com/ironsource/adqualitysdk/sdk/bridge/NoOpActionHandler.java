/*
 * Adapts JsCallback, whose methods take untyped Object arguments, to typed hooks that take a View
 * and an Activity. Each overridden callback casts its arguments and forwards to one hook, and
 * every hook here has an empty body, so a subclass overrides only the hooks it needs and the rest
 * do nothing. The pairing does not follow the names: for example onRequestSent reaches
 * onViewShown, and onCallbackSuccess reaches onViewDestroyed.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public class NoOpActionHandler implements JsCallback {
    public void onPreAction(JSONObject json, View view, Activity activity) {
    }

    public void onViewUpdate(JSONObject json, View view, Object data, Activity activity) {
    }

    public void onActionComplete(JSONObject json, View view, Activity activity) {
    }

    public void onViewShown(JSONObject json, View view, Activity activity) {
    }

    public void onViewHidden(JSONObject json, View view, Object data, Activity activity) {
    }

    public void onActionDetail(JSONObject json, View view, Object data, Activity activity) {
    }

    public void onViewReady(JSONObject json, View view, Activity activity) {
    }

    @Override
    public void onStateChanged(JSONObject json, Object view, Object activity) {
        // Each cast throws ClassCastException if the caller passes an object that is not a View or
        // an Activity; a null argument passes through as null.
        onPreAction(json, (View) view, (Activity) activity);
    }

    @Override
    public void onResultDelivered(JSONObject json, Object view, Object data, Object activity) {
        onViewHidden(json, (View) view, data, (Activity) activity);
    }

    @Override
    public void onPayloadReady(JSONObject json, Object view, Object data, Object activity) {
        onActionDetail(json, (View) view, data, (Activity) activity);
    }

    @Override
    public void onEventReported(JSONObject json, Object view, Object activity) {
        onActionComplete(json, (View) view, (Activity) activity);
    }

    @Override
    public void onResponseReceived(JSONObject json, Object view, Object activity) {
        onViewReady(json, (View) view, (Activity) activity);
    }

    @Override
    public void onRequestSent(JSONObject json, Object view, Object activity) {
        onViewShown(json, (View) view, (Activity) activity);
    }

    @Override
    public void onCallbackSuccess(JSONObject json, Object view, Object activity) {
        // onViewDestroyed is declared last in the class, so a subclass must override it to observe
        // successful callbacks.
        onViewDestroyed(json, (View) view, (Activity) activity);
    }

    @Override
    public void onCallbackFailure(JSONObject json, Object view, Object data, Object activity) {
        onViewUpdate(json, (View) view, data, (Activity) activity);
    }

    public void onViewDestroyed(JSONObject json, View view, Activity activity) {
    }
}
