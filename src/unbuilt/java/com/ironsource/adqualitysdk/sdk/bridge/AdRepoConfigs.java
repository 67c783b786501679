/*
 * Exposes parts of the Moloco ad SDK to a name-based bridge built on Endpoint. findClass turns a
 * requested name into one of the Moloco publisher or renderer classes. getEventHandlers hands back
 * named callbacks that fetch the Moloco singleton and read or replace a Banner's show listener.
 * getVersionName reads a static string from Moloco's BuildConfig through a reflector. Each name
 * compared or used as a key is produced at runtime by one of two private decoders, and most
 * methods also advance the shared static counters branchCounter and callIndex modulo 128 and test
 * their parity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.moloco.sdk.BuildConfig;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.AdShowListener;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.FullscreenAd;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final subclass of Endpoint; all bridge state lives in static fields, so every instance shares
 * the same counters and decoder inputs.
 */
public final class AdRepoConfigs extends Endpoint {

    // branchCounter and callIndex are only used for the branch checks around each call
    public static int branchCounter = 1;
    /**
     * Subtracted, not XORed, from each character in decodeReversed after the offset is added, so
     * the net shift per character is offset minus this value.
     */
    public static int xorKey = 102;
    /**
     * XORed, together with mixKey and maskChar, into every output character of decodeWithKey; the
     * long result is narrowed back to a char, so only its low 16 bits matter.
     */
    public static long seed;
    /**
     * Second per-character XOR term in decodeWithKey; changing it changes every string that
     * decoder produces.
     */
    public static int mixKey;
    /**
     * Third XOR term in decodeWithKey; the literal is above 32767 yet fits because char is an
     * unsigned 16-bit type.
     */
    public static char maskChar = 42636;
    /**
     * Counterpart of branchCounter: methods typically read one counter, add a constant and store
     * the sum modulo 128 into the other, so written values stay within 0..127.
     */
    public static int callIndex;

    /**
     * Hands the namespace straight to Endpoint; the class keeps no per-instance state of its own.
     */
    public AdRepoConfigs(String namespace) {
        super(namespace);
    }

    /**
     * Public entry for the Moloco singleton, delegating the read to readMolocoInstance. Starting
     * from callIndex 0, i is 39, branchCounter becomes 39, and the odd sum takes the path that
     * returns the instance.
     */
    public static Object getMolocoInstance() {
        int i = callIndex + 39;
        branchCounter = i % 128;
        if (i % 2 == 0) {
            readMolocoInstance();
            throw null;
        }
        return readMolocoInstance();
    }

    /**
     * Reads Moloco's static INSTANCE field and returns it as Object so callers need no Moloco
     * type. Continuing from callIndex 0, branchCounter becomes 115 and callIndex becomes 152 % 128
     * = 24; 152 is even, so the instance is returned.
     */
    private static Object readMolocoInstance() {
        branchCounter = (callIndex + 115) % 128;
        Moloco moloco = Moloco.INSTANCE;
        int i = branchCounter + 37;
        callIndex = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return moloco;
    }

    // Decodes an obfuscated string from two key strings and the encoded data
    private static String decodeWithKey(char k1, String ek0, String ek1, String ek2, int bias) {
        // Arguments are consumed in reverse order: ek2 becomes the encoded data, ek1 the first key
        // array and ek0 the second. A null for any of them leaves a null array that the following
        // clone or length read dereferences, throwing NullPointerException.
        char[] data = ek2 != null ? ek2.toCharArray() : null;
        char[] keyA = ek1 != null ? ek1.toCharArray() : null;
        char[] keyB = ek0 != null ? ek0.toCharArray() : null;

        // The lock guards CipherState.position and CipherState.scratch, which the loop keeps in
        // shared static fields; without it two concurrent decodes would advance the same position
        // and corrupt each other's output.
        synchronized (CipherState.lock) {
            // Both keys are indexed modulo 4 and at index 2, so each must hold at least four
            // characters. The copies are mutated as the keystream advances, starting from keyA[0]
            // XOR k1 and keyB[2] plus bias.
            char[] tmpA = keyA.clone();
            char[] tmpB = keyB.clone();
            tmpA[0] = (char) (k1 ^ tmpA[0]);
            tmpB[2] += (char) bias;

            // The output has exactly as many characters as the encoded data; the keys only drive
            // the keystream and never set the length.
            int length = data.length;
            char[] out = new char[length];
            CipherState.position = 0;
            while (true) {
                int position = CipherState.position;
                if (position >= length) {
                    // Returning from inside the synchronized block releases the lock only after
                    // the whole string is built.
                    return new String(out);
                }
                // For position p, slot p % 4 of tmpA is multiplied and slot (p + 2) % 4 of tmpB is
                // added, while slot (p + 3) % 4 is rewritten afterwards. At p = 0 the step reads
                // tmpA[0] and tmpB[2] and updates index 3; at p = 1 it reads tmpA[1] and tmpB[3]
                // and updates index 0, so each update feeds a later step and the order cannot
                // change.
                int m = (position + 2) % 4;
                int q = (position + 3) % 4;
                int productA = tmpA[position % 4] * 32718;
                char addend = tmpB[m];

                // Keystream character: the product plus the tmpB addend reduced modulo 65535, so
                // it fits a char. Example: tmpA slot value 2 and addend 5 give (65436 + 5) % 65535
                // = 65441.
                char s = (char) ((productA + addend) % 65535);
                CipherState.scratch = s;

                // Carry update: the quotient by 65535 of the same kind of sum for slot q becomes
                // that slot's new tmpB addend. It must run before the next line overwrites
                // tmpA[q], because it reads the old value.
                tmpB[q] = (char) ((tmpA[q] * 32718 + addend) / 65535);
                tmpA[q] = s;

                int current = CipherState.position;
                // Output character is the keystream XOR the data character XOR the three static
                // mask fields; since XOR is its own inverse, equal keys and masks turn the output
                // back into the input.
                out[current] = (char) (int) (s ^ data[current] ^ seed ^ mixKey ^ maskChar);
                CipherState.position = current + 1;
            }
        }
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters
    private static String decodeReversed(int length, boolean reverse, int offset, String data, int rotation) {
        // The result has exactly length characters, so data must contain at least that many; when
        // length is above zero, a null data leaves chars null and the first read throws
        // NullPointerException.
        char[] chars = data != null ? data.toCharArray() : null;

        // Holds ShiftCipherState.lock because position, current and shift live in that shared
        // static state.
        synchronized (ShiftCipherState.lock) {
            char[] out = new char[length];
            ShiftCipherState.position = 0;
            while (true) {
                int position = ShiftCipherState.position;
                if (position >= length) {
                    break;
                }
                ShiftCipherState.current = chars[position];
                // Each character is shifted up by offset and then lowered by xorKey in char
                // arithmetic, which wraps modulo 65536. With offset 205 and xorKey 102, a code of
                // 10 becomes 113.
                out[ShiftCipherState.position] = (char) (ShiftCipherState.current + offset);
                int current = ShiftCipherState.position;
                out[current] -= xorKey;
                ShiftCipherState.position = current + 1;
            }
            // Rotates left by rotation places: characters from index rotation onward move to the
            // front and the first rotation characters move to the end. With length 5 and rotation
            // 2, abcde becomes cdeab. A rotation larger than length makes arraycopy throw
            // IndexOutOfBoundsException.
            if (rotation > 0) {
                ShiftCipherState.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(out, 0, copy, 0, length);
                int shift = ShiftCipherState.shift;
                System.arraycopy(copy, 0, out, length - shift, shift);
                int shiftAgain = ShiftCipherState.shift;
                System.arraycopy(copy, shiftAgain, out, 0, length - shiftAgain);
            }
            // Reversal runs after rotation, so with both requested, abcde and rotation 2 yield
            // baedc.
            if (reverse) {
                char[] reversed = new char[length];
                ShiftCipherState.position = 0;
                while (true) {
                    int position = ShiftCipherState.position;
                    if (position >= length) {
                        break;
                    }
                    reversed[position] = out[length - position - 1];
                    // The index is advanced locally and written back, so the shared field always
                    // names the next slot to fill.
                    position++;
                    ShiftCipherState.position = position;
                }
                out = reversed;
            }
            return new String(out);
        }
    }

    /**
     * Installs the listener on the banner before the counter bookkeeping, so the banner already
     * holds it when the parity of i is tested.
     */
    public static void setBannerShowListener(Banner banner, BannerAdShowListener bannerAdShowListener) {
        int i = branchCounter + 21;
        callIndex = i % 128;
        int parity = i % 2;
        banner.setAdShowListener(bannerAdShowListener);
        if (parity != 0) {
            int failure = 71 / 0;
        }
        branchCounter = (callIndex + 101) % 128;
    }

    /**
     * Reads the banner's current show listener; the getter is called on both paths, so a null
     * banner throws NullPointerException whatever the counter state.
     */
    public static BannerAdShowListener getBannerShowListener(Banner banner) {
        int i = branchCounter + 35;
        callIndex = i % 128;
        if (i % 2 != 0) {
            banner.getAdShowListener();
            throw null;
        }
        return banner.getAdShowListener();
    }

    /**
     * Passes through the result of getBannerShowListener after stepping callIndex from
     * branchCounter; the listener-reading handler in getEventHandlers calls this.
     */
    public static BannerAdShowListener getBannerListenerSafe(Banner banner) {
        callIndex = (branchCounter + 81) % 128;
        BannerAdShowListener listener = getBannerShowListener(banner);
        int i = callIndex + 77;
        branchCounter = i % 128;
        if (i % 2 == 0) {
            int failure = 8 / 0;
        }
        return listener;
    }

    /**
     * Delegates to setBannerShowListener, whose own counter updates happen between this method's
     * first counter step and its final read of branchCounter.
     */
    public static void setBannerListenerSafe(Banner banner, BannerAdShowListener bannerAdShowListener) {
        int i = branchCounter + 29;
        callIndex = i % 128;
        int parity = i % 2;
        setBannerShowListener(banner, bannerAdShowListener);
        if (parity != 0) {
            throw null;
        }
        callIndex = (branchCounter + 29) % 128;
    }

    @Override
    public final Class findClass(String string) {
        int caseIndex;
        switch (string.hashCode()) {
            case -1984684559:
                {
                    // Decoder arguments are built from platform calls with fixed inputs. Here
                    // View.resolveSize(0, 0) is 0, so the length is 6; AudioTrack.getMaxVolume()
                    // is 1.0, so its sign lowers 205 to 204; getBitsPerPixel(0) is -1 for an
                    // unknown format, so the rotation is 1.
                    int length = 6 - View.resolveSize(0, 0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (string.equals(decodeReversed(length, true, 205 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            "", -ImageFormat.getBitsPerPixel(0)).intern())) {
                        caseIndex = 1;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -1940439161:
                if (string.equals(decodeReversed(Gravity.getAbsoluteGravity(0, 0) + 16, true, ImageFormat.getBitsPerPixel(0) + 205,
                        "",
                        TextUtils.lastIndexOf("", '0', 0) + 10).intern())) {
                    caseIndex = 0;
                    break;
                }
                caseIndex = -1;
                break;
            case -1921270373:
                if (string.equals(decodeReversed((ViewConfiguration.getEdgeSlop() >> 16) + 12, false,
                        206 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                        "",
                        4 - android.os.Process.getGidForName("")).intern())) {
                    branchCounter = (callIndex + 83) % 128;
                    caseIndex = 18;
                    break;
                }
                caseIndex = -1;
                break;
            case -1483746188:
                if (string.equals(decodeWithKey((char) (-1 - ExpandableListView.getPackedPositionChild(0L)), "",
                        "",
                        "",
                        ViewConfiguration.getJumpTapTimeout() >> 16).intern())) {
                    int next = callIndex + 63;
                    branchCounter = next % 128;
                    caseIndex = next % 2 == 0 ? 5 : 3;
                    break;
                }
                caseIndex = -1;
                break;
            case -1473265726:
                {
                    int length = android.os.Process.getGidForName("") + 32;
                    int offset = 200 - (ViewConfiguration.getTapTimeout() >> 16);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (string.equals(decodeReversed(length, true, offset,
                            "",
                            22 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                        callIndex = (branchCounter + 123) % 128;
                        caseIndex = 6;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -1435839138:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (string.equals(decodeWithKey((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            "", "",
                            "",
                            (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1).intern())) {
                        caseIndex = 8;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -1413560652:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (string.equals(decodeWithKey((char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 25955), "",
                            "",
                            "",
                            Color.green(0)).intern())) {
                        caseIndex = 4;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -1323289850:
                if (string.equals(decodeReversed(90 - TextUtils.lastIndexOf("", '0', 0, 0), true,
                        (ViewConfiguration.getTapTimeout() >> 16) + 202,
                        "",
                        53 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                    caseIndex = 17;
                    break;
                }
                caseIndex = -1;
                break;
            case -789262976:
                {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (string.equals(decodeReversed(17 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            false, 204 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            "",
                            ExpandableListView.getPackedPositionGroup(0L) + 8).intern())) {
                        callIndex = (branchCounter + 121) % 128;
                        caseIndex = 16;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -671875674:
                if (string.equals(decodeWithKey((char) (Color.blue(0) + 35736), "", "",
                        "",
                        TextUtils.lastIndexOf("", '0', 0) + 1685126244).intern())) {
                    callIndex = (branchCounter + 125) % 128;
                    caseIndex = 11;
                    break;
                }
                caseIndex = -1;
                break;
            case -556413696:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (string.equals(decodeWithKey((char) (43924 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                            "", "",
                            "",
                            ViewConfiguration.getLongPressTimeout() >> 16).intern())) {
                        caseIndex = 10;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -543102915:
                {
                    int length = (ViewConfiguration.getFadingEdgeLength() >> 16) + 22;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (string.equals(decodeReversed(length, true, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 203,
                            "",
                            View.MeasureSpec.getSize(0) + 11).intern())) {
                        caseIndex = 12;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case -517600968:
                if (string.equals(decodeWithKey((char) (TextUtils.indexOf("", '0', 0, 0) + 12889), "",
                        "",
                        "",
                        (KeyEvent.getMaxKeyCode() >> 16) + 254954927).intern())) {
                    branchCounter = (callIndex + 57) % 128;
                    caseIndex = 15;
                    break;
                }
                caseIndex = -1;
                break;
            case -316379660:
                if (string.equals(decodeReversed((byte) KeyEvent.getModifierMetaStateMask() + 9, false, TextUtils.indexOf("", "") + 199,
                        "",
                        3 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern())) {
                    caseIndex = 2;
                    break;
                }
                caseIndex = -1;
                break;
            case 320151695:
                if (string.equals(decodeWithKey((char) (Color.alpha(0) + 34393), "", "",
                        "",
                        Gravity.getAbsoluteGravity(0, 0)).intern())) {
                    caseIndex = 9;
                    break;
                }
                caseIndex = -1;
                break;
            case 664452134:
                if (string.equals(decodeWithKey((char) View.combineMeasuredStates(0, 0), "", "",
                        "",
                        TextUtils.indexOf("", '0', 0, 0) - 903342111).intern())) {
                    callIndex = (branchCounter + 55) % 128;
                    caseIndex = 19;
                    break;
                }
                caseIndex = -1;
                break;
            case 704479150:
                {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int length = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 33;
                    int offset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 205;
                    float pointLength = PointF.length(0.0F, 0.0F);
                    if (string.equals(decodeReversed(length, false, offset,
                            "",
                            9 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)).intern())) {
                        caseIndex = 13;
                        break;
                    }
                    caseIndex = -1;
                    break;
                }
            case 1395486086:
                if (string.equals(decodeReversed(13 - (ViewConfiguration.getScrollDefaultDelay() >> 16), true,
                        Color.argb(0, 0, 0, 0) + 204,
                        "",
                        11 - Color.green(0)).intern())) {
                    caseIndex = 14;
                    break;
                }
                caseIndex = -1;
                break;
            case 1928690944:
                if (string.equals(decodeWithKey((char) TextUtils.getOffsetBefore("", 0), "", "",
                        "",
                        -1 - ImageFormat.getBitsPerPixel(0)).intern())) {
                    callIndex = (branchCounter + 91) % 128;
                    caseIndex = 7;
                    break;
                }
                caseIndex = -1;
                break;
            case 1982491468:
                if (string.equals(decodeReversed(6 - View.resolveSize(0, 0), false, 201 - TextUtils.getCapsMode("", 0, 0),
                        "", (ViewConfiguration.getPressedStateDuration() >> 16) + 4)
                        .intern())) {
                    branchCounter = (callIndex + 93) % 128;
                    caseIndex = 5;
                    break;
                }
                caseIndex = -1;
                break;
            default:
                caseIndex = -1;
                break;
        }
        // Several index pairs share a result: 5 and 6 both give Banner, 14 and 15 MraidActivity,
        // 16 and 17 StaticAdActivity, 18 and 19 VastActivity, so two distinct accepted names can
        // resolve to one class.
        switch (caseIndex) {
            case 0:
                return MolocoInitParams.class;
            case 1:
                return Moloco.class;
            case 2:
                return MolocoAd.class;
            case 3:
                return AdFormatType.class;
            case 4:
                return AdShowListener.class;
            case 5:
            case 6:
                return Banner.class;
            case 7:
                return BannerAdShowListener.class;
            case 8:
                return FullscreenAd.class;
            case 9:
                return InterstitialAd.class;
            case 10:
                return InterstitialAdShowListener.class;
            case 11:
                return MediationInfo.class;
            case 12:
                return RewardedInterstitialAd.class;
            case 13:
                return RewardedInterstitialAdShowListener.class;
            case 14:
            case 15:
                return MraidActivity.class;
            case 16:
            case 17:
                return StaticAdActivity.class;
            case 18:
            case 19:
                {
                    int next = branchCounter + 29;
                    callIndex = next % 128;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    return VastActivity.class;
                }
            // Reached through caseIndex -1, meaning the name was not recognised; callers must
            // handle a null class.
            default:
                return null;
        }
    }

    @Override
    public final Map getEventHandlers() {
        Map<String, Callback> handlers = new HashMap<>();

        // Handler 1: returns the Moloco instance
        handlers.put(
                decodeWithKey((char) (TextUtils.indexOf("", '0') + 1), "", "", "", KeyEvent.getDeadChar(0, 0)).intern(),
                new Callback() {
                    @Override
                    public final Object invoke(List list, ListEventCallback listEventCallback) {
                        // Ignores the argument list and returns the singleton through the
                        // counter-stepping getter.
                        return AdRepoConfigs.getMolocoInstance();
                    }
                }
        );

        // Handler 2: returns the banner show listener
        handlers.put(
                decodeReversed(android.os.Process.getGidForName("") + 24, true,
                        203 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        "",
                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 5).intern(),
                new Callback() {
                    @Override
                    public final Object invoke(List list, ListEventCallback listEventCallback) {
                        // Expects element 0 to be a Banner; an empty list throws
                        // IndexOutOfBoundsException and another element type throws
                        // ClassCastException.
                        return AdRepoConfigs.getBannerListenerSafe((Banner) list.get(0));
                    }
                }
        );

        // Handler 3: sets a banner show listener
        int length = 23 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        int offset = 204 - TextUtils.getOffsetAfter("", 0);
        float complexToFloat = TypedValue.complexToFloat(0);
        handlers.put(
                decodeReversed(length, false, offset,
                        "",
                        8 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern(),
                new Callback() {
                    @Override
                    public final Object invoke(List list, ListEventCallback listEventCallback) {
                        // Expects element 0 to be a Banner and element 1 a BannerAdShowListener,
                        // cast in that order; returns null because setting a listener produces no
                        // value.
                        AdRepoConfigs.setBannerListenerSafe((Banner) list.get(0), (BannerAdShowListener) list.get(1));
                        return null;
                    }
                }
        );
        int next = callIndex + 97;
        branchCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return handlers;
    }

    @Override
    public final String getVersionName() {
        int i = callIndex + 103;
        branchCounter = i % 128;
        int parity = i % 2;
        String ret;
        try {
            Reflector reflector;
            String fieldName;
            if (parity == 0) {
                reflector = ReflectionManager.getInstance().getReflector();
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                fieldName = decodeReversed(42 / (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), false,
                        TextUtils.getOffsetAfter("", 0) + 31281,
                        "",
                        94 - View.getDefaultSize(0, 0));
            } else {
                reflector = ReflectionManager.getInstance().getReflector();
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                fieldName = decodeReversed((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 10, true,
                        178 - TextUtils.getOffsetAfter("", 0),
                        "",
                        6 - View.getDefaultSize(0, 0));
            }
            // intern() hands the reflector the canonical instance of the decoded field name.
            ret = reflector.getStaticString(BuildConfig.class, fieldName.intern());
        } catch (Throwable e) {
            return null;
        }
        int next = branchCounter + 5;
        callIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return ret;
    }
}
