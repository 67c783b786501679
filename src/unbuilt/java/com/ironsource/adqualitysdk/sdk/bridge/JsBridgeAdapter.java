/*
 * A do-nothing JsBridgeListener. Each handle method casts its untyped webView and activity
 * arguments to WebView and Activity and forwards them, together with the config and any
 * instanceId, to the matching on method. Every on method is empty, so a subclass overrides only
 * the events it cares about. A null argument passes through the cast, while a value of another
 * type throws ClassCastException before the hook runs.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

public class JsBridgeAdapter implements JsBridgeListener {

    public void onHide(JSONObject config, WebView webView, Activity activity) {
    }

    public void onShow(JSONObject config, WebView webView, Activity activity) {
    }

    public void onPageStarted(JSONObject config, WebView webView, Activity activity) {
    }

    public void onCancel(JSONObject config, WebView webView, Activity activity) {
    }

    public void onDismiss(JSONObject config, WebView webView, Activity activity) {
    }

    /**
     * The submit, alert and update hooks also receive an instanceId, which is forwarded exactly as
     * the handler received it.
     */
    public void onSubmit(JSONObject config, WebView webView, Object instanceId, Activity activity) {
    }

    public void onAlert(JSONObject config, WebView webView, Object instanceId, Activity activity) {
    }

    public void onUpdate(JSONObject config, WebView webView, Object instanceId, Activity activity) {
    }

    @Override
    public void handleCancel(JSONObject config, Object webView, Object activity) {
        // The cast happens in the handler, so an override of onCancel always receives typed
        // arguments.
        onCancel(config, (WebView) webView, (Activity) activity);
    }

    @Override
    public void handleUpdate(JSONObject config, Object webView, Object instanceId, Object activity) {
        onUpdate(config, (WebView) webView, instanceId, (Activity) activity);
    }

    @Override
    public void handleDismiss(JSONObject config, Object webView, Object activity) {
        onDismiss(config, (WebView) webView, (Activity) activity);
    }

    @Override
    public void handleHide(JSONObject config, Object webView, Object activity) {
        onHide(config, (WebView) webView, (Activity) activity);
    }

    @Override
    public void handleShow(JSONObject config, Object webView, Object activity) {
        onShow(config, (WebView) webView, (Activity) activity);
    }

    @Override
    public void handleSubmit(JSONObject config, Object webView, Object instanceId, Object activity) {
        onSubmit(config, (WebView) webView, instanceId, (Activity) activity);
    }

    @Override
    public void handlePageStarted(JSONObject config, Object webView, Object activity) {
        onPageStarted(config, (WebView) webView, (Activity) activity);
    }

    @Override
    public void handleAlert(JSONObject config, Object webView, Object instanceId, Object activity) {
        onAlert(config, (WebView) webView, instanceId, (Activity) activity);
    }

}
