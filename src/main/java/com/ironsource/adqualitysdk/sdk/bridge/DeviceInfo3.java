/*
 * Collects device readings into org.json objects, keeping two shared objects in static fields. One
 * is a lazily built defaults object holding screen width and height, which putScreenSize refreshes
 * from window bounds or display metrics. The other is currentInfo, which putBatteryInfo replaces
 * and mergeInfo copies into caller objects. Other helpers write network, Wi-Fi, memory and traffic
 * readings straight into a caller-supplied JSONObject and log any Throwable rather than rethrowing
 * it. Every JSON key and system service name comes from decodeString or decodeStringWithKey, which
 * rebuild text from static tables under their own locks. Two static counters, stateIndex and
 * tempState, are advanced modulo 128 throughout, and their parity selects branches in many
 * methods.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceInfo3 {
    /**
     * Shared counter advanced together with tempState; each update takes a sum of non-negative
     * values modulo 128, so it stays within 0..127.
     */
    public static int stateIndex = 1;

    static {
        // Runs first because both decode helpers read keyChars, keyLong and the seed fields, and
        // every key this class uses passes through them.
        initKeys();
        // Starts empty so that getDefaults builds the object on its first call.
        defaults = null;
        int i = stateIndex + 13;
        tempState = i % 128;
        if (i % 2 != 0) {
            int i2 = 30 / 0;
        }
    }

    /**
     * Synchronized on the class, the same monitor as setCurrentInfo, so a reader gets the latest
     * reference. It returns the field itself, which is null until setCurrentInfo has run.
     */
    public static synchronized JSONObject getCurrentInfo() {
        JSONObject jSONObject;
        int i = tempState = (stateIndex + 81) % 128;
        jSONObject = currentInfo;
        stateIndex = (i + 35) % 128;
        return jSONObject;
    }

    /**
     * Passes the shared object through JsonUtils.copyJson instead of handing it out directly;
     * mergeInfo reads currentInfo only through this method.
     */
    public static JSONObject getCurrentInfoCopy() {
        tempState = (stateIndex + 63) % 128;
        JSONObject copyJson = JsonUtils.copyJson(getCurrentInfo());
        stateIndex = (tempState + 29) % 128;
        return copyJson;
    }

    /**
     * Creates the object once under the class lock and seeds both screen-size entries with -1, so
     * reads made before any measurement find -1 rather than a missing key. Later calls return the
     * same instance, which putScreenSize then writes into.
     */
    public static synchronized JSONObject getDefaults() {
        tempState = (stateIndex + 119) % 128;
        if (defaults == null) {
            JSONObject jSONObject = defaults = new JSONObject();
            try {
                jSONObject.put(decodeString((char) (android.os.Process.myTid() >> 22), TextUtils.lastIndexOf("", '0') + 1,
                        View.resolveSize(0, 0) + 1).intern(), -1);
                defaults.put(decodeStringWithKey((char) (26487 - (ViewConfiguration.getFadingEdgeLength() >> 16)), "",
                        "", "", View.resolveSize(0, 0) + 1432285771).intern(), -1);
            } catch (JSONException e) {
            }
        }
        // Returns the shared instance and not a copy; callers that only read go through
        // getDefaultsWrapped.
        JSONObject jSONObject2 = defaults;
        int i2 = stateIndex + 27;
        tempState = i2 % 128;
        if (i2 % 2 == 0) {
            return jSONObject2;
        }
        throw null;
    }

    /**
     * Reads one int from a copy of defaults; JSONObject.optInt yields 0 when the key is absent or
     * not numeric.
     */
    public static int getDefaultInt() {
        stateIndex = (tempState + 13) % 128;
        int optInt = getDefaultsWrapped()
                .optInt(decodeString((char) Drawable.resolveOpacity(0, 0), ViewConfiguration.getWindowTouchSlop() >> 8,
                        Color.rgb(0, 0, 0) + 16777217).intern());
        int i2 = tempState + 83;
        stateIndex = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 73 / 0;
        }
        return optInt;
    }

    /**
     * Finds the screen size by first asking the WindowManager for the current window bounds, then
     * falling back to the resource DisplayMetrics if that path records nothing. A null context
     * skips both. Any Throwable is logged, and the method returns.
     */
    public static synchronized void updateDisplayMetrics(Context ctx) {
        if (ctx != null) {
            try {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                float length = PointF.length(0.0F, 0.0F);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                // Each (x < 0 ? -1 : x == 0 ? 0 : 1) term is a signum of a platform value; for
                // example, a timeout of 500 gives 1, so the service-name length here is 6.
                WindowManager windowManager = (WindowManager) ctx.getSystemService(decodeString((char) (8355
                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                        (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1,
                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 5).intern());
                if (windowManager != null) {
                    int i = stateIndex + 117;
                    tempState = i % 128;
                    // WindowManager.getCurrentWindowMetrics exists only from API level 30, so the
                    // call is gated on the SDK version.
                    if (i % 2 != 0 ? Build.VERSION.SDK_INT >= 69 : Build.VERSION.SDK_INT >= 30) {
                        try {
                            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                            if (bounds != null) {
                                // Arguments go height first and width second, matching
                                // putScreenSize(height, width).
                                putScreenSize(bounds.height(), bounds.width());
                                // Returning here skips the resource fallback. If the bounds call
                                // throws instead, the catch below only logs, and control falls
                                // through to the DisplayMetrics path.
                                return;
                            }
                        } catch (Throwable th) {
                            Logger2.logThrowable(decodeStringWithKey((char) (KeyEvent.getMaxKeyCode() >> 16), "", "", "",
                                    Color.argb(0, 0, 0, 0) + 47758853).intern(),
                                    decodeStringWithKey((char) View.resolveSize(0, 0), "", "", "", Color.blue(0)).intern(), th);
                        }
                    }
                }
                // Fall back to the resource display metrics
                Resources resources = ctx.getResources();
                if (resources != null) {
                    // onDisplayMetrics ignores a null DisplayMetrics, so a Resources object
                    // without metrics leaves the stored size unchanged.
                    onDisplayMetrics(resources.getDisplayMetrics());
                    stateIndex = (tempState + 17) % 128;
                }
            } catch (Throwable th) {
                // Outer handler for failures anywhere above, including getSystemService; it logs
                // the throwable under a decoded tag and message and records nothing.
                String tag = decodeStringWithKey((char) View.combineMeasuredStates(0, 0), "", "", "",
                        android.os.Process.getGidForName("") + 47758854).intern();
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Logger2.logThrowable(tag, decodeStringWithKey((char) (50133 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                        "", "", "", ViewConfiguration.getLongPressTimeout() >> 16).intern(), th);
                return;
            }
        }
        stateIndex = (tempState + 69) % 128;
    }

    /**
     * Forwards heightPixels and widthPixels to putScreenSize; a null argument writes nothing.
     */
    public static void onDisplayMetrics(DisplayMetrics displayMetrics) {
        int i = tempState;
        stateIndex = (i + 119) % 128;
        if (displayMetrics != null) {
            i += 105;
            stateIndex = i % 128;
            if (i % 2 == 0) {
                putScreenSize(displayMetrics.heightPixels, displayMetrics.widthPixels);
                throw null;
            }
            putScreenSize(displayMetrics.heightPixels, displayMetrics.widthPixels);
        }
    }

    /**
     * Copy of defaults used by getDefaultInt, getSecondaryInt and putDefaultsInto; the copy is
     * taken after getDefaults has released the class lock.
     */
    public static JSONObject getDefaultsWrapped() {
        tempState = (stateIndex + 115) % 128;
        JSONObject copyJson = JsonUtils.copyJson(getDefaults());
        int i = tempState + 87;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            int i2 = 16 / 0;
        }
        return copyJson;
    }

    /**
     * Measures the screen through the application context; a null application skips the
     * measurement.
     */
    public static void initFromApplication(Application application) {
        if (application != null) {
            tempState = (stateIndex + 49) % 128;
            updateDisplayMetrics(application.getApplicationContext());
        }
        int i = tempState + 65;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * Writes a receive rate and the latest total received-byte count into the given object. The
     * method takes a first byte count, two timestamps and a second byte count, then derives bytes
     * per second from the difference.
     */
    public static void putTrafficStats(JSONObject jSONObject) {
        int i = stateIndex + 111;
        tempState = i % 128;
        int parity = i % 2;
        try {
            if (parity != 0) {
                TrafficStats.getTotalRxBytes();
                System.currentTimeMillis();
                System.currentTimeMillis();
                throw null;
            }
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            long currentTimeMillis = System.currentTimeMillis();
            long currentTimeMillis2 = System.currentTimeMillis();
            // TrafficStats.getTotalRxBytes returns -1 when the device does not support the
            // counter, and then nothing is written.
            if (totalRxBytes == -1L) {
                return;
            }
            long totalRxBytes2 = TrafficStats.getTotalRxBytes();
            // The rate is the byte delta times 1000 divided by the elapsed milliseconds: 5000
            // bytes over 2 ms gives 5000 * 500 = 2,500,000. When both timestamps are equal the
            // float divisor is zero, so a positive delta rounds to Integer.MAX_VALUE and a zero
            // delta gives NaN, which rounds to 0.
            int round = Math.round((totalRxBytes2 - totalRxBytes) * (1000.0F / (currentTimeMillis2 - currentTimeMillis)));
            char key = (char) TextUtils.getOffsetBefore("", 0);
            int start = 40 - TextUtils.indexOf("", "");
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            // The rate and the raw second counter go under separate decoded keys; a failing put
            // lands in the catch, so the rate may be written without the total.
            jSONObject.put(decodeString(key, start, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 3).intern(), round);
            jSONObject.put(decodeStringWithKey((char) (43441 - View.MeasureSpec.getMode(0)), "", "",
                    "", ViewConfiguration.getKeyRepeatDelay() >> 16).intern(), totalRxBytes2);
        } catch (Throwable th) {
            String tag = decodeStringWithKey((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), "",
                    "", "", android.os.Process.getGidForName("") + 47758854).intern();
            char key = (char) (ExpandableListView.getPackedPositionType(0L) + 48133);
            int start = 44 - Color.alpha(0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Logger2.logThrowable(tag, decodeString(key, start, 36 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern(), th);
            return;
        }
        tempState = (stateIndex + 57) % 128;
    }

    /**
     * Returns Build.VERSION.RELEASE unchanged.
     */
    public static String getOsVersion() {
        String str = Build.VERSION.RELEASE;
        int i = tempState + 125;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return str;
    }

    /**
     * Fills the output with mobile-network details. The state is written whenever network info
     * exists, operator and type details only while connected, and SIM fields only when includeSim
     * is true. Failures, including a null context or a missing service, are logged, and keys
     * already written stay in the output.
     */
    public static void putNetworkInfo(Context context, JSONObject output, boolean includeSim) {
        stateIndex = (tempState + 3) % 128;
        try {
            float minVolume = AudioTrack.getMinVolume();
            char key = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int start = 79 - (ViewConfiguration.getScrollBarSize() >> 8);
            long uptimeMillis = SystemClock.uptimeMillis();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(key, start,
                    13 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern());
            char telephonyKey = (char) Color.argb(0, 0, 0, 0);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decodeString(telephonyKey,
                    (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 91,
                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 5).intern());
            // Network type 0 is ConnectivityManager.TYPE_MOBILE, so only the mobile network is
            // inspected; the result is null on devices without one.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
            if (networkInfo != null) {
                // Stores the NetworkInfo.State enum object itself; org.json turns it into its name
                // when the object is serialized.
                output.put(decodeString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                        View.MeasureSpec.getMode(0) + 96, (byte) KeyEvent.getModifierMetaStateMask() + 5).intern(),
                        networkInfo.getState());
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    tempState = (stateIndex + 39) % 128;
                    float length = PointF.length(0.0F, 0.0F);
                    output.put(decodeString((char) ((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 62667),
                            AndroidCharacter.getMirror('0') + 52, 5 - Color.blue(0)).intern(), networkInfo.getType());
                    output.put(decodeStringWithKey((char) (TextUtils.lastIndexOf("", '0') + 11493), "",
                            "", "", ViewConfiguration.getMaximumFlingVelocity() >> 16).intern(), networkInfo.getTypeName());
                    output.put(decodeString((char) ((ViewConfiguration.getTouchSlop() >> 8) + 38242),
                            TextUtils.getTrimmedLength("") + 105, (android.os.Process.myPid() >> 22) + 5).intern(),
                            networkInfo.getSubtype());
                    output.put(decodeString((char) (-1 - android.os.Process.getGidForName("")),
                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 110,
                            4 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern(), networkInfo.getSubtypeName());
                    // From here on the TelephonyManager is used; if that service lookup returned
                    // null, the NullPointerException is caught below, and the connectivity keys
                    // written so far remain.
                    output.put(decodeString((char) (-1 - TextUtils.indexOf("", '0', 0)),
                            114 - (ViewConfiguration.getEdgeSlop() >> 16),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 4).intern(),
                            telephonyManager.getNetworkOperator());
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    output.put(decodeString((char) (61812 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 118, 4 - Gravity.getAbsoluteGravity(0, 0))
                            .intern(), telephonyManager.getNetworkOperatorName());
                    output.put(decodeStringWithKey((char) (21070 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), "",
                            "", "", ImageFormat.getBitsPerPixel(0) + 1).intern(), telephonyManager.getNetworkCountryIso());
                    // The SIM operator code and name are added only on request, after all the
                    // network-operator fields.
                    if (includeSim) {
                        stateIndex = (tempState + 65) % 128;
                        char simKey = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 46241);
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        output.put(decodeString(simKey, 122 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                Drawable.resolveOpacity(0, 0) + 4).intern(), telephonyManager.getSimOperator());
                        char simNameKey = (char) (-1 - TextUtils.indexOf("", '0', 0));
                        int simNameStart = ImageFormat.getBitsPerPixel(0) + 127;
                        long uptimeMillis2 = SystemClock.uptimeMillis();
                        output.put(decodeString(simNameKey, simNameStart, (uptimeMillis2 < 0L ? -1 : uptimeMillis2 == 0L ? 0 : 1) + 3).intern(),
                                telephonyManager.getSimOperatorName());
                    }
                }
            }
        } catch (Throwable th) {
            Logger2.logThrowable(decodeStringWithKey((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), "",
                    "", "", (ViewConfiguration.getWindowTouchSlop() >> 8) + 47758853).intern(),
                    decodeString((char) (TextUtils.indexOf("", '0', 0, 0) + 1), TextUtils.getOffsetAfter("", 0) + 130,
                    Color.red(0) + 33).intern(), th);
            return;
        }
        stateIndex = (tempState + 107) % 128;
    }

    /**
     * Tables read by the two decode helpers; initKeys assigns them, and changing any of them
     * changes every key and service name produced afterwards.
     */
    public static char[] keyChars;
    public static long keyLong, seedLong;
    public static int seedInt;
    public static char seedChar;

    /**
     * Called from the static initializer before any decode call; calling it again resets every
     * table to the same values.
     */
    public static void initKeys() {
        seedLong = 0L;
        seedInt = -138703307;
        seedChar = '\0';
        keyChars = new char[]{};
        keyLong = -5848839845904959977L;
    }

    // Decodes a string from the key table, starting at the given offset
    public static String decodeString(char key, int start, int count) {
        String result;
        // The loop index lives in the shared static DecodeState.position, so the lock keeps two
        // threads from advancing the same counter. Each output char i is keyChars[start + i] XOR
        // (i * keyLong) XOR key; start + count must stay within keyChars.
        synchronized (DecodeState.lock) {
            char[] chars = new char[count];
            DecodeState.position = 0;
            while (DecodeState.position < count) {
                // The XOR is computed in long arithmetic because keyLong is a long, and the char
                // cast keeps only the low 16 bits.
                chars[DecodeState.position] = (char) (keyChars[start + DecodeState.position] ^ DecodeState.position * keyLong ^ key);
                DecodeState.position++;
            }
            result = new String(chars);
        }
        return result;
    }

    // Decodes a string with a rolling four-char key derived from the given key strings
    public static String decodeStringWithKey(char key, String indexKey, String cryptExpression, String cipherText, int offset) {
        // A null argument leaves its array null, so the clone or length access below then throws
        // NullPointerException.
        char[] cipherChars = cipherText != null ? cipherText.toCharArray() : null;
        char[] tempChars = cryptExpression != null ? cryptExpression.toCharArray() : null;
        char[] indexChars = indexKey != null ? indexKey.toCharArray() : null;
        String result;
        synchronized (CipherState.lock) {
            // indexKey and cryptExpression must each yield at least four chars, since the loop
            // reads slots 0 through 3 of both working arrays.
            char[] realKeyTemp = tempChars.clone();
            char[] realKeyIndex = indexChars.clone();
            // The char key is mixed into slot 0 of the temp array, and the int offset is added
            // into slot 2 of the index array before any output is produced.
            realKeyTemp[0] ^= key;
            realKeyIndex[2] += (char) offset;
            char[] textBytes = new char[cipherChars.length];
            CipherState.position = 0;
            while (CipherState.position < textBytes.length) {
                int keyIndex = (CipherState.position + 2) % 4;
                int keyIndex2 = (CipherState.position + 3) % 4;
                // At position p the step reads temp[p % 4] and index[(p + 2) % 4], then writes
                // slot (p + 3) % 4 of both arrays. For p = 0 it uses slots 0 and 2 and updates
                // slot 3; for p = 1 it uses 1 and 3 and updates slot 0. Each char therefore
                // depends on every earlier step.
                CipherState.scratch = (char) ((realKeyTemp[CipherState.position % 4] * 32718 + realKeyIndex[keyIndex]) % 65535);
                // Stores the quotient of this slot's product, while the scratch value keeps the
                // remainder modulo 65535, so the two arrays evolve differently.
                realKeyIndex[keyIndex2] = (char) ((realKeyTemp[keyIndex2] * 32718 + realKeyIndex[keyIndex]) / 65535);
                realKeyTemp[keyIndex2] = CipherState.scratch;
                // The scratch value, the cipher char and the three seeds are XORed in long
                // arithmetic, then truncated to a char.
                textBytes[CipherState.position] = (char) (CipherState.scratch ^ cipherChars[CipherState.position] ^ seedLong ^ seedInt ^ seedChar);
                CipherState.position += 1;
            }
            result = new String(textBytes);
        }
        return result;
    }

    /**
     * Stores a copy of defaults under a decoded key in the caller's object; a JSONException
     * returns without writing.
     */
    public static void putDefaultsInto(JSONObject jSONObject) {
        int i = tempState + 5;
        stateIndex = i % 128;
        int parity = i % 2;
        try {
            // Counter parity picks which of two decodeStringWithKey calls produces the key; they
            // differ only in their char argument.
            jSONObject.put(parity == 0
                    ? decodeStringWithKey((char) (-16752504 / Color.rgb(0, 1, 1)), "", "",
                    "", TextUtils.getOffsetAfter("", 0)).intern()
                    : decodeStringWithKey((char) (-16752504 - Color.rgb(0, 0, 0)), "", "",
                    "", TextUtils.getOffsetAfter("", 0)).intern(), getDefaultsWrapped());
        } catch (JSONException e) {
            return;
        }
        int i2 = stateIndex + 37;
        tempState = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 9 / 0;
        }
    }

    /**
     * Writes width and height into the shared defaults object, but only when both are positive.
     * For example, (2400, 1080) is stored, while a width or height of 0 returns and keeps the
     * previous pair.
     */
    public static void putScreenSize(int height, int width) {
        if (height > 0) {
            int i = tempState + 107;
            stateIndex = i % 128;
            int parity = i % 2;
            try {
                if (parity == 0) {
                    int i2 = 8 / 0;
                    if (width <= 0) {
                        return;
                    }
                } else if (width <= 0) {
                    return;
                }
                // getDefaults hands back the live instance, so these puts are what later
                // getDefaultsWrapped copies, getDefaultInt and getSecondaryInt see.
                JSONObject jSONObject = getDefaults();
                jSONObject.put(decodeString((char) KeyEvent.normalizeMetaState(0), View.resolveSize(0, 0),
                        1 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), width);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                jSONObject.put(decodeStringWithKey((char) (26488 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                        "", "", "", TextUtils.indexOf("", '0', 0) + 1432285772).intern(), height);
            } catch (Throwable th) {
                // Any failure while storing is logged with its throwable; the counter update after
                // the try is skipped.
                char key = (char) (ViewConfiguration.getTapTimeout() >> 16);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Logger2.logThrowable(decodeStringWithKey(key, "", "", "",
                        47758854 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)).intern(),
                        decodeString((char) Color.red(0), ImageFormat.getBitsPerPixel(0) + 8, 25 - KeyEvent.getDeadChar(0, 0))
                        .intern(), th);
                return;
            }
            stateIndex = (tempState + 109) % 128;
        }
    }

    /**
     * Holds the class lock and calls updateDisplayMetrics, which locks the same monitor; Java
     * locks are reentrant, so this does not block. A null activity does nothing.
     */
    public static synchronized void updateFromActivity(Activity activity) {
        int i = stateIndex;
        tempState = (i + 85) % 128;
        if (activity != null) {
            i += 99;
            tempState = i % 128;
            if (i % 2 != 0) {
                updateDisplayMetrics(activity.getApplicationContext());
                throw null;
            }
            updateDisplayMetrics(activity.getApplicationContext());
            stateIndex = (tempState + 91) % 128;
        }
    }

    /**
     * Replaces the shared reference under the class lock that getCurrentInfo also uses;
     * putBatteryInfo is the caller in this class.
     */
    public static synchronized void setCurrentInfo(JSONObject jSONObject) {
        int i = stateIndex;
        currentInfo = jSONObject;
        tempState = (i + 85) % 128;
    }

    /**
     * Writes memory figures from ActivityManager.MemoryInfo into the output, converting byte
     * counts to mebibytes by integer division. Unlike the other collectors, it logs only the
     * exception message, not the throwable.
     */
    public static void putMemoryInfo(Context context, JSONObject output) {
        try {
            char key = (char) TextUtils.getTrimmedLength("");
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeStringWithKey(key, "",
                    "", "", packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1).intern());
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            char availableKey = (char) (Color.green(0) + 25908);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            // availMem / 1048576 (2^20) truncates: 3,221,225,472 bytes gives 3072, and anything
            // under 1 MiB gives 0.
            output.put(decodeStringWithKey(availableKey, "", "", "",
                    (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1).intern(),
                    memoryInfo.availMem / 1048576L);
            output.put(decodeString((char) View.resolveSize(0, 0), 32 - (ViewConfiguration.getEdgeSlop() >> 16),
                    (ViewConfiguration.getWindowTouchSlop() >> 8) + 4).intern(), memoryInfo.threshold / 1048576L);
            // The low-memory flag is added only when true, so an absent key means the system did
            // not report low memory.
            if (memoryInfo.lowMemory) {
                output.put(decodeStringWithKey((char) (TextUtils.lastIndexOf("", '0', 0, 0) + 29465), "",
                        "", "", TextUtils.indexOf("", "", 0, 0)).intern(), memoryInfo.lowMemory);
                stateIndex = (tempState + 117) % 128;
            }
            int i = stateIndex + 105;
            tempState = i % 128;
            if (i % 2 != 0) {
                output.put(decodeString((char) (TextUtils.indexOf("", '\u0012') + 40454),
                        ExpandableListView.getPackedPositionChild(1L) * 3,
                        2 - ViewConfiguration.getDoubleTapTimeout() / 20).intern(), memoryInfo.totalMem + 1048576L);
                return;
            }
            // Total memory also uses truncating division: 1,572,864 bytes becomes 1.
            output.put(decodeString((char) (TextUtils.indexOf("", '0') + 40454),
                    35 - ExpandableListView.getPackedPositionChild(0L),
                    (ViewConfiguration.getDoubleTapTimeout() >> 16) + 4).intern(), memoryInfo.totalMem / 1048576L);
        } catch (Throwable th) {
            Logger2.log(decodeStringWithKey((char) (TextUtils.lastIndexOf("", '0', 0) + 1), "", "", "",
                    (KeyEvent.getMaxKeyCode() >> 16) + 47758853).intern(),
                    new StringBuilder()
                    .append(decodeStringWithKey((char) (ExpandableListView.getPackedPositionChild(0L) + 11900), "", "", "",
                    TextUtils.indexOf("", "")).intern()).append(th.getLocalizedMessage()).toString());
        }
    }

    /**
     * Reads Wi-Fi state only when PermissionUtils reports the decoded permission as granted;
     * otherwise the output is untouched. The supplicant state is always written once the check
     * passes, while RSSI and link speed follow only on a completed association.
     */
    public static void putWifiInfo(Context context, JSONObject output) {
        tempState = (stateIndex + 65) % 128;
        try {
            if (PermissionUtils.hasPermission(context,
                    decodeString((char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 65287),
                    163 - (ViewConfiguration.getLongPressTimeout() >> 16),
                    36 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                stateIndex = (tempState + 19) % 128;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                float complexToFloat = TypedValue.complexToFloat(0);
                // A null WifiManager or connection info makes the next line throw, and the catch
                // logs it without writing any Wi-Fi keys.
                WifiInfo connectionInfo = ((WifiManager) context.getSystemService(decodeStringWithKey((char) (18196
                        - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)), "", "", "",
                        complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1).intern())).getConnectionInfo();
                output.put(decodeString((char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                        TextUtils.indexOf("", '0', 0) + 200, Color.argb(0, 0, 0, 0) + 4).intern(),
                        connectionInfo.getSupplicantState());
                // RSSI is in dBm and WifiInfo.getLinkSpeed is in Mbps; both are meaningful only
                // while the supplicant state is COMPLETED.
                if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    output.put(decodeString((char) ((ViewConfiguration.getTouchSlop() >> 8) + 56969),
                            203 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                            4 - (android.os.Process.myPid() >> 22)).intern(), connectionInfo.getRssi());
                    float length = PointF.length(0.0F, 0.0F);
                    output.put(decodeString((char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 207,
                            TextUtils.getTrimmedLength("") + 4).intern(), connectionInfo.getLinkSpeed());
                }
            }
        } catch (Throwable th) {
            float complexToFloat = TypedValue.complexToFloat(0);
            Logger2.logThrowable(decodeStringWithKey((char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), "",
                    "", "", (ViewConfiguration.getEdgeSlop() >> 16) + 47758853).intern(),
                    decodeStringWithKey((char) (38743 - Color.alpha(0)), "", "", "",
                    752057918 - Color.red(0)).intern(), th);
            return;
        }
        int i = stateIndex + 83;
        tempState = i % 128;
        if (i % 2 != 0) {
            int i2 = 82 / 0;
        }
    }

    /**
     * Builds a fresh object from battery intent extras and then makes it the new currentInfo. A
     * missing extra becomes -1, and the percentage is level times 100 divided by scale.
     */
    public static void putBatteryInfo(Intent intent) {
        JSONObject jSONObject = new JSONObject();
        if (intent != null) {
            stateIndex = (tempState + 47) % 128;
            try {
                // hasExtra is checked before getIntExtra, and both fall back to -1, so a missing
                // extra is recorded as -1 and not as 0.
                int extraValue = intent.hasExtra(decodeStringWithKey((char) TextUtils.indexOf("", ""), "", "", "",
                        -1411596130 - Drawable.resolveOpacity(0, 0)).intern())
                        ? intent.getIntExtra(decodeStringWithKey((char) Color.green(0), "", "", "",
                        -1411596130 - (ViewConfiguration.getTouchSlop() >> 8)).intern(), -1) : -1;
                char str = (char) (31295 - Color.blue(0));
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                jSONObject.put(decodeString(str, 211 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                        -16777212 - Color.rgb(0, 0, 0)).intern(), extraValue);
                int level;
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (!intent.hasExtra(decodeStringWithKey((char) (31447
                        - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)), "", "", "",
                        (ViewConfiguration.getWindowTouchSlop() >> 8) - 486017484).intern())) {
                    level = -1;
                } else {
                    tempState = (stateIndex + 39) % 128;
                    char str2 = (char) (31446 - (ViewConfiguration.getScrollBarSize() >> 8));
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    level = intent.getIntExtra(decodeStringWithKey(str2, "", "", "",
                            (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 486017485).intern(), -1);
                    stateIndex = (tempState + 31) % 128;
                }
                int scale;
                float complexToFloat = TypedValue.complexToFloat(0);
                if (!intent.hasExtra(decodeString((char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
                        + 12175), 215 - Color.green(0), 4 - MotionEvent.axisFromString("")).intern())) {
                    scale = -1;
                } else {
                    tempState = (stateIndex + 79) % 128;
                    scale = intent.getIntExtra(decodeString((char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 12175),
                            TextUtils.indexOf("", "", 0) + 215, 5 - View.MeasureSpec.getMode(0)).intern(), -1);
                }
                char str5 = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
                float complexToFloat2 = TypedValue.complexToFloat(0);
                // Math.round(level * 100f / scale): level 37 with scale 50 gives 74, and a missing
                // level with scale 100 gives -1. A missing scale of -1 with level 80 gives -8000,
                // and scale 0 gives Integer.MAX_VALUE for a positive level or 0 for level 0.
                jSONObject.put(decodeString(str5, 220 - (complexToFloat2 > 0.0F ? 1 : complexToFloat2 == 0.0F ? 0 : -1),
                        KeyEvent.getDeadChar(0, 0) + 4).intern(), Math.round(level * 100.0F / scale));
            } catch (Throwable th) {
                // On failure the message is logged, and the object keeps whatever entries were put
                // before the exception.
                Logger2.log(decodeStringWithKey((char) (ViewConfiguration.getPressedStateDuration() >> 16), "", "", "",
                        TextUtils.lastIndexOf("", '0') + 47758854).intern(),
                        new StringBuilder()
                        .append(decodeString((char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 33450),
                        224 - TextUtils.getCapsMode("", 0, 0), View.combineMeasuredStates(0, 0) + 37).intern())
                        .append(th.getLocalizedMessage()).toString());
            }
        }
        // Runs even for a null intent or after a failure, so currentInfo is then replaced by an
        // empty or partial object.
        setCurrentInfo(jSONObject);
    }

    /**
     * Same pattern as getDefaultInt, but with a different decoded key; it returns 0 when that key
     * is missing from the copy.
     */
    public static int getSecondaryInt() {
        stateIndex = (tempState + 13) % 128;
        int optInt = getDefaultsWrapped()
                .optInt(decodeStringWithKey((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 26487), "",
                "", "", 1432285771 - KeyEvent.normalizeMetaState(0)).intern());
        int i = tempState + 99;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            int i2 = 59 / 0;
        }
        return optInt;
    }

    /**
     * True only when both arguments are non-negative, value is at most getDefaultInt() and
     * reference is at most getSecondaryInt(). With stored limits of 1080 and 2400, (500, 2000)
     * passes, while (500, 2500) and (-1, 0) fail.
     */
    public static boolean isInRange(int value, int reference) {
        if (value >= 0) {
            int i = stateIndex + 107;
            int next = i % 128;
            tempState = next;
            if (i % 2 != 0) {
                throw null;
            }
            if (reference >= 0) {
                next += 61;
                stateIndex = next % 128;
                if (value <= getDefaultInt()) {
                    int i2 = tempState + 39;
                    stateIndex = i2 % 128;
                    if (i2 % 2 == 0) {
                        getSecondaryInt();
                        throw null;
                    }
                    if (reference <= getSecondaryInt()) {
                        return true;
                    }
                }
            }
        }
        tempState = (stateIndex + 83) % 128;
        return false;
    }

    /**
     * Merges a copy of currentInfo into target through JsonUtils.merge, passing the target first;
     * when the copy is null, target is left as it was.
     */
    public static void mergeInfo(JSONObject target) {
        stateIndex = (tempState + 47) % 128;
        JSONObject currentInfoCopy = getCurrentInfoCopy();
        if (currentInfoCopy != null) {
            stateIndex = (tempState + 107) % 128;
            JsonUtils.merge(target, currentInfoCopy);
        }
    }

    /**
     * Null until setCurrentInfo runs; read only through the synchronized getter.
     */
    public static JSONObject currentInfo;
    /**
     * Built by getDefaults and updated in place by putScreenSize.
     */
    public static JSONObject defaults;
    /**
     * Second counter paired with stateIndex; it is 0 until the static initializer assigns it.
     */
    public static int tempState;

}
