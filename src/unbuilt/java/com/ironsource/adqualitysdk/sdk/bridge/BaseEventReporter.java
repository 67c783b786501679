/*
 * Builds an event payload by adding entries to a copy of the caller's JSON object. The display
 * name and label come from a DeviceInfoSource. With withDeviceInfo set, it also adds the start
 * time, build details, time-zone offset, SDK version and whatever the DeviceInfo3 and ExtraInfo
 * helpers add. Key names are produced at call time by the two static decoders, whose arguments are
 * computed from platform calls. A failure parsing the extras is logged and the payload is returned
 * without them. Any other throwable is rethrown unchecked.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import java.util.Calendar;

import org.json.JSONObject;

public class BaseEventReporter {

    /**
     * Mask XORed into every character by decodeXor; being a long, it widens each term, and the
     * result is cut back to a char.
     */
    public static long xorKey = 9129661839050511924L;
    /**
     * Subtracted from each character in decodeShift after the caller's offset is added, so the net
     * shift is offset minus this value.
     */
    public static int shiftOffset = 166;
    public static int branchCounter;
    public static int branchSeed = 1;

    public Context context;
    public DeviceInfoSource info;
    public long startTime;

    /**
     * Stores the three values; an SdkProviderFactory is created with the context but no reference
     * to it is kept.
     */
    public BaseEventReporter(Context context, DeviceInfoSource info, long startTime) {
        this.context = context;
        this.info = info;
        this.startTime = startTime;
        new SdkProviderFactory(context);
    }

    // XORs every character with the key, its index and the class-wide mask.
    public static String decodeXor(String source, int key) {
        char[] chars = source != null ? source.toCharArray() : null;
        // The key and loop index live in shared static fields, so the lock keeps concurrent
        // callers from overwriting each other's position.
        synchronized (XorDecodeState.lock) {
            XorDecodeState.key = key;
            char[] result = new char[chars.length];
            XorDecodeState.index = 0;
            while (XorDecodeState.index < chars.length) {
                int index = XorDecodeState.index;
                // Multiplication binds tighter than XOR, so each char is chars[i] ^ (key * i) ^
                // xorKey; at index 0 the key term is zero and only the mask applies.
                result[index] = (char) (chars[index] ^ XorDecodeState.key * index ^ xorKey);
                XorDecodeState.index++;
            }
            return new String(result);
        }
    }

    // Shifts each character, then optionally rotates and reverses the result.
    public static String decodeShift(int length, boolean reverse, int offset, String source, int rotation) {
        char[] chars = source != null ? source.toCharArray() : null;
        synchronized (ShiftDecodeState.lock) {
            // The output is sized by length, not by the source, so source must hold at least
            // length characters.
            char[] result = new char[length];
            ShiftDecodeState.index = 0;
            while (ShiftDecodeState.index < length) {
                ShiftDecodeState.current = chars[ShiftDecodeState.index];
                // The sum is cast to char, so a shift past 65535 wraps around.
                result[ShiftDecodeState.index] = (char) (ShiftDecodeState.current + offset);
                result[ShiftDecodeState.index] -= shiftOffset;
                ShiftDecodeState.index++;
            }
            // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab". rotation must not exceed length, or the copy lengths go negative.
            if (rotation > 0) {
                ShiftDecodeState.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - ShiftDecodeState.rotation, ShiftDecodeState.rotation);
                System.arraycopy(copy, ShiftDecodeState.rotation, result, 0, length - ShiftDecodeState.rotation);
            }
            // Reversal runs after rotation, so in the example above "cdeab" becomes "baedc".
            if (reverse) {
                char[] reversed = new char[length];
                ShiftDecodeState.index = 0;
                while (ShiftDecodeState.index < length) {
                    int index = ShiftDecodeState.index;
                    reversed[index] = result[length - index - 1];
                    ShiftDecodeState.index = index + 1;
                }
                result = reversed;
            }
            return new String(result);
        }
    }

    public final DeviceInfoSource getInfo() {
        int next = branchSeed + 1;
        int counter = next % 128;
        branchCounter = counter;
        DeviceInfoSource result;
        if (next % 2 != 0) {
            result = this.info;
            int unused = 41 / 0;
        }
        else {
            result = this.info;
        }
        counter += 107;
        branchSeed = counter % 128;
        if (counter % 2 == 0) {
            int unused = 51 / 0;
        }
        return result;
    }

    /**
     * withDeviceInfo gates everything after the display name and label, flagValue is stored under
     * its own key near the end, and detailed is passed only to DeviceInfo3.putNetworkInfo.
     */
    public JSONObject buildPayload(JSONObject jsonObject, boolean flagValue, boolean withDeviceInfo, boolean detailed) {
        try {
            // A null input is replaced with an empty object, so a null argument still gives a
            // payload.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                branchCounter = (branchSeed + 35) % 128;
            }
            // All later puts go to the object returned by JsonWrapper.copyJson, not to jsonObject
            // itself.
            JSONObject payload = JsonWrapper.copyJson(jsonObject);
            payload.put(decodeXor("", AndroidCharacter.getMirror('0') + 119).intern(), this.info.getDisplayName());
            String label = this.info.getLabel();
            // TextUtils.isEmpty is true for null as well as "", so a missing label leaves its key
            // out entirely.
            if (!TextUtils.isEmpty(label)) {
                branchSeed = (branchCounter + 101) % 128;
                payload.put(decodeShift(3 - TextUtils.lastIndexOf("", '0'), false, 274 - ExpandableListView.getPackedPositionType(0L), "", (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 4).intern(), label);
            }

            if (withDeviceInfo) {
                // Only a positive start time is written, so a zero or negative value from the
                // constructor leaves the key absent.
                if (this.startTime > 0L) {
                    payload.put(decodeXor("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 181).intern(), this.startTime);
                }

                // Several key arguments below add the signum of a platform reading: the nested
                // ternaries yield -1, 0 or 1, which is added to a base length, offset or rotation.
                float minVolume = AudioTrack.getMinVolume();
                payload.put(decodeShift((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 5, true, ImageFormat.getBitsPerPixel(0) + 273, "", 4 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), this.info.isEnabled());

                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                int idTypeKeyLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2;
                int idTypeKeyOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 273;
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                payload.put(decodeShift(idTypeKeyLength, false, idTypeKeyOffset, "", (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 1).intern(), this.info.getDeviceIdType());

                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                payload.put(decodeShift(4 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), true, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 273, "", (ViewConfiguration.getPressedStateDuration() >> 16) + 3).intern(), this.info.getInternedKey());

                int readyKeyLength = 2 - KeyEvent.getDeadChar(0, 0);
                int readyKeyOffset = 274 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                float complexToFloat = TypedValue.complexToFloat(0);
                payload.put(decodeShift(readyKeyLength, false, readyKeyOffset, "", 1 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern(), this.info.isReady());

                // getRawOffset is in milliseconds and excludes daylight saving, and dividing by
                // 3.6E6 gives hours as a double; for example, 19800000 ms becomes 5.5.
                payload.put(decodeShift(1 - TextUtils.lastIndexOf("", '0'), true, 284 - MotionEvent.axisFromString(""), "", 2 - (KeyEvent.getMaxKeyCode() >> 16)).intern(), Calendar.getInstance().getTimeZone().getRawOffset() / 3.6E6);
                payload.put(decodeShift(5 - (ViewConfiguration.getPressedStateDuration() >> 16), false, 271 - View.MeasureSpec.getMode(0), "", TextUtils.indexOf("", '0') + 3).intern(), IronSourceAdQuality.getSDKVersion());
                payload.put(decodeShift(1 - (ViewConfiguration.getKeyRepeatDelay() >> 16), true, (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 282, "", 1 - TextUtils.indexOf("", "")).intern(), ExtraInfo.getInfo());
                payload.put(decodeShift(4 - TextUtils.lastIndexOf("", '0', 0), false, Drawable.resolveOpacity(0, 0) + 271, "", 5 - TextUtils.indexOf("", "")).intern(), Build.MODEL);
                payload.put(decodeXor("", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 29567).intern(), Build.MANUFACTURER);
                // Both the key and the value come from the decoders here, so the stored value is a
                // fixed string rather than a device reading.
                payload.put(decodeShift(8 - (ViewConfiguration.getTouchSlop() >> 8), false, 274 - Drawable.resolveOpacity(0, 0), "", (android.os.Process.myPid() >> 22) + 5).intern(), decodeXor("", 34129 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern());

                int osKeyLength = MotionEvent.axisFromString("") + 4;
                float scrollFriction = ViewConfiguration.getScrollFriction();
                long uptimeMillis = SystemClock.uptimeMillis();
                payload.put(decodeShift(osKeyLength, true, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 279, "", 4 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern(), DeviceInfo3.getOsVersion());

                // These helpers receive the payload object itself and add to it in place, in this
                // order. Only putNetworkInfo receives detailed.
                ExtraInfo.putInfo(this.context, payload);
                DeviceInfo3.putWifiInfo(this.context, payload);
                DeviceInfo3.putNetworkInfo(this.context, payload, detailed);
                DeviceInfo3.mergeInfo(payload);
                DeviceInfo3.putTrafficStats(payload);
                payload.put(decodeXor("", View.resolveSize(0, 0) + 55511).intern(), flagValue);
                DeviceInfo3.putMemoryInfo(this.context, payload);
                DeviceInfo3.putDefaultsInto(payload);

                try {
                    // The extras are parsed into a fresh JSONObject and one key is removed. The
                    // nested object is added only if something remains, so extras holding just
                    // that key add nothing.
                    JSONObject extras = new JSONObject(this.info.getExtras());
                    extras.remove(decodeXor("", Color.red(0) + 42131).intern());
                    if (extras.length() > 0) {
                        payload.putOpt(decodeXor("", 37987 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), extras);
                    }
                    return payload;
                }
                catch (Exception e) {
                    String tag = decodeShift(25 - (ViewConfiguration.getTouchSlop() >> 8), true, 269 - View.getDefaultSize(0, 0), "", (ViewConfiguration.getJumpTapTimeout() >> 16) + 7).intern();
                    String message = decodeShift(36 - Color.argb(0, 0, 0, 0), false, Color.argb(0, 0, 0, 0) + 259, "", TextUtils.getOffsetBefore("", 0) + 30).intern();
                    Logger2.error(tag, message, e);
                    return payload;
                }
            }
            return payload;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw rethrow(...)" so the compiler
        // sees the method end.
        throw (T) thrown;
    }
}
