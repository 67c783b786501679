/*
 * Receives WebBridge events for one AdRenderer and turns them into calls on that renderer.
 * onBridgeCall splits an "action?body" payload, compares the action with strings built by
 * decodeXor and decodeTable, and routes the parsed body to the refresh, message, failure, request
 * or issue-report path. A loaded URL goes to a UrlFilterTask, which may call forwardLoad; that
 * leads to schedulePageLoad, which queues a PageLoadTask as a background task. Both decoders keep
 * their scratch values in static state guarded by a lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import org.json.JSONObject;

public final class BridgeCallback implements WebViewListener {
    /**
     * These constants feed decodeXor (xorKey) and decodeTable (the rest); changing any of them
     * changes every string they build.
     */
    public static long xorKey = -3430038402762217348L;
    public static int tableOffset = -1935763430;
    public static int lengthOffset = 59;
    public static int charBase = -994685928;
    public static short[] shortTable;
    // Counters updated along the control flow; their parity drives some branches.
    public static int flowCounter;
    public static int flowMarker = 1;
    /**
     * decodeTable reads this table, and reads shortTable instead when it is null.
     */
    public static byte[] byteTable = {};
    /**
     * Every event is forwarded to this renderer; PageLoadTask and UrlFilterTask also reach it
     * through this field.
     */
    public final AdRenderer renderer;

    public BridgeCallback(AdRenderer adRenderer) {
        renderer = adRenderer;
    }

    // XORs each character with the key and its index.
    public static String decodeXor(String source, int key) {
        char[] chars = source != null ? source.toCharArray() : null;
        // The XorCipherState fields are shared scratch space, hence the lock.
        synchronized (XorCipherState.lock) {
            XorCipherState.key = key;
            char[] result = new char[chars.length];
            XorCipherState.index = 0;
            while (true) {
                int index = XorCipherState.index;
                if (index >= chars.length) {
                    return new String(result);
                }
                // key times index is computed first, and the long xorKey widens the expression.
                // The casts keep only the low 16 bits, so at index 0 the char is XORed with xorKey
                // alone.
                result[index] = (char) (int) (chars[index] ^ XorCipherState.key * index ^ xorKey);
                XorCipherState.index++;
            }
        }
    }

    // Rebuilds a string from the byte or short table, walking it backwards.
    public static String decodeTable(short shift, int first, int lengthBase, int start, byte mask) {
        String decoded;
        synchronized (TableCipherState.lock) {
            StringBuilder builder = new StringBuilder();
            int offset = lengthOffset;
            // length is lengthBase plus lengthOffset, so a lengthBase of -57 gives 2. The value -1
            // reads the length from the table entry at start instead, and sets fromTable to 1,
            // which moves the start position up by one.
            int length = lengthBase + offset;
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] table = byteTable;
                if (table != null) {
                    length = (byte) (table[tableOffset + start] + offset);
                } else {
                    length = (short) (shortTable[tableOffset + start] + offset);
                }
            }
            // A length of zero or less yields an empty string.
            if (length > 0) {
                TableCipherState.position = start + length - 2 + tableOffset + fromTable;
                TableCipherState.mask = mask;
                // The first char is first plus charBase. Each later char adds (entry + shift) XOR
                // mask to the previous one, so the table holds differences: a previous 'a' and a
                // difference of 1 give 'b'.
                builder.append(TableCipherState.current = (char) (first + charBase));
                TableCipherState.previous = TableCipherState.current;
                TableCipherState.index = 1;
                while (TableCipherState.index < length) {
                    byte[] table = byteTable;
                    if (table != null) {
                        byte value = table[TableCipherState.position--];
                        TableCipherState.current = (char) (TableCipherState.previous + ((byte) (value + shift) ^ TableCipherState.mask));
                    } else {
                        short value = shortTable[TableCipherState.position--];
                        TableCipherState.current = (char) (TableCipherState.previous + ((short) (value + shift) ^ TableCipherState.mask));
                    }
                    builder.append(TableCipherState.current);
                    TableCipherState.previous = TableCipherState.current;
                    TableCipherState.index++;
                }
            }
            decoded = builder.toString();
        }
        return decoded;
    }

    /**
     * Static entry for UrlFilterTask; it delegates to schedulePageLoad.
     */
    public static void forwardLoad(BridgeCallback callback, WebView webView, String url, boolean force) {
        int i = flowMarker + 79;
        flowCounter = i % 128;
        int i1 = i % 2;
        callback.schedulePageLoad(webView, url, force);
        if (i1 != 0) {
            int i2 = 94 / 0;
        }
    }

    /**
     * Wraps the text as {payload: {message, type}} with the event type and hands it to the
     * renderer with this callback and the view's message data. Any exception is reported and the
     * method returns.
     */
    @Override
    public final void onEvent(WebView webView, String text) {
        JSONObject envelope;
        try {
            JSONObject payload = new JSONObject();
            payload.put(BridgeConstants.MESSAGE, text);
            payload.put(BridgeConstants.TYPE, BridgeConstants.TYPE_EVENT);
            envelope = new JSONObject();
            envelope.put(BridgeConstants.PAYLOAD, payload);
            AdRenderer adRenderer = renderer;
            adRenderer.onResultDelivered(envelope, webView, this, adRenderer.buildMessageData(webView));
        } catch (Exception exception) {
            ErrorReporter.reportError(decodeXor("",
                    24907 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern(),
                    decodeXor("",
                    39877 - Color.argb(0, 0, 0, 0)).intern(), exception, false);
            return;
        }
        flowCounter = (flowMarker + 21) % 128;
    }

    /**
     * Asks the renderer to recheck and re-inject the view.
     */
    @Override
    public final void onRefresh(WebView webView) {
        flowCounter = (flowMarker + 125) % 128;
        AdRenderer.refreshView(renderer, webView);
        int i = flowMarker + 87;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onUrlLoaded(WebView webView, String url, boolean skipFilter) {
        // Filtering runs as a TaskExecutor task; the load reaches schedulePageLoad only if
        // UrlFilterTask lets it through.
        TaskExecutor.runTask(new UrlFilterTask(this, webView, url, skipFilter));
        flowMarker = (flowCounter + 123) % 128;
    }

    // The payload has the form "<action>?<encoded json>".
    @Override
    public final void onBridgeCall(WebView webView, String source, String payload) {
        flowMarker = (flowCounter + 81) % 128;
        // indexOf(63) finds the first '?', so the body may hold more '?' chars; a payload with no
        // '?' makes substring(0, -1) throw. For example, "x?%7B%7D" gives action "x" and body
        // "%7B%7D", which parseJson turns into {}.
        String action = payload.substring(0, payload.indexOf(63));
        String body = payload.substring(payload.indexOf(63) + 1);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // Actions are tested in a fixed order and the first match wins; an action that matches
        // none is ignored. A match here only rechecks the view and ignores the body.
        if (action.equals(decodeXor("",
                31358 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern())) {
            AdRenderer.refreshView(renderer, webView);
            return;
        }
        short shift = (short) (-1 - TextUtils.indexOf("", '0', 0));
        int first = 994686043 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // A match here goes through handleMessage, so the window-attached flag is added.
        if (action.equals(decodeTable(shift, first, -59 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                1935763430 - View.MeasureSpec.makeMeasureSpec(0, 0), (byte) (35 - TextUtils.lastIndexOf("", '0')))
                .intern())) {
            JSONObject dataParsed = AdRenderer.parseJson(body);
            AdRenderer adRenderer = renderer;
            adRenderer.handleMessage(dataParsed, webView, adRenderer.buildMessageData(webView));
            return;
        }
        // A match here also passes the renderer's session info, which is null when no view is
        // attached.
        if (action.equals(decodeXor("", android.os.Process.getGidForName("") + 51692).intern())) {
            JSONObject jsonParsed = AdRenderer.parseJson(body);
            AdRenderer adRenderer = renderer;
            adRenderer.onCallbackFailure(jsonParsed, webView, AdRenderer.getSession(adRenderer), renderer.buildMessageData(webView));
            int i1 = flowMarker + 45;
            flowCounter = i1 % 128;
            if (i1 % 2 != 0) {
                int i2 = 17 / 0;
            }
        } else {
            // A match here removes the excluded field before onRequestSent.
            if (action.equals(decodeXor("", 54880 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                JSONObject json = AdRenderer.parseJson(body);
                json.remove(BridgeConstants.EXCLUDED_FIELD);
                AdRenderer adRenderer = renderer;
                adRenderer.onRequestSent(json, webView, adRenderer.buildMessageData(webView));
                return;
            }
            // A match here reads four string fields with optString, so missing fields become empty
            // strings instead of failing the report.
            if (action.equals(decodeTable((short) TextUtils.getOffsetAfter("", 0), 994686042 - MotionEvent.axisFromString(""),
                    -60 - (ViewConfiguration.getWindowTouchSlop() >> 8), 1935763436 - View.resolveSize(0, 0),
                    (byte) (48 - TextUtils.indexOf("", "", 0, 0))).intern())) {
                JSONObject parsedJson = AdRenderer.parseJson(body);
                short titleShift = (short) (-1 - TextUtils.lastIndexOf("", '0', 0));
                float length = PointF.length(0.0F, 0.0F);
                String title = parsedJson.optString(decodeTable(titleShift, 994686044 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                        View.combineMeasuredStates(0, 0) - 60, 1935763442 - (ViewConfiguration.getTouchSlop() >> 8),
                        (byte) (105 - TextUtils.indexOf("", '0'))).intern());
                float complexToFloat = TypedValue.complexToFloat(0);
                short descriptionShift = (short) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                int descriptionFirst = View.MeasureSpec.getSize(0) + 994686029;
                int descriptionLength = AndroidCharacter.getMirror('0') - 108;
                int descriptionStart = TextUtils.getTrimmedLength("") + 1935763445;
                long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                String description = parsedJson.optString(decodeTable(descriptionShift, descriptionFirst, descriptionLength, descriptionStart,
                        (byte) ((threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1) - 11))
                        .intern());
                float scrollFriction = ViewConfiguration.getScrollFriction();
                String error = parsedJson.optString(decodeXor("",
                        36588 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern());
                short lastShift = (short) View.getDefaultSize(0, 0);
                int lastFirst = 994686029 - (ViewConfiguration.getTouchSlop() >> 8);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                ErrorReporter.reportIssue(title, description, error,
                        parsedJson.optString(decodeTable(lastShift, lastFirst, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 61,
                        Color.blue(0) + 1935763450, (byte) (View.getDefaultSize(0, 0) - 71)).intern()));
            }
        }
    }

    /**
     * Queues the load with TaskExecutor.runBackgroundTask as a PageLoadTask.
     */
    public final void schedulePageLoad(WebView webView, String url, boolean force) {
        TaskExecutor.runBackgroundTask(new PageLoadTask(this, webView, url, force));
        int i = flowMarker + 49;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }
}
