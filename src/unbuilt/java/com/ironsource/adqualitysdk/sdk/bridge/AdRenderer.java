/*
 * Keeps a set of WebViews, each wrapped in a WebBridge tracker, and re-runs script injection
 * whenever one of them lays out again. init must run first: it sets the enabled gate and builds
 * the JsInjector that dispatchView uses. attachWebView stores the tracker, registers a new
 * BridgeCallback on it and registers this renderer as the view's layout listener, so each layout
 * change calls checkLayout. Bridge results pass through onCallbackSuccess or onResponseReceived,
 * which add a window-attached flag or remove an excluded field before the base dispatcher gets the
 * JSON. release undoes every attachment, and subclasses supply buildMessageData.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRenderer extends BaseEventDispatcher implements View.OnLayoutChangeListener {

    // Shift subtracted from every character in decodeString.
    public static int charShift = 125;
    // Counters updated along the control flow; their parity drives some branches.
    public static int flowCounter;
    public static int flowMarker = 1;

    /**
     * URL prefixes that UrlFilterTask checks; null or empty lets every loaded URL through.
     */
    public List allowedPrefixes;
    /**
     * Set by setLastUrl and returned unchanged by resolveValue.
     */
    public String lastUrl;
    /**
     * Gate for checkLayout; while false no tracker is checked and nothing is injected.
     */
    public boolean enabled;
    /**
     * Gate read by UrlFilterTask; while false, loaded URLs are never forwarded.
     */
    public boolean reportEnabled;
    /**
     * Tracker of the first view attached since construction or the last release; later attaches
     * don't replace it. It backs getSessionInfo and getWebView.
     */
    public WebBridge activeTracker;
    /**
     * Built by init; dispatchView injects through it.
     */
    public JsInjector sink;
    /**
     * Maps each attached WebView to its WebBridge with weak keys; it lets attachWebView skip
     * duplicates and onLayoutChange ignore views it never attached.
     */
    public Map trackerMap;
    /**
     * Holds one BridgeCallback per attach so release can remove them again.
     */
    public List listeners;

    public AdRenderer() {
        trackerMap = new WeakHashMap<>();
        listeners = new ArrayList<>();
    }

    /**
     * Gives the same result as decodeJson: never null, and an empty object on blank or bad input.
     */
    public static JSONObject parseJson(String payload) {
        int i = flowCounter + 79;
        flowMarker = i % 128;
        if (i % 2 == 0) {
            decodeJson(payload);
            throw null;
        }
        JSONObject object = decodeJson(payload);
        int i1 = flowCounter + 65;
        flowMarker = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
        return object;
    }

    /**
     * Static read of reportEnabled for UrlFilterTask.
     */
    public static boolean isReportEnabled(AdRenderer renderer) {
        int i = flowMarker + 33;
        int i1 = i % 128;
        flowCounter = i1;
        int i2 = i % 2;
        boolean reportEnabled = renderer.reportEnabled;
        if (i2 != 0) {
            throw null;
        }
        i1 += 121;
        flowMarker = i1 % 128;
        return reportEnabled;
    }

    /**
     * Static entry for BridgeCallback's refresh paths; it runs checkLayout on the given view.
     */
    public static void refreshView(AdRenderer renderer, WebView view) {
        int i = flowCounter + 95;
        flowMarker = i % 128;
        int i1 = i % 2;
        renderer.checkLayout(view);
        if (i1 == 0) {
            throw null;
        }
        int i2 = flowMarker + 21;
        flowCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 44 / 0;
        }
    }

    public static List getAllowedPrefixes(AdRenderer renderer) {
        int i = flowCounter + 95;
        flowMarker = i % 128;
        int i1 = i % 2;
        List allowedPrefixes = renderer.allowedPrefixes;
        if (i1 == 0) {
            throw null;
        }
        return allowedPrefixes;
    }

    // URL-decodes the payload and parses it; falls back to an empty object.
    public static JSONObject decodeJson(String payload) {
        flowCounter = (flowMarker + 103) % 128;
        try {
            // The charset name comes from decodeString; a failed decode, such as a malformed
            // percent escape, lands in the catch below.
            String decoded = URLDecoder.decode(payload,
                    decodeString(5 - Color.green(0), true, TextUtils.indexOf("", '0', 0) + 194,
                    "", 3 - Gravity.getAbsoluteGravity(0, 0)).intern());
            // An empty or null decoded string skips parsing and falls through to the empty object
            // at the end.
            if (!TextUtils.isEmpty(decoded)) {
                JSONObject object = new JSONObject(decoded);
                flowCounter = (flowMarker + 29) % 128;
                return object;
            }
            flowMarker = (flowCounter + 21) % 128;
        } catch (Exception e) {
            // The error is logged and not rethrown, so callers always get an object back.
            SdkLogger.error(decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 17, true, 221 - ImageFormat.getBitsPerPixel(0),
                    "",
                    TextUtils.indexOf("", '0', 0, 0) + 6).intern(),
                    decodeString(17 - TextUtils.lastIndexOf("", '0'), false, 222 - (ViewConfiguration.getEdgeSlop() >> 16),
                    "",
                    13 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern(), e);
        }
        return new JSONObject();
    }

    // Shifts each character, then rotates and optionally reverses the result.
    public static String decodeString(int length, boolean reverse, int offset, String source, int rotation) {
        char[] chars = source != null ? source.toCharArray() : null;
        // The StringCipherState fields are scratch space shared by every caller, so the whole
        // build runs under one lock.
        synchronized (StringCipherState.lock) {
            // Each output char is the input char plus offset minus charShift; for example an
            // offset of 130 adds 5. source must hold at least length chars.
            char[] result = new char[length];
            StringCipherState.index = 0;
            while (StringCipherState.index < length) {
                StringCipherState.current = chars[StringCipherState.index];
                result[StringCipherState.index] = (char) (StringCipherState.current + offset);
                result[StringCipherState.index] -= charShift;
                StringCipherState.index++;
            }
            // This is a left rotation: with length 4 and rotation 1, "abcd" becomes "bcda".
            // rotation must not exceed length, or arraycopy throws.
            if (rotation > 0) {
                StringCipherState.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - StringCipherState.rotation, StringCipherState.rotation);
                System.arraycopy(copy, StringCipherState.rotation, result, 0, length - StringCipherState.rotation);
            }
            // Reversal runs after the rotation, so "bcda" ends as "adcb".
            if (reverse) {
                char[] reversed = new char[length];
                StringCipherState.index = 0;
                while (StringCipherState.index < length) {
                    reversed[StringCipherState.index] = result[length - StringCipherState.index - 1];
                    StringCipherState.index++;
                }
                result = reversed;
            }
            return new String(result);
        }
    }

    /**
     * Writes the window-attached flag, true only when the view has a window token. A null view
     * leaves data unchanged, and a JSONException from put is swallowed so the message still goes
     * out.
     */
    public static void putWindowAttached(JSONObject data, WebView webView) {
        int marker = flowMarker;
        int i = marker + 87;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        if (webView != null) {
            marker += 53;
            flowCounter = marker % 128;
            boolean attached = false;
            String key = BridgeConstants.WINDOW_ATTACHED;
            IBinder windowToken = webView.getWindowToken();
            if (marker % 2 != 0) {
                int i2 = 44 / 0;
            }
            if (windowToken != null) {
                attached = true;
                flowMarker = (flowCounter + 1) % 128;
            }
            try {
                data.put(key, attached);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Static accessor for getSessionInfo; the result is null when no view is attached.
     */
    public static ItemStore.Listener getSession(AdRenderer renderer) {
        flowMarker = (flowCounter + 17) % 128;
        ItemStore.Listener session = renderer.getSessionInfo();
        int i = flowCounter + 121;
        flowMarker = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return session;
    }

    /**
     * Adds the window-attached flag, then calls the base onCallbackSuccess directly. Calling
     * this.onCallbackSuccess would reach the override below, which calls back into handleMessage
     * and never ends.
     */
    public final void handleMessage(JSONObject data, WebView webView, Object extra) {
        flowCounter = (flowMarker + 47) % 128;
        putWindowAttached(data, webView);
        super.onCallbackSuccess(data, webView, extra);
        flowMarker = (flowCounter + 69) % 128;
    }

    /**
     * Each call makes a new BridgeCallback bound to this renderer; attachWebView registers one per
     * view.
     */
    public final WebViewListener createListener() {
        BridgeCallback callback = new BridgeCallback(this);
        int i = flowMarker + 47;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return callback;
    }

    /**
     * Acts only when enabled is set and the view's tracker reports ready. The tracker is marked
     * injected only when JsEvaluator finds no script in the view, but dispatchView injects in both
     * cases. While enabled, the view must already be in trackerMap, since isReady is called on the
     * value looked up.
     */
    public final void checkLayout(WebView view) {
        flowMarker = (flowCounter + 27) % 128;
        WebBridge tracker = (WebBridge) trackerMap.get(view);
        if (enabled) {
            flowCounter = (flowMarker + 53) % 128;
            if (tracker.isReady()) {
                if (!JsEvaluator.hasScript(view)) {
                    tracker.markInjected();
                    flowCounter = (flowMarker + 69) % 128;
                }
                dispatchView(view);
            }
        }
    }

    /**
     * Removes the layout listener from each tracked view and every stored listener from each
     * view's tracker. It then empties both collections and clears activeTracker, so the next
     * attach becomes the active one. Only views still held by the weak map get detached.
     */
    public final void release() {
        flowMarker = (flowCounter + 71) % 128;
        Iterator iterator = trackerMap.keySet().iterator();
        flowCounter = (flowMarker + 89) % 128;

        while (iterator.hasNext()) {
            WebView view = (WebView) iterator.next();
            view.removeOnLayoutChangeListener(this);
            WebBridge tracker = (WebBridge) trackerMap.get(view);

            for (WebViewListener listener : (List<WebViewListener>) listeners) {
                tracker.removeListener(listener);
            }
        }

        listeners.clear();
        activeTracker = null;
        trackerMap.clear();
    }

    public final void attachWebView(WebView view) {
        WebBridge tracker;

        flowMarker = (flowCounter + 33) % 128;
        // Null views and views already tracked are ignored, so attaching the same view twice adds
        // no second listener.
        if (view != null && !this.trackerMap.containsKey(view)) {
            flowCounter = (flowMarker + 5) % 128;
            tracker = WebBridge.create(view,
                    decodeString(TextUtils.lastIndexOf("", '0', 0) + 10, false,
                    208 - ExpandableListView.getPackedPositionChild(0L),
                    "", 1 - TextUtils.indexOf("", "", 0, 0)).intern());
            // The first tracker attached becomes the active one.
            if (this.activeTracker == null) {
                int i = flowCounter + 85;
                flowMarker = i % 128;
                if (i % 2 == 0) {
                    this.activeTracker = tracker;
                    int i1 = 4 / 0;
                } else {
                    this.activeTracker = tracker;
                }
            }

            // The put must come before checkLayout, which looks the tracker up in trackerMap. The
            // layout listener is added last, after the first check.
            this.trackerMap.put(view, tracker);
            WebViewListener listener = createListener();
            this.listeners.add(listener);
            tracker.addListener(listener);
            checkLayout(view);
            view.addOnLayoutChangeListener(this);
        }
    }

    public final void setLastUrl(String url) {
        int counter = flowCounter;
        int i = counter + 5;
        flowMarker = i % 128;
        int i1 = i % 2;
        this.lastUrl = url;
        if (i1 == 0) {
            throw null;
        }
        counter += 75;
        flowMarker = counter % 128;
    }

    /**
     * Delegates to the active tracker; returns null when no view has been attached.
     */
    public final ItemStore.Listener getSessionInfo() {
        WebBridge tracker = activeTracker;
        if (tracker != null) {
            flowCounter = (flowMarker + 57) % 128;
            ItemStore.Listener info = tracker.getSessionInfo();
            flowCounter = (flowMarker + 35) % 128;
            return info;
        }
        int i = flowCounter + 115;
        flowMarker = i % 128;
        if (i % 2 == 0) {
            int i1 = 39 / 0;
        }
        return null;
    }

    /**
     * Injects through the sink built by init, with no check of its own.
     */
    public final void dispatchView(WebView view) {
        int i = flowMarker + 57;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            sink.inject(view);
            throw null;
        }
        sink.inject(view);
        int i1 = flowMarker + 41;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 42 / 0;
        }
    }

    /**
     * Sends a base-class success callback through handleMessage, so the window-attached flag gets
     * added.
     */
    @Override
    public final void onCallbackSuccess(JSONObject data, Object sender, Object extra) {
        flowMarker = (flowCounter + 63) % 128;
        handleMessage(data, (WebView) sender, extra);
        flowCounter = (flowMarker + 115) % 128;
    }

    /**
     * Sends the response to dispatchMessage, which removes the excluded field before the base
     * class sees it.
     */
    @Override
    public final void onResponseReceived(JSONObject data, Object sender, Object extra) {
        int i = flowMarker + 7;
        flowCounter = i % 128;
        int i1 = i % 2;
        dispatchMessage(data, (WebView) sender, extra);
        if (i1 != 0) {
            throw null;
        }
    }

    /**
     * Only views this renderer attached are rechecked; other views and non-WebViews are ignored.
     * Any Throwable from the check goes to ErrorReporter instead of back into the view's layout
     * pass.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        flowCounter = (flowMarker + 3) % 128;
        try {
            if (view instanceof WebView) {
                WebView wView = (WebView) view;
                if (trackerMap.containsKey(wView)) {
                    int i = flowCounter + 109;
                    flowMarker = i % 128;
                    if (i % 2 == 0) {
                        checkLayout(wView);
                        throw null;
                    }
                    checkLayout(wView);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(decodeString(KeyEvent.keyCodeFromString("") + 16, true, ImageFormat.getBitsPerPixel(0) + 223,
                    "",
                    Color.blue(0) + 5).intern(),
                    decodeString(KeyEvent.normalizeMetaState(0) + 23, true, TextUtils.lastIndexOf("", '0') + 223,
                    "",
                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 14).intern(), e, false);
        }
    }

    /**
     * Ignores its argument and returns the URL last given to setLastUrl, or null if none was
     * given.
     */
    @Override
    public final String resolveValue(Object value) {
        int i = flowMarker = (flowCounter + 7) % 128;
        String url = this.lastUrl;
        flowCounter = (i + 17) % 128;
        return url;
    }

    /**
     * Returns the active tracker's WebView, or null before any attach or after release.
     */
    public final WebView getWebView() {
        int counter = flowCounter;
        int i = (counter + 33) % 128;
        flowMarker = i;
        WebBridge tracker = this.activeTracker;
        if (tracker != null) {
            i += 49;
            flowCounter = i % 128;
            if (i % 2 != 0) {
                tracker.getWebView();
                throw null;
            }
            return tracker.getWebView();
        }
        counter += 5;
        flowMarker = counter % 128;
        return null;
    }

    /**
     * Must run before an enabled layout check, because it builds the sink that dispatchView uses.
     * host and debug go only to JsInjector.
     */
    public final void init(String host, List allowedPrefixes, boolean enabled, boolean reportEnabled, boolean debug) {
        this.enabled = enabled;
        this.sink = new JsInjector(host, debug);
        this.reportEnabled = reportEnabled;
        this.allowedPrefixes = allowedPrefixes;
        int i = flowMarker + 125;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            int i1 = 94 / 0;
        }
    }

    /**
     * A null list is ignored; attachWebView then skips null and duplicate entries.
     */
    public final void attachAll(List webViews) {
        if (webViews == null) {
            return;
        }
        flowMarker = (flowCounter + 59) % 128;
        Iterator iterator = webViews.iterator();
        while (iterator.hasNext()) {
            flowCounter = (flowMarker + 33) % 128;
            attachWebView((WebView) iterator.next());
        }
    }

    /**
     * Removes the excluded field from data in place, so the caller's object changes too. It then
     * calls the base onResponseReceived directly so the override isn't re-entered.
     */
    public final void dispatchMessage(JSONObject data, WebView view, Object extra) {
        int i = flowMarker + 57;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            data.remove(BridgeConstants.EXCLUDED_FIELD);
            super.onResponseReceived(data, view, extra);
            throw null;
        }
        data.remove(BridgeConstants.EXCLUDED_FIELD);
        super.onResponseReceived(data, view, extra);
    }

    /**
     * Subclass hook giving the extra argument sent with each message for a view; BridgeCallback
     * and PageLoadTask call it.
     */
    public abstract Object buildMessageData(WebView view);
}
