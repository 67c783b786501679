/*
 * Supplies names, a target class and a handler for one provider, plus a nested provider for an
 * activity class of the same library. The outer class decodes its names with a delta scheme that
 * reads static byte or short data backwards under DecryptState2.lock. The nested class uses a
 * 16-round pair scheme under SharedState.lock, the same lock and counter as AddOperator. The
 * nested class asks ProviderAvailability about a fresh outer provider and, when the answer is
 * true, returns null for its class name and target class. Most methods also rewrite their class's
 * static index fields modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.unity3d.services.UnityServices;
import com.unity3d.services.ads.adunit.AdUnitActivity;

public final class UnityServicesProvider extends BaseStringProvider {
    /**
     * keyA is added to every data index and keyB to the first decoded char; offset is added to
     * lengthOffset and to any length read from the data.
     */
    public static int keyA = -767553712;
    public static int offset = 117;
    public static int keyB = 1045479807;
    /**
     * Either array can hold the encoded values; byteData is used whenever it is non-null, and
     * shortData otherwise.
     */
    public static short[] shortData;
    public static byte[] byteData = {};

    public static int lastIndex = 0;

    public static int currentIndex = 1;

    public static String decryptString(short key, int prefix, int lengthOffset, int arrayStart, byte mask) {
        synchronized (DecryptState2.lock) {
            StringBuilder result = new StringBuilder();

            // A computed length of -1 means the real length is the element at arrayStart + keyA,
            // adjusted by offset.
            int length = UnityServicesProvider.offset + lengthOffset;
            boolean useByteArray = length == -1;

            // A length of -1 means the real length is stored in the data array
            if (useByteArray) {
                if (UnityServicesProvider.byteData != null) {
                    length = (byte) (UnityServicesProvider.byteData[arrayStart + UnityServicesProvider.keyA] + UnityServicesProvider.offset);
                } else {
                    length = (short) (UnityServicesProvider.shortData[arrayStart + UnityServicesProvider.keyA] + UnityServicesProvider.offset);
                }
            }

            // A zero or negative length gives an empty string.
            if (length > 0) {
                // position starts at the last encoded element and walks backward, and the +1 steps
                // past the stored length element when there is one. For example, length 3 with no
                // stored length reads arrayStart + keyA + 1, then arrayStart + keyA.
                DecryptState2.position = arrayStart + length - 2 + UnityServicesProvider.keyA + ((useByteArray) ? 1 : 0);

                DecryptState2.key = mask;
                // The first char is prefix plus keyB alone and uses no data element, so length n
                // reads n - 1 elements.
                DecryptState2.current = (char) (prefix + UnityServicesProvider.keyB);
                result.append(DecryptState2.current);
                DecryptState2.previous = DecryptState2.current;

                for (DecryptState2.index = 1; DecryptState2.index < length; DecryptState2.index++) {
                    if (UnityServicesProvider.byteData != null) {
                        // Each later char is the previous char plus (element + key) narrowed to
                        // byte or short, then xored with mask. For example, previous 97, element
                        // 2, key 0 and mask 0 give 99. Chars build on each other, so one bad
                        // element shifts every char after it.
                        DecryptState2.current = (char) (DecryptState2.previous + ((byte) (UnityServicesProvider.byteData[DecryptState2.position--] + key) ^ DecryptState2.key));
                    } else {
                        DecryptState2.current = (char) (DecryptState2.previous + ((short) (UnityServicesProvider.shortData[DecryptState2.position--] + key) ^ DecryptState2.key));
                    }
                    result.append(DecryptState2.current);
                    DecryptState2.previous = DecryptState2.current;
                }
            }
            return result.toString();
        }
    }

    @Override
    public final String getPackageName() {
        lastIndex = (currentIndex + 85) % 128;
        // Each argument is built from a framework call combined with a constant.
        short key = (short) (ViewConfiguration.getScrollBarSize() >> 8);
        int prefix = View.combineMeasuredStates(0, 0) - 1045479690;
        int lengthOffset = -119 - android.os.Process.getGidForName("");
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int arrayOffset = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 767553746;
        String packageName = decryptString(key, prefix, lengthOffset, arrayOffset, (byte) View.MeasureSpec.getSize(0)).intern();
        currentIndex = (lastIndex + 71) % 128;
        return packageName;
    }

    @Override
    public final BaseAdapter2 createHandler() {
        // Decodes the package name again and wraps it in a UnityAdsBridge.
        UnityAdsBridge unityAdsBridge = new UnityAdsBridge(getPackageName());
        lastIndex = (currentIndex + 107) % 128;
        return unityAdsBridge;
    }

    @Override
    public final String getClassName() {
        currentIndex = (lastIndex + 113) % 128;
        // The key is 0 for any thread-clock reading above -1, and the array offset adds the
        // process id shifted right by 22.
        long threadTime = SystemClock.currentThreadTimeMillis();
        short key = (short) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1);
        int prefix = (ViewConfiguration.getWindowTouchSlop() >> 8) - 1045479708;
        int lengthOffset = View.resolveSizeAndState(0, 0, 0) - 118;
        int arrayOffset = (android.os.Process.myPid() >> 22) + 767553712;
        String className = decryptString(key, prefix, lengthOffset, arrayOffset, (byte) (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern();
        int i = currentIndex + 65;
        lastIndex = i % 128;
        if (i % 2 != 0) {
            int trap = 51 / 0;
        }
        return className;
    }

    @Override
    public final Class getTargetClass() {
        lastIndex = (currentIndex + 43) % 128;
        currentIndex = (lastIndex + 39) % 128;
        // A compile-time class reference, so UnityServices must be on the classpath when this
        // runs.
        return UnityServices.class;
    }

    /**
     * Provider for the activity class; its answers depend on whether the outer provider is
     * available.
     */
    public static final class AdUnitActivityProvider extends BaseStringProvider {
        public static char keyA = 42471;
        public static char keyB = 22141;
        public static char keyC = 22878;
        public static char keyD = 13641;
        public static int lastIndex = 0;

        public static int currentIndex = 1;

        public static boolean isAvailable() {
            // Builds a new outer provider on each call and asks ProviderAvailability about it.
            boolean isAvailable = ProviderAvailability.isAvailable(new UnityServicesProvider());
            int i = currentIndex + 29;
            lastIndex = i % 128;
            if (i % 2 == 0) {
                return isAvailable;
            }
            throw null;
        }

        private static String decryptString(String cipher, int length) {
            char[] chars;
            if (cipher != null) {
                chars = cipher.toCharArray();
            } else {
                chars = null;
            }

            // Shares SharedState.lock with AddOperator's helper, since both move the one static
            // SharedState.counter.
            synchronized (SharedState.lock) {
                char[] decrypted = new char[chars.length];
                SharedState.counter = 0;
                char[] block = new char[2];

                // Each pair of chars is decrypted in 16 rounds
                while (SharedState.counter < chars.length) {
                    block[0] = chars[SharedState.counter];
                    block[1] = chars[SharedState.counter + 1];

                    int sum = 0xE370;
                    for (int i = 0; i < 16; i++) {
                        block[1] -= ((block[0] << 4) + keyC) ^ (block[0] + sum) ^ ((block[0] >>> 5) + keyD);
                        block[0] -= ((block[1] << 4) + keyA) ^ (block[1] + sum) ^ ((block[1] >>> 5) + keyB);
                        sum -= 0x9E37;
                    }

                    decrypted[SharedState.counter] = block[0];
                    decrypted[SharedState.counter + 1] = block[1];
                    SharedState.counter += 2;
                }
                // Only the first length chars are kept, dropping any trailing padding of the last
                // pair.
                return new String(decrypted, 0, length);
            }
        }

        @Override
        public final String getPackageName() {
            currentIndex = (lastIndex + 85) % 128;
            String str = decryptString("", 7 - TextUtils.lastIndexOf("", '0')).intern();
            currentIndex = (lastIndex + 33) % 128;
            return str;
        }

        @Override
        public final BaseAdapter2 createHandler() {
            // Wraps the decoded package name in a UnityClassMap handler.
            UnityAdsBridge.UnityClassMap unityClassMap = new UnityAdsBridge.UnityClassMap(getPackageName());
            currentIndex = (lastIndex + 5) % 128;
            return unityClassMap;
        }

        @Override
        public final String getClassName() {
            currentIndex = (lastIndex + 9) % 128;
            // When the outer provider is available this method returns null, so callers must
            // handle a null class name.
            if (isAvailable()) {
                int i = currentIndex + 19;
                lastIndex = i % 128;
                if (i % 2 != 0) {
                    throw null;
                }
                return null;
            }
            String str = decryptString("", (byte) KeyEvent.getModifierMetaStateMask() + 47).intern();
            int i2 = lastIndex + 117;
            currentIndex = i2 % 128;
            if (i2 % 2 == 0) {
                int trap = 27 / 0;
            }
            return str;
        }

        @Override
        public final Class getTargetClass() {
            // Same availability rule as getClassName: null target class while the outer provider
            // is available.
            if (isAvailable()) {
                int i = lastIndex + 97;
                int i2 = i % 128;
                currentIndex = i2;
                if (i % 2 == 0) {
                    int trap = 98 / 0;
                }
                i2 += 45;
                lastIndex = i2 % 128;
                if (i2 % 2 != 0) {
                    throw null;
                }
                return null;
            }
            // Returned without touching the index fields.
            return AdUnitActivity.class;
        }
    }
}
