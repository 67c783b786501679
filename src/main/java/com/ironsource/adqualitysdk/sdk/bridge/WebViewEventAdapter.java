/*
 * Turns the JsCallback methods, which pass the web view and view as Object, into typed hook calls.
 * Each one casts the arguments to WebView and View and forwards the JSON and any extra value
 * unchanged. Every hook has an empty body, so a subclass overrides only the ones it needs and the
 * rest do nothing. The pairing does not follow the names: onCallbackSuccess reaches onHide and
 * onStateChanged reaches onAttached, so check the forwarding method before overriding a hook.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public class WebViewEventAdapter implements JsCallback {
    /**
     * Reached only through onStateChanged, so overriding this hook has no effect on the other
     * callbacks.
     */
    public void onAttached(JSONObject json, WebView webView, View view) {
    }

    /**
     * A null argument passes the casts unchanged, but an object of another type makes the cast
     * throw ClassCastException before any hook runs.
     */
    @Override
    public void onCallbackFailure(JSONObject json, Object webView, Object extra, Object view) {
        onDestroy(json, (WebView) webView, extra, (View) view);
    }

    @Override
    public void onCallbackSuccess(JSONObject json, Object webView, Object view) {
        onHide(json, (WebView) webView, (View) view);
    }

    public void onDestroy(JSONObject json, WebView webView, Object extra, View view) {
    }

    public void onDetached(JSONObject json, WebView webView, View view) {
    }

    @Override
    public void onEventReported(JSONObject json, Object webView, Object view) {
        onStop(json, (WebView) webView, (View) view);
    }

    public void onHide(JSONObject json, WebView webView, View view) {
    }

    public void onPause(JSONObject json, WebView webView, Object extra, View view) {
    }

    @Override
    public void onPayloadReady(JSONObject json, Object webView, Object extra, Object view) {
        onPause(json, (WebView) webView, extra, (View) view);
    }

    public void onRefresh(JSONObject json, WebView webView, Object extra, View view) {
    }

    @Override
    public void onRequestSent(JSONObject json, Object webView, Object view) {
        onDetached(json, (WebView) webView, (View) view);
    }

    @Override
    public void onResponseReceived(JSONObject json, Object webView, Object view) {
        onResume(json, (WebView) webView, (View) view);
    }

    @Override
    public void onResultDelivered(JSONObject json, Object webView, Object extra, Object view) {
        onRefresh(json, (WebView) webView, extra, (View) view);
    }

    public void onResume(JSONObject json, WebView webView, View view) {
    }

    @Override
    public void onStateChanged(JSONObject json, Object webView, Object view) {
        onAttached(json, (WebView) webView, (View) view);
    }

    public void onStop(JSONObject json, WebView webView, View view) {
    }
}
