/*
 * A WebView set up for scripted video playback, with JavaScript, DOM storage, autoplay without a
 * user gesture and no caching. A bridge object is exposed to the page as AndroidBridge. Callers
 * load a page through loadPageWithScript; once the page finishes loading, the client injects a
 * metrics script built from the caller's script, and page code then reports back through the
 * bridge. Playback commands are sent as JavaScript calls posted to the main thread. Load errors
 * and video-looking requests reach every listener in the shared concurrent set.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewShortFormVideoPlayer extends WebView {

    public enum ErrorDomain {
        RECEIVE,
        HTTP_RECEIVE,
        SSL
    }

    /**
     * A concurrent set lets listeners be added or removed from any thread while notifications
     * iterate it on the main thread.
     */
    public final Set<ShortFormVideoPlayerListener> listeners =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * All WebView calls and listener notifications go through this main-looper handler, since
     * WebView methods must run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Field initialisers run before the constructor body calls configureSettings, so the bridge is
     * non-null when it is registered as a JavaScript interface.
     */
    public final ShortFormVideoPlayerBridge bridge = new ShortFormVideoPlayerBridge(this);

    public WebViewShortFormVideoPlayer(Context context) {
        this(context, null);
    }

    public WebViewShortFormVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewShortFormVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSettings();
    }

    public final void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // LOAD_NO_CACHE sends every load to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page start media without a tap, which the script-driven playVideo call needs.
        settings.setMediaPlaybackRequiresUserGesture(false);

        // These default clients are replaced by a PlayerWebViewClient when a page is loaded
        // through loadPageInternal.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());

        // Page scripts call the bridge's annotated methods through the global AndroidBridge
        // object.
        addJavascriptInterface(bridge, "AndroidBridge");
    }

    public void addListener(@NonNull ShortFormVideoPlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull ShortFormVideoPlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The bridge uses this so listener callbacks run on the main thread, even when they start on
     * the JavaScript thread.
     */
    public void postToMain(Runnable action) {
        mainHandler.post(action);
    }

    public Set<ShortFormVideoPlayerListener> getListeners() {
        // Returns the live set, not a copy, so the bridge sees additions and removals immediately.
        return listeners;
    }

    public final void evaluateJs(String js) {
        // The result callback is null, so any value the script returns is discarded.
        evaluateJavascript(js, null);
    }

    public void playVideo2() {
        runJavascript("playVideo();");
    }

    public void pauseVideo2() {
        runJavascript("pauseVideo();");
    }

    public void stopVideo2() {
        runJavascript("stopVideo();");
    }

    public void setVolume(float volume) {
        // Clamps to 0..1 before building the call, so 1.5 becomes setVolume(1.0); and -0.2 becomes
        // setVolume(0.0); a NaN passes through unchanged.
        volume = Math.max(0, Math.min(volume, 1));
        runJavascript("setVolume(" + volume + ");");
    }

    public final void runJavascript(String js) {
        // Always posts, even from the main thread, so it may be called from any thread and runs in
        // a later loop turn.
        mainHandler.post(() -> evaluateJs(js));
    }

    public void loadPageWithScript(String domainUrl, String jsScript) {
        mainHandler.post(() -> loadPageInternal(domainUrl, jsScript));
    }

    public final void loadPageInternal(String domainUrl, String jsScript) {
        loadUrl(domainUrl);
        // Both steps run in the same main-thread message, so the new client is installed before
        // any callback for this load can be delivered.
        setWebViewClient(new PlayerWebViewClient(jsScript));
    }

    public class PlayerWebViewClient extends WebViewClient {

        public final String pageScript;
        /**
         * Guards against injecting again when onPageFinished fires for later loads handled by this
         * same client.
         */
        public boolean scriptInjected = false;

        public PlayerWebViewClient(String pageScript) {
            this.pageScript = pageScript;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The page script is injected only once, after the first page load
            if (scriptInjected) return;

            String finalScript = VideoMetricsScriptHelper.buildMetricsScript(pageScript);

            // Only posts the script, so the flag below is set before the script actually runs.
            runJavascript(finalScript);

            scriptInjected = true;
        }

        @Override
        public void onReceivedError(
                WebView view,
                WebResourceRequest request,
                WebResourceError error
        ) {
            super.onReceivedError(view, request, error);
            // Delivered as RECEIVE with the error's string form; the notify method runs on the
            // main thread.
            postToMain(() -> notifyReceiveError(error));
        }

        @Override
        public void onReceivedHttpError(
                WebView view,
                WebResourceRequest request,
                WebResourceResponse errorResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse);
            postToMain(() -> notifyHttpError(errorResponse));
        }

        @Override
        public void onReceivedSslError(
                WebView view,
                SslErrorHandler handler,
                SslError error
        ) {
            // The default handling cancels the request, and listeners only hear of it afterwards
            // as an SSL error.
            super.onReceivedSslError(view, handler, error);
            postToMain(() -> notifySslError(error));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(
                WebView view,
                WebResourceRequest request
        ) {
            // This callback runs on a WebView worker thread, which is why the notification is
            // posted to the main thread.
            String url = request.getUrl().toString();

            // Report requests that look like video resources
            if (url.endsWith(".mp4")
                    || url.endsWith(".webm")
                    || url.contains("video")) {
                postToMain(() -> notifyMediaUrl(url));
            }

            // The default returns null, so WebView loads every request normally; matching only
            // reports the URL.
            return super.shouldInterceptRequest(view, request);
        }

        public final void notifyReceiveError(WebResourceError error) {
            // Uses the outer player's listener set, so these callbacks reach the same listeners as
            // the bridge's.
            for (ShortFormVideoPlayerListener listener : listeners) {
                listener.onWebViewError(ErrorDomain.RECEIVE, error.toString());
            }
        }

        public final void notifyHttpError(WebResourceResponse response) {
            for (ShortFormVideoPlayerListener listener : listeners) {
                listener.onWebViewError(ErrorDomain.HTTP_RECEIVE, response.toString());
            }
        }

        public final void notifySslError(SslError error) {
            for (ShortFormVideoPlayerListener listener : listeners) {
                listener.onWebViewError(ErrorDomain.SSL, error.toString());
            }
        }

        public final void notifyMediaUrl(String url) {
            for (ShortFormVideoPlayerListener listener : listeners) {
                listener.onVideoRequest(url);
            }
        }
    }
}
