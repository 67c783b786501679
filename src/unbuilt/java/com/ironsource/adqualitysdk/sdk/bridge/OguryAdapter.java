/*
 * Adapts the Ogury ad SDK to the BaseAdapter2 contract: getFactories returns name-to-callback
 * entries that attach listeners to interstitial and rewarded ads, findClass maps a requested name
 * to one of the Ogury classes, and getVersion reports the SDK version. Every name used as a map
 * key or compared in findClass is computed at run time by decryptName or decryptString. The static
 * flowState and flowCounter fields are shared by all methods and rewritten as calls proceed, and
 * each of the two string builders guards its own shared static state with a lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryInterstitialAdListener;
import com.ogury.ad.OguryReward;
import com.ogury.ad.OguryRewardedAd;
import com.ogury.ad.OguryRewardedAdListener;
import com.ogury.ad.interstitial.ui.InterstitialActivity;
import com.ogury.sdk.Ogury;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OguryAdapter extends BaseAdapter2 {
    public OguryAdapter(String adapterClassName) {
        super(adapterClassName);
    }

    /**
     * Read backwards by decryptName; when it is null, decryptName reads shortTable instead.
     */
    public static byte[] byteTable = {
    };

    public static short[] shortTable;

    /**
     * Added to start to index the table in decryptName.
     */
    public static int keyS = -1075144247;

    /**
     * Added to base to form the first character of every decryptName result.
     */
    public static int keyU = -243734116;

    /**
     * Added to lengthDelta to give the output length; a sum of -1 makes decryptName read the
     * length from the table instead.
     */
    public static int shift = 47;

    /**
     * Passed to CharCipher.decrypt and mixed into every output character by decryptString.
     */
    public static long longKey = 1423164943521483465L;

    // Counters driving the opaque branch arithmetic below
    public static int flowState;

    /**
     * Starts at 1 while flowState starts at 0; each update takes a non-negative sum modulo 128, so
     * both stay within 0 to 127.
     */
    public static int flowCounter = 1;

    @Override
    @SuppressWarnings("unchecked")
    public final Map getFactories() {
        // Raw map keyed by interned computed strings; each value is a Callback2 that takes the ad
        // at index 0 and its listener at index 1 and returns null once the listener is set.
        HashMap callback = new HashMap<>();
        callback.put(decryptString("", -TextUtils.indexOf("", '0', 0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback callbacks) {
                // A list with fewer than two items, or items of other types, makes the call throw
                // IndexOutOfBoundsException or ClassCastException.
                setInterstitialListenerSafe((OguryInterstitialAd) args.get(0),
                        (OguryInterstitialAdListener) args.get(1));
                return null;
            }
        });
        // These locals feed decryptName; each one mixes a fixed number with a platform call, so
        // the resulting key depends on what those calls return at run time.
        short offset = (short) (Color.rgb(0, 0, 0) + 16777340);
        int base = 243734231 - ExpandableListView.getPackedPositionType(0L);
        int lengthDelta = TextUtils.indexOf("", "", 0, 0) - 48;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        callback.put(decryptName(offset, base, lengthDelta,
                (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 1075144384,
                (byte) ((ViewConfiguration.getPressedStateDuration() >> 16) + 114)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback callbacks) {
                setRewardedListenerSafe((OguryRewardedAd) args.get(0),
                        (OguryRewardedAdListener) args.get(1));
                return null;
            }
        });
        flowState = (flowCounter + 61) % 128;
        return callback;
    }

    @Override
    public final Class findClass(String name) {
        // Switches on the hash first, so equals against a computed string runs only for names
        // whose hash hits a case; every other name returns null.
        switch (name.hashCode()) {
            case -1704786309:
                if (name.equals(decryptName((short) (85 - Color.green(0)), 243734189 - Color.alpha(0),
                        TextUtils.indexOf("", '0') - 47, TextUtils.indexOf("", "", 0, 0) + 1075144296,
                        (byte) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 39)).intern())) {
                    // Breaks to the shared return after the switch, which yields
                    // InterstitialActivity; one later case does the same.
                    break;
                }
                return null;
            case -734879533: {
                long uptimeMillis = SystemClock.uptimeMillis();
                // The sign of uptimeMillis chooses the seed passed to decryptString.
                if (name.equals(decryptString("",
                        uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1).intern())) {
                    flowState = (flowCounter + 89) % 128;
                    return OguryReward.class;
                }
                return null;
            }
            case 76142724:
                if (name.equals(decryptString("", 1 - View.resolveSize(0, 0)).intern())) {
                    return Ogury.class;
                }
                return null;
            case 82913255: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (name.equals(decryptName((short) (1
                                - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 243734195,
                        ImageFormat.getBitsPerPixel(0) - 47,
                        1075144335 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (byte) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) - 19)).intern())) {
                    flowState = (flowCounter + 31) % 128;
                    return OguryInterstitialAdListener.class;
                }
                return null;
            }
            case 186993737:
                if (name.equals(decryptName((short) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 54),
                        243734195 - (android.os.Process.myPid() >> 22), -49 - TextUtils.indexOf("", '0', 0),
                        1075144362 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (byte) (KeyEvent.getDeadChar(0, 0) - 115)).intern())) {
                    int state = flowState = (flowCounter + 49) % 128;
                    Class<OguryRewardedAdListener> listenerClass = OguryRewardedAdListener.class;
                    flowCounter = (state + 51) % 128;
                    return listenerClass;
                }
                return null;
            case 1169123445:
                if (name.equals(decryptString("", 1 - View.combineMeasuredStates(0, 0)).intern())) {
                    flowCounter = (flowState + 75) % 128;
                    return OguryRewardedAd.class;
                }
                return null;
            case 1789379091:
                if (name.equals(decryptName((short) (37 - Color.argb(0, 0, 0, 0)), TextUtils.indexOf("", '0') + 243734196,
                        -48 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1075144317,
                        (byte) (AndroidCharacter.getMirror('0') + 19)).intern())) {
                    return OguryInterstitialAd.class;
                }
                return null;
            case 1866202823:
                if (name.equals(decryptName((short) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 50),
                        TextUtils.lastIndexOf("", '0', 0) + 243734216, Color.rgb(0, 0, 0) + 16777168,
                        1075144247 - (ViewConfiguration.getEdgeSlop() >> 16),
                        (byte) (52 - View.resolveSizeAndState(0, 0, 0))).intern())) {
                    break;
                }
                return null;
            default:
                return null;
        }
        // Reached only from the two cases that break on a matching name.
        return InterstitialActivity.class;
    }

    public static void setInterstitialListenerSafe(OguryInterstitialAd ad,
                                                   OguryInterstitialAdListener listener) {
        int next = flowCounter + 75;
        flowState = next % 128;
        int parity = next % 2;
        setInterstitialListener(ad, listener);
        if (parity != 0) {
            int unused = 24 / 0;
        }
    }

    /**
     * Advances flowState before the call and flowCounter after it, so the next call through any
     * method starts from new counter values.
     */
    public static void setRewardedListenerSafe(OguryRewardedAd ad,
                                               OguryRewardedAdListener listener) {
        flowState = (flowCounter + 89) % 128;
        setRewardedListener(ad, listener);
        flowCounter = (flowState + 111) % 128;
    }

    public static void setRewardedListener(OguryRewardedAd ad,
                                           OguryRewardedAdListener listener) {
        int next = flowCounter + 3;
        flowState = next % 128;
        int parity = next % 2;
        ad.setListener(listener);
        if (parity != 0) {
            throw null;
        }
    }

    public static void setInterstitialListener(OguryInterstitialAd ad,
                                               OguryInterstitialAdListener listener) {
        flowState = (flowCounter + 65) % 128;
        ad.setListener(listener);
        int next = flowCounter + 91;
        flowState = next % 128;
        if (next % 2 != 0) {
            int unused = 93 / 0;
        }
    }

    @Override
    public final String getVersion() {
        // The counter update runs before the SDK call, so it happens even when null is returned.
        flowCounter = (flowState + 125) % 128;
        String sdkVersion;
        try {
            sdkVersion = Ogury.getSdkVersion();
        } catch (Throwable unused) {
            return null;
        }
        flowState = (flowCounter + 19) % 128;
        return sdkVersion;
    }

    /**
     * Builds the string under DecryptState.lock. Its length is shift plus lengthDelta or, when
     * that sum is -1, a value read from the table at keyS plus start. The first character is base
     * plus keyU, and each next one adds, to the previous character, the next table value plus
     * offset XORed with key. Example: previous 97, table value 3, offset 1, key 0 gives 97 + (4 ^
     * 0) = 101. A length of zero or less gives an empty string.
     */
    private static String decryptName(short offset, int base, int lengthDelta, int start,
                                      byte key) {
        String result;
        synchronized (DecryptState.lock) {
            StringBuilder builder = new StringBuilder();
            byte[] byteTable;

            int count = shift + lengthDelta;
            // When the length is read from the table, this 1 also shifts the start position below
            // past that length slot.
            byte isRemappable = (byte) (count == -1 ? 1 : 0);

            if (isRemappable != 0) {
                if ((byteTable = OguryAdapter.byteTable) != null) {
                    count = (byte) (byteTable[keyS + start] + shift);
                } else {
                    count = (short) (shortTable[keyS + start] + shift);
                }
            }

            if (count > 0) {
                // pos is decremented once per character, so the loop reads count minus one entries
                // downward and ends at keyS plus start, or one past it when the length came from
                // the table.
                DecryptState.pos = start + count - 2 + keyS + isRemappable;
                DecryptState.key = key;
                builder.append(DecryptState.current = (char) (base + keyU));
                DecryptState.previous = DecryptState.current;
                DecryptState.index = 1;

                while (DecryptState.index < count) {
                    if ((byteTable = OguryAdapter.byteTable) != null) {
                        byte nextByte = byteTable[DecryptState.pos--];
                        // The sum is narrowed to byte, or to short in the other branch, before the
                        // XOR with key.
                        DecryptState.current = (char) (DecryptState.previous +
                                ((byte) (nextByte + offset) ^ DecryptState.key));
                    } else {
                        short nextShort = shortTable[DecryptState.pos--];
                        DecryptState.current = (char) (DecryptState.previous +
                                ((short) (nextShort + offset) ^ DecryptState.key));
                    }

                    builder.append(DecryptState.current);
                    DecryptState.previous = DecryptState.current;
                    DecryptState.index++;
                }
            }

            result = builder.toString();
        }
        return result;
    }

    /**
     * Runs CharCipher.decrypt under CharCipher.lock, then XORs each character from index 4 on with
     * one of the first four characters, chosen by index modulo 4, and with its distance from index
     * 4 times longKey, truncated to a char; the first four characters are dropped from the result.
     * Example: chars[6] is XORed with chars[2] and with 2 * longKey cut to 16 bits.
     */
    private static String decryptString(String encrypted, int seed) {
        char[] input = encrypted != null ? encrypted.toCharArray() : null;
        synchronized (CharCipher.lock) {
            char[] chars = CharCipher.decrypt(longKey, input, seed);
            // index and tmp are shared static fields of CharCipher, so the whole loop runs inside
            // the lock.
            CharCipher.index = 4;
            while (true) {
                int position = CharCipher.index;
                if (position >= chars.length) {
                    return new String(chars, 4, chars.length - 4);
                }
                CharCipher.tmp = position - 4;
                int current = CharCipher.index;
                chars[current] = (char) (int) (chars[current] ^ chars[current % 4] ^ CharCipher.tmp * longKey);
                CharCipher.index++;
            }
        }
    }
}
