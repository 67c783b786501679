/*
 * Static and instance operations that script code calls with a List of arguments, read by position
 * through ArgUtils.getArg. The static ones read listeners and clients already set on views and
 * WebViews, register or remove FrameTicker listeners, create, start and stop a WebBridge, and test
 * for proxies. Most create methods turn an ActionHandler2 plus a bound-argument list into a
 * listener whose callback calls the handler with buildArgs, putting the listener and its callback
 * values before the bound arguments. If reading the arguments fails, they log under the session
 * name and return null. The set methods install a listener through ListenerBinder, wrapping it to
 * repost its callbacks to TaskExecutor unless the flag argument is true.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class WebViewEventBinder extends ArgUtils {
    // Tables and offsets used to decode the obfuscated log messages.
    public static int tableOffset = -668718684;
    public static int lengthOffset = 25;
    public static int charOffset = -1850263926;
    public static short[] shortTable;
    // Counters driving the opaque branch checks.
    public static int branchState;
    public static int branchSeed = 1;
    public static byte[] byteTable = {};
    /**
     * Xored into every character by decodeXor. Only its low 16 bits matter, since each result is
     * cast to char.
     */
    public static long xorKey = -2729041013374521177L;

    // Returns a new list holding the given values followed by the entries of the given list.
    public static List concatArgs(List list, Object... args) {
        // The given values come first in their order, then the list's entries: for list [a, b] and
        // values x, y the result is [x, y, a, b]. A null list yields only the values. The result
        // is a new ArrayList, so adding to it leaves both inputs unchanged.
        List result = new ArrayList<>(Arrays.asList(args));
        if (list != null) {
            int state = branchSeed + 31;
            branchState = state % 128;
            if (state % 2 != 0) {
                result.addAll(list);
                int unused = 25 / 0;
            } else {
                result.addAll(list);
            }
        }
        branchState = (branchSeed + 9) % 128;
        return result;
    }

    // Decodes an obfuscated string with a position-dependent xor.
    private static String decodeXor(String encoded, int key) {
        // The output has the same length as the input. Each character is xored with key times its
        // position and with xorKey, so at position 0 only xorKey applies.
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        // XorDecoderState holds the key and the position as shared static fields, so the lock
        // keeps concurrent calls from mixing them.
        synchronized (XorDecoderState.lock) {
            XorDecoderState.key = key;
            char[] result = new char[chars.length];
            XorDecoderState.index = 0;
            while (true) {
                int position = XorDecoderState.index;
                if (position >= chars.length) {
                    return new String(result);
                }
                result[position] = (char) (int) (chars[position] ^ XorDecoderState.key * position ^ xorKey);
                XorDecoderState.index++;
            }
        }
    }

    /**
     * Used by the listeners built here so that the listener and its callback values sit before the
     * bound arguments, with the listener at index 0.
     */
    public static List buildArgs(List list, Object[] args) {
        branchSeed = (branchState + 85) % 128;
        List result = concatArgs(list, args);
        int state = branchState + 121;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return result;
    }

    public static boolean isFlagSet(List list, int index) {
        branchState = (branchSeed + 17) % 128;
        // The element is read only when the list is long enough, so a missing flag counts as
        // false. For a two-element list, index 2 returns false without calling getArg.
        if (list.size() > index && (Boolean) ArgUtils.getArg(list, index, Boolean.class)) {
            return true;
        }
        int state = branchState + 111;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return false;
    }

    /**
     * Returns the click listener that ListenerBinder reports as currently set on the view
     * argument.
     */
    public static View.OnClickListener getOnClickListener(List list) {
        int state = branchState + 117;
        branchSeed = state % 128;
        return ListenerBinder.getOnClickListener((View) ArgUtils.getArg(list, state % 2 == 0 ? 1 : 0, View.class));
    }

    public static Object addFrameListener(List list) {
        branchState = (branchSeed + 31) % 128;
        // Registers the listener argument with the FrameTicker singleton. removeFrameListener
        // undoes this, and both return null as their script result.
        Listener listener = (Listener) ArgUtils.getArg(list, 0, Listener.class);
        FrameTicker.getInstance().addListener(listener);
        int state = branchSeed + 71;
        branchState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return null;
    }

    // Decodes an obfuscated string by accumulating masked deltas from the tables.
    private static String decodeDelta(short delta, int firstChar, int length, int offset, byte mask) {
        // Builds a string one character at a time. The first character is firstChar plus
        // charOffset, and each later one adds a table entry to the previous character after that
        // entry is raised by delta, narrowed and xored with mask.
        String result;
        synchronized (DeltaDecoderState.lock) {
            StringBuilder builder = new StringBuilder();
            int lengthShift = lengthOffset;
            // count is the string length. A sum of -1 is a marker that makes the length come from
            // the table itself; with lengthOffset 25, a length argument of -26 gives -1.
            int count = length + lengthShift;
            int fromTable;
            if (count == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            // byteTable is used whenever it is non-null, and shortTable is read only when
            // byteTable is null.
            if (fromTable != 0) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    count = (byte) (bytes[tableOffset + offset] + lengthShift);
                } else {
                    count = (short) (shortTable[tableOffset + offset] + lengthShift);
                }
            }
            // A count of zero or less yields an empty string.
            if (count > 0) {
                // Reading starts at the last entry for this string and moves backward. fromTable
                // moves the start one entry further, so the stored length entry itself is never
                // read as a character.
                DeltaDecoderState.position = offset + count - 2 + tableOffset + fromTable;
                DeltaDecoderState.mask = mask;
                builder.append(DeltaDecoderState.current = (char) (firstChar + charOffset));
                DeltaDecoderState.previous = DeltaDecoderState.current;
                DeltaDecoderState.index = 1;
                while (DeltaDecoderState.index < count) {
                    byte[] bytes = byteTable;
                    if (bytes != null) {
                        // The table value plus delta is narrowed to the table's width before the
                        // xor, so any overflow wraps within a byte or a short.
                        byte value = bytes[DeltaDecoderState.position--];
                        DeltaDecoderState.current = (char) (DeltaDecoderState.previous + ((byte) (value + delta) ^ DeltaDecoderState.mask));
                    } else {
                        short value = shortTable[DeltaDecoderState.position--];
                        DeltaDecoderState.current = (char) (DeltaDecoderState.previous + ((short) (value + delta) ^ DeltaDecoderState.mask));
                    }
                    builder.append(DeltaDecoderState.current);
                    DeltaDecoderState.previous = DeltaDecoderState.current;
                    DeltaDecoderState.index++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Returns the WebViewClient that WebViewInspector finds on the WebView at index 0.
     */
    public static WebViewClient getWebViewClient(List list) {
        branchState = (branchSeed + 53) % 128;
        WebViewClient client = WebViewInspector.getWebViewClient((WebView) ArgUtils.getArg(list, 0, WebView.class));
        int state = branchState + 121;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return client;
    }

    /**
     * Performs the same lookup for the WebChromeClient of the WebView argument.
     */
    public static WebChromeClient getWebChromeClient(List list) {
        int state = branchState + 15;
        branchSeed = state % 128;
        return WebViewInspector.getWebChromeClient((WebView) ArgUtils.getArg(list, state % 2 == 0 ? 1 : 0, WebView.class));
    }

    /**
     * Calls get on the AppSupplier argument and returns its value, or returns null when the
     * argument is null.
     */
    public static Object getSupplierValue(List list) {
        int state = branchSeed + 95;
        branchState = state % 128;
        AppSupplier supplier;
        if (state % 2 != 0) {
            supplier = (AppSupplier) ArgUtils.getArg(list, 1, AppSupplier.class);
            if (supplier != null) {
                return supplier.get();
            }
        } else {
            supplier = (AppSupplier) ArgUtils.getArg(list, 0, AppSupplier.class);
            if (supplier != null) {
                return supplier.get();
            }
        }
        branchSeed = (branchState + 59) % 128;
        return null;
    }

    public static WebBridge createWebBridge(List list) {
        branchState = (branchSeed + 123) % 128;
        // Creates a bridge for the WebView at index 0. The decoded name is interned, so repeated
        // calls pass the same String instance.
        WebBridge bridge = WebBridge.create((WebView) ArgUtils.getArg(list, 0, WebView.class),
                decodeXor("",
                38501 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern());
        int state = branchSeed + 51;
        branchState = state % 128;
        if (state % 2 != 0) {
            int unused = 39 / 0;
        }
        return bridge;
    }

    /**
     * Starts the WebBridge at index 0. stopWebBridge stops it, and both return null.
     */
    public static Object startWebBridge(List list) {
        branchSeed = (branchState + 3) % 128;
        ((WebBridge) ArgUtils.getArg(list, 0, WebBridge.class)).start();
        branchSeed = (branchState + 15) % 128;
        return null;
    }

    public static Object stopWebBridge(List list) {
        int state = branchSeed + 71;
        branchState = state % 128;
        int unused = state % 2;
        ((WebBridge) ArgUtils.getArg(list, 0, WebBridge.class)).stop();
        return null;
    }

    /**
     * Reports whether ProxyUtils treats the object argument as a proxy.
     */
    public static boolean isProxy(List list) {
        int state = branchState + 29;
        branchSeed = state % 128;
        boolean proxy = ProxyUtils.isProxy(ArgUtils.getArg(list, state % 2 == 0 ? 1 : 0, Object.class));
        int next = branchState + 95;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return proxy;
    }

    /**
     * Returns the touch listener that ListenerBinder reports for the View at index 0.
     */
    public static View.OnTouchListener getOnTouchListener(List list) {
        branchState = (branchSeed + 93) % 128;
        View.OnTouchListener listener = ListenerBinder.getOnTouchListener((View) ArgUtils.getArg(list, 0, View.class));
        int state = branchState + 45;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return listener;
    }

    public static Object removeFrameListener(List list) {
        int state = branchSeed + 1;
        branchState = state % 128;
        int unused = state % 2;
        Listener listener = (Listener) ArgUtils.getArg(list, 0, Listener.class);
        FrameTicker.getInstance().removeListener(listener);
        return null;
    }

    /**
     * Reads the handler at index 0 and the bound arguments at index 1. The resulting listener
     * calls the handler inline and returns its result converted with toBoolean, so the script's
     * answer becomes the listener's return value.
     */
    public final Object createErrorListener(Session session, List list, ExecutionContext context) {
        ErrorEvent.ErrorListener listener;
        try {
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            listener = new ErrorEvent.ErrorListener() {
                @Override
                public final boolean onError(ErrorEvent event, MediaPlayer player, int what, int extra) {
                    return handler.call(context, session, WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, event, player, what, extra})).toBoolean();
                }
            };
        } catch (Exception e) {
            // Any exception while reading the arguments is logged under the session name with a
            // decoded message, and null is returned, so no listener is produced.
            LogHelper.logError(session.getName(),
                    decodeDelta((short) (30 - View.MeasureSpec.getMode(0)), View.combineMeasuredStates(0, 0) + 1850263995,
                    -26 - (android.os.Process.myPid() >> 22), (ViewConfiguration.getEdgeSlop() >> 16) + 668718752,
                    (byte) (-1 - TextUtils.lastIndexOf("", '0', 0))).intern(), e);
            return null;
        }
        branchSeed = (branchState + 123) % 128;
        return listener;
    }

    public final Object setTouchCallback(List list) {
        View view = (View) ArgUtils.getArg(list, 0, View.class);
        TouchListenerWrapper.TouchCallback callback = (TouchListenerWrapper.TouchCallback) ArgUtils.getArg(list, 1, TouchListenerWrapper.TouchCallback.class);
        // A true flag at index 2 installs the callback as given, so it runs inline and its result
        // is returned. Otherwise TouchCallbackWrapper reposts each touch and reports false
        // straight away.
        if (isFlagSet(list, 2)) {
            branchSeed = (branchState + 87) % 128;
            ListenerBinder.setTouchCallback(view, callback);
        } else {
            ListenerBinder.setTouchCallback(view, new TouchCallbackWrapper(callback));
        }
        int state = branchState + 63;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            int unused = 62 / 0;
        }
        return null;
    }

    public final Object createPreparedCallback(Session session, List list, ExecutionContext context) {
        PreparedListenerWrapper.PreparedCallback callback;
        try {
            // The callback passes itself, the wrapper and the player ahead of the bound arguments,
            // and runs the handler on the thread that reports the prepare.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            callback = new PreparedListenerWrapper.PreparedCallback() {
                @Override
                public final void onPrepared(PreparedListenerWrapper wrapper, MediaPlayer player) {
                    handler.call(context, session, WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, wrapper, player}));
                }
            };
        } catch (Exception e) {
            // If reading the arguments fails, a decoded message is logged under the session name
            // and null is returned.
            LogHelper.logError(session.getName(),
                    decodeXor("",
                    41668 - TextUtils.indexOf("", '0', 0, 0)).intern(), e);
            return null;
        }
        int state = branchSeed + 87;
        branchState = state % 128;
        if (state % 2 != 0) {
            int unused = 11 / 0;
        }
        return callback;
    }

    public final Object setClickHandler(List list) {
        branchSeed = (branchState + 15) % 128;
        View view = (View) ArgUtils.getArg(list, 0, View.class);
        ClickListenerWrapper.ClickHandler handler = (ClickListenerWrapper.ClickHandler) ArgUtils.getArg(list, 1, ClickListenerWrapper.ClickHandler.class);
        // With a true flag at index 2 the handler is installed directly. Otherwise
        // ViewCallbackWrapper defers each click to TaskExecutor.
        if (isFlagSet(list, 2)) {
            int state = branchSeed + 115;
            branchState = state % 128;
            if (state % 2 != 0) {
                ListenerBinder.setClickHandler(view, handler);
                throw null;
            }
            ListenerBinder.setClickHandler(view, handler);
        } else {
            ListenerBinder.setClickHandler(view, new ViewCallbackWrapper(handler));
            branchState = (branchSeed + 57) % 128;
        }
        return null;
    }

    public final Object createTouchCallback(Session session, List list, ExecutionContext context) {
        TouchListenerWrapper.TouchCallback callback;
        try {
            // Reads the handler at index 0 and the bound arguments at index 1. The callback
            // returns the handler's result through toBoolean, so the script decides its return
            // value.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            callback = new TouchListenerWrapper.TouchCallback() {
                @Override
                public final boolean onTouch(TouchListenerWrapper wrapper, View view, MotionEvent event) {
                    return handler.call(context, session, WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, wrapper, view, event})).toBoolean();
                }
            };
        } catch (Exception e) {
            // On the failure path, decodeDelta builds the logged message from the values below,
            // and the method then returns null.
            String name = session.getName();
            short delta = (short) (90 - TextUtils.getTrimmedLength(""));
            int firstChar = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1850263995;
            int length = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 26;
            long uptimeMillis = SystemClock.uptimeMillis();
            LogHelper.logError(name, decodeDelta(delta, firstChar, length, 668718719 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                    (byte) View.combineMeasuredStates(0, 0)).intern(), e);
            return null;
        }
        branchState = (branchSeed + 11) % 128;
        return callback;
    }

    public final Listener createListenerTask(Session session, List list, ExecutionContext context) {
        ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
        // A fresh list is used because ListenerTask inserts itself at index 0 for each event and
        // removes itself afterwards, which would otherwise alter the caller's list.
        List boundArgs = new ArrayList<>();
        if (list.size() > 1) {
            int state = branchSeed + 89;
            branchState = state % 128;
            boundArgs.addAll((Collection) (state % 2 != 0 ? ArgUtils.getArg(list, 0, List.class) : ArgUtils.getArg(list, 1, List.class)));
            branchSeed = (branchState + 73) % 128;
        }
        // Returns null when no handler was read, so the caller gets no listener rather than one
        // whose every event would call a null handler.
        if (handler != null) {
            return new ListenerTask(boundArgs, handler, context, session);
        }
        return null;
    }

    public final Object createProxy(Session session, List list) {
        // The flag defaults to false and the name to the class's simple name, so [Runnable.class,
        // target] gives the name Runnable and flag false. A third and a fourth argument override
        // these defaults.
        boolean flag = false;
        Class type = (Class) ArgUtils.getArg(list, 0, Class.class);
        Object target = ArgUtils.getArg(list, 1, Object.class);
        if (list.size() > 2) {
            branchState = (branchSeed + 81) % 128;
            flag = (Boolean) ArgUtils.getArg(list, 2, Boolean.class);
        }
        String name = list.size() > 3 ? (String) ArgUtils.getArg(list, 3, String.class) : type.getSimpleName();
        // ReflectiveProxyCallback receives this binder, the name, the flag and the session, and
        // ProxyUtils builds a proxy of type around target with it.
        Object proxy = ProxyUtils.createProxy(type, target, new ReflectiveProxyCallback(this, name, flag, session));
        branchState = (branchSeed + 89) % 128;
        return proxy;
    }

    public final Object createAttachListener(Session session, List list, ExecutionContext context) {
        AttachStateListener listener;
        try {
            // The attach handler is at index 0, the detach handler at index 1, the bound arguments
            // at index 2 and the synchronous flag at index 3. A missing flag means the callbacks
            // are posted to TaskExecutor.
            ActionHandler2 attachHandler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            ActionHandler2 detachHandler = (ActionHandler2) ArgUtils.getArg(list, 1, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 2);
            boolean synchronous = isFlagSet(list, 3);
            listener = new AttachStateListener(this, attachHandler, detachHandler, boundArgs, synchronous, context, session);
        } catch (Exception e) {
            // A failure reading any of these arguments is logged and yields null.
            LogHelper.logError(session.getName(),
                    decodeXor("",
                    KeyEvent.keyCodeFromString("") + 42451).intern(), e);
            return null;
        }
        branchState = (branchSeed + 89) % 128;
        return listener;
    }

    public final Object createSeekHandler(Session session, List list, ExecutionContext context) {
        SeekCompleteWrapper.SeekHandler seekHandler;
        try {
            // The seek handler passes itself, the wrapper and the player ahead of the bound
            // arguments, and calls the handler inline.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            seekHandler = new SeekCompleteWrapper.SeekHandler() {
                @Override
                public final void onSeekComplete(SeekCompleteWrapper wrapper, MediaPlayer player) {
                    handler.call(context, session, WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, wrapper, player}));
                }
            };
        } catch (Exception e) {
            String name = session.getName();
            short delta = (short) (View.MeasureSpec.makeMeasureSpec(0, 0) - 102);
            int firstChar = 1850263995 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            int length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 26;
            float scrollFriction = ViewConfiguration.getScrollFriction();
            LogHelper.logError(name, decodeDelta(delta, firstChar, length, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 668718791,
                    (byte) (-1 - TextUtils.indexOf("", '0', 0))).intern(), e);
            return null;
        }
        branchSeed = (branchState + 103) % 128;
        return seekHandler;
    }

    public final Object setSeekHandler(List list) {
        branchState = (branchSeed + 57) % 128;
        MediaPlayer player = (MediaPlayer) ArgUtils.getArg(list, 0, MediaPlayer.class);
        SeekCompleteWrapper.SeekHandler handler = (SeekCompleteWrapper.SeekHandler) ArgUtils.getArg(list, 1, SeekCompleteWrapper.SeekHandler.class);
        // With a true flag at index 2 the handler is installed directly. Otherwise
        // PreparedCallbackWrapper reposts each seek completion to TaskExecutor.
        if (isFlagSet(list, 2)) {
            branchState = (branchSeed + 35) % 128;
            ListenerBinder.setSeekHandler(player, handler);
        } else {
            ListenerBinder.setSeekHandler(player, new PreparedCallbackWrapper(handler));
        }
        return null;
    }

    public final Object createInfoListener(Session session, List list, ExecutionContext context) {
        InfoEvent.InfoListener listener;
        try {
            // Same shape as the seek handler: the listener passes itself, the event and the player
            // ahead of the bound arguments.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            listener = new InfoEvent.InfoListener() {
                @Override
                public final void onInfo(InfoEvent event, MediaPlayer player) {
                    handler.call(context, session, WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, event, player}));
                }
            };
        } catch (Exception e) {
            LogHelper.logError(session.getName(),
                    decodeXor("",
                    62080 - TextUtils.indexOf("", '0', 0)).intern(), e);
            return null;
        }
        int state = branchSeed + 125;
        branchState = state % 128;
        if (state % 2 != 0) {
            int unused = 86 / 0;
        }
        return listener;
    }

    public final Object setInfoListener(List list) {
        int state = branchSeed + 67;
        branchState = state % 128;
        MediaPlayer player;
        InfoEvent.InfoListener listener;
        if (state % 2 != 0) {
            player = (MediaPlayer) ArgUtils.getArg(list, 0, MediaPlayer.class);
            listener = (InfoEvent.InfoListener) ArgUtils.getArg(list, 0, InfoEvent.InfoListener.class);
            if (isFlagSet(list, 4)) {
                branchState = (branchSeed + 69) % 128;
                ListenerBinder.setInfoListener(player, listener);
                branchSeed = (branchState + 39) % 128;
                return null;
            }
        } else {
            player = (MediaPlayer) ArgUtils.getArg(list, 0, MediaPlayer.class);
            listener = (InfoEvent.InfoListener) ArgUtils.getArg(list, 1, InfoEvent.InfoListener.class);
            if (isFlagSet(list, 2)) {
                branchState = (branchSeed + 69) % 128;
                ListenerBinder.setInfoListener(player, listener);
                branchSeed = (branchState + 39) % 128;
                return null;
            }
        }
        // Without a true flag the listener is wrapped in InfoCallbackWrapper, so each info event
        // reaches it later through TaskExecutor.
        ListenerBinder.setInfoListener(player, new InfoCallbackWrapper(listener));
        return null;
    }

    public final Object createReceiver(Session session, List list, ExecutionContext context) {
        EventReceiver receiver;
        try {
            // The handler is at index 0, the bound arguments at index 1 and the synchronous flag
            // at index 2. The flag decides whether onReceive calls the handler inline or posts a
            // ReceiveTask.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            boolean synchronous = isFlagSet(list, 2);
            receiver = new EventReceiver(this, synchronous, handler, context, session, boundArgs);
        } catch (Exception e) {
            LogHelper.logError(session.getName(),
                    decodeDelta((short) (-112 - TextUtils.indexOf("", "", 0, 0)),
                    (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1850263995, Color.blue(0) - 26,
                    668718877 - TextUtils.getCapsMode("", 0, 0), (byte) Color.argb(0, 0, 0, 0)).intern(), e);
            return null;
        }
        int state = branchState + 13;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return receiver;
    }

    public final Object setPreparedCallback(List list) {
        int state = branchSeed + 43;
        branchState = state % 128;
        MediaPlayer player;
        PreparedListenerWrapper.PreparedCallback callback;
        if (state % 2 != 0) {
            player = (MediaPlayer) ArgUtils.getArg(list, 1, MediaPlayer.class);
            callback = (PreparedListenerWrapper.PreparedCallback) ArgUtils.getArg(list, 0, PreparedListenerWrapper.PreparedCallback.class);
            if (isFlagSet(list, 5)) {
                ListenerBinder.setPreparedCallback(player, callback);
                branchSeed = (branchState + 53) % 128;
                return null;
            }
        } else {
            player = (MediaPlayer) ArgUtils.getArg(list, 0, MediaPlayer.class);
            callback = (PreparedListenerWrapper.PreparedCallback) ArgUtils.getArg(list, 1, PreparedListenerWrapper.PreparedCallback.class);
            if (isFlagSet(list, 2)) {
                ListenerBinder.setPreparedCallback(player, callback);
                branchSeed = (branchState + 53) % 128;
                return null;
            }
        }
        // Without a true flag the callback is wrapped in CompletionCallbackWrapper, so each
        // prepare reaches it later through TaskExecutor.
        ListenerBinder.setPreparedCallback(player, new CompletionCallbackWrapper(callback));
        branchSeed = (branchState + 53) % 128;
        return null;
    }

    public final Object createLayoutListener(Session session, List list, ExecutionContext context) {
        LayoutChangeListener listener;
        try {
            // The handler is at index 0, the bound arguments at index 1 and the synchronous flag
            // at index 2, the same layout as createReceiver.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            boolean synchronous = isFlagSet(list, 2);
            listener = new LayoutChangeListener(this, boundArgs, synchronous, handler, context, session);
        } catch (Exception e) {
            String name = session.getName();
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            short delta = (short) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) - 96);
            int firstChar = TextUtils.getCapsMode("", 0, 0) + 1850263995;
            float pointLength = PointF.length(0.0F, 0.0F);
            LogHelper.logError(name, decodeDelta(delta, firstChar, -26 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                    (android.os.Process.myTid() >> 22) + 668718840,
                    (byte) (ViewConfiguration.getFadingEdgeLength() >> 16)).intern(), e);
            return null;
        }
        int state = branchState + 111;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            int unused = 17 / 0;
        }
        return listener;
    }

    public final Object setErrorListener(List list) {
        int state = branchState + 43;
        branchSeed = state % 128;
        MediaPlayer player;
        ErrorEvent.ErrorListener listener;
        if (state % 2 == 0) {
            player = (MediaPlayer) ArgUtils.getArg(list, 0, MediaPlayer.class);
            listener = (ErrorEvent.ErrorListener) ArgUtils.getArg(list, 1, ErrorEvent.ErrorListener.class);
            if (isFlagSet(list, 5)) {
                ListenerBinder.setErrorListener(player, listener);
                branchSeed = (branchState + 9) % 128;
                return null;
            }
        } else {
            player = (MediaPlayer) ArgUtils.getArg(list, 0, MediaPlayer.class);
            listener = (ErrorEvent.ErrorListener) ArgUtils.getArg(list, 1, ErrorEvent.ErrorListener.class);
            if (isFlagSet(list, 2)) {
                ListenerBinder.setErrorListener(player, listener);
                branchSeed = (branchState + 9) % 128;
                return null;
            }
        }
        // Without a true flag the listener is wrapped in ErrorCallbackWrapper, which defers
        // delivery and returns false at once, so the wrapped listener's result is not returned to
        // the caller.
        ListenerBinder.setErrorListener(player, new ErrorCallbackWrapper(listener));
        branchSeed = (branchState + 9) % 128;
        return null;
    }

    public final Object createClickHandler(Session session, List list, ExecutionContext context) {
        ClickListenerWrapper.ClickHandler clickHandler;
        try {
            // The click handler passes itself, the wrapper and the view ahead of the bound
            // arguments, and calls the handler on the thread that delivers the click. Failures
            // while reading the arguments are logged and give null.
            ActionHandler2 handler = (ActionHandler2) ArgUtils.getArg(list, 0, ActionHandler2.class);
            List boundArgs = ArgUtils.getList(list, 1);
            clickHandler = new ClickListenerWrapper.ClickHandler() {
                @Override
                public final void onClick(ClickListenerWrapper wrapper, View view) {
                    handler.call(context, session, WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, wrapper, view}));
                }
            };
        } catch (Exception e) {
            LogHelper.logError(session.getName(),
                    decodeDelta((short) (48 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                    1850263995 - TextUtils.indexOf("", ""), -26 - View.resolveSizeAndState(0, 0, 0),
                    TextUtils.getCapsMode("", 0, 0) + 668718684, (byte) (-1 - TextUtils.lastIndexOf("", '0'))).intern(),
                    e);
            return null;
        }
        branchSeed = (branchState + 13) % 128;
        return clickHandler;
    }
}
