/*
 * Supplies info for two ad network SDKs as BaseInfo subclasses. Each one returns a name, a label,
 * an SDK class, and a provider adapter built from its own name. Names and labels come from static
 * decoders. ChunkStringProvider runs 16 key-mixing rounds over pairs of ints keyed by encodedInts.
 * CharStringProvider XORs chars from encodedChars with index times key and a start char. Every
 * getter advances two static counters modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.mbridge.msdk.MBridgeSDK;
import com.mintegral.msdk.MIntegralSDK;

/**
 * Contains the info providers for the supported ad network SDKs
 */
public final class SdkProviderFactory {

    /**
     * Calls getApplicationContext on the argument and keeps the result only in the parameter. A
     * null context throws NullPointerException.
     */
    public SdkProviderFactory(Context context) {
        context = context.getApplicationContext();

    }

    public final static class ChunkStringProvider extends BaseInfo {

        public static int k1 = 1;
        public static int k2 = 0;

        // mảng khóa giải mã
        public static int[] encodedInts = new int[0];

        /**
         * Handles encryptedInts two ints at a time, so its length must be even. Each int is split
         * into two 16-bit halves and rejoined. Then 16 rounds run: B is XORed with keys[i], C is
         * XORed with tTransform(B), and the two swap. After the loop the last swap is undone and
         * keys 16 and 17 are applied, so keys needs at least 18 entries. keys is a clone, so the
         * work never writes into encodedInts. length must not exceed twice the input size.
         */
        private static String decryptChunks(int[] encryptedInts, int length) {
            // offset, stateB and stateC are shared statics inside CryptoUtil, so the lock keeps
            // concurrent decodes from interleaving.
            synchronized (CryptoUtil.lock) {
                char[] char1 = new char[4];
                char[] char2 = new char[encryptedInts.length << 1];
                int[] keys = (int[]) encodedInts.clone();
                for (CryptoUtil.offset = 0; CryptoUtil.offset < encryptedInts.length; ) {
                    char1[0] = (char) (encryptedInts[CryptoUtil.offset] >> 16);
                    char1[1] = (char) encryptedInts[CryptoUtil.offset];
                    char1[2] = (char) (encryptedInts[CryptoUtil.offset + 1] >> 16);
                    char1[3] = (char) encryptedInts[CryptoUtil.offset + 1];
                    CryptoUtil.stateB = (char1[0] << 16) + char1[1];
                    CryptoUtil.stateC = (char1[2] << 16) + char1[3];
                    CryptoUtil.reverseInts(keys);

                    for (int i = 0; i < 16; ++i) {
                        CryptoUtil.stateB = CryptoUtil.stateB ^ keys[i];
                        CryptoUtil.stateC = CryptoUtil.tTransform(CryptoUtil.stateB) ^ CryptoUtil.stateC;
                        int tmp = CryptoUtil.stateB;
                        CryptoUtil.stateB = CryptoUtil.stateC;
                        CryptoUtil.stateC = tmp;
                    }

                    int tmp = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = tmp;
                    CryptoUtil.stateC = CryptoUtil.stateC ^ keys[16];
                    CryptoUtil.stateB = CryptoUtil.stateB ^ keys[17];
                    char1[0] = (char) (CryptoUtil.stateB >>> 16);
                    char1[1] = (char) CryptoUtil.stateB;
                    char1[2] = (char) (CryptoUtil.stateC >>> 16);
                    char1[3] = (char) CryptoUtil.stateC;
                    CryptoUtil.reverseInts(keys);
                    char2[CryptoUtil.offset << 1] = char1[0];
                    char2[(CryptoUtil.offset << 1) + 1] = char1[1];
                    char2[(CryptoUtil.offset << 1) + 2] = char1[2];
                    char2[(CryptoUtil.offset << 1) + 3] = char1[3];
                    CryptoUtil.offset += 2;
                }
                return new String(char2, 0, length);
            }
        }

        @Override
        public final BaseAdapter2 getProvider() {

            // The adapter is keyed by the decoded name, so it depends on getName's output.
            EndpointFactory.Secondary provider = new EndpointFactory.Secondary(getName());
            int next = k2 + 27;
            k1 = next % 128;
            if (next % 2 == 0) {
                // throws ArithmeticException
                int crash = 12 / 0;
            }
            return provider;
        }

        @Override
        public final String getName() {

            k1 = (k2 + 73) % 128;
            String name = decryptChunks(new int[]{}, 9 - KeyEvent.normalizeMetaState(0)).intern();
            k2 = (k1 + 41) % 128;
            return name;

        }

        @Override
        public final String getLabel() {
            int k3 = k1 + 61;
            k2 = k3 % 128;

            String str;


            // k3 là số lẻ
            if (k3 % 2 != 0) {
                str = decryptChunks(new int[]{}, 6 >>> ViewConfiguration.getScrollBarSize() - 11);
            } else {

                str = decryptChunks(new int[]{}, (ViewConfiguration.getScrollBarSize() >> 8) + 27);
            }
            // intern returns the pooled instance, so repeated calls share one String object.
            String className = str.intern();

            k1 = (k2 + 75) % 128;

            return className;
        }

        @Override
        public final Class getType() {
            int next = k1 + 41;
            k2 = next % 128;
            if (next % 2 != 0) {
                // throws ArithmeticException
                int crash = 77 / 0;
            }
            return MBridgeSDK.class;
        }
    }


    public static final class CharStringProvider extends BaseInfo {
        public static int v1 = 1;
        public static int v2 = 0;
        public static char[] encodedChars = new char[0];
        public static long key = 8244718556352548132L;

        /**
         * Each output char is encodedChars[offset + i] XOR (i * key) XOR startChar, cut to 16 bits
         * by the cast. At i = 0 the key term is 0. For example, 0x41 with startChar 0x01 gives
         * 0x40. offset + length must fit inside encodedChars.
         */
        public static String decodeChars(char startChar, int offset, int length) {
            // DecodeState.counter is a shared static loop index, so the lock serialises callers.
            synchronized (DecodeState.lock) {
                char[] chars = new char[length];

                for (DecodeState.counter = 0; DecodeState.counter < length; ) {
                    int idx = DecodeState.counter;
                    chars[idx] = (char) (encodedChars[offset + idx] ^ ((long) idx * key) ^ (long) startChar);
                    DecodeState.counter = DecodeState.counter + 1;
                }

                return new String(chars);
            }
        }

        @Override
        public final BaseAdapter2 getProvider() {
            // Builds a Primary adapter from the decoded name, unlike ChunkStringProvider, which
            // uses Secondary.
            EndpointFactory.Primary provider = new EndpointFactory.Primary(getName());
            v1 = (v2 + 65) % 128;

            return provider;
        }

        @Override
        public final String getName() {

            v2 = (v1 + 45) % 128;
            String name = decodeChars((char) (54921 - (ViewConfiguration.getScrollDefaultDelay() >> 16)), 31 - ExpandableListView.getPackedPositionType(0L), 9 - View.resolveSize(0, 0)).intern();
            v2 = (v1 + 11) % 128;
            return name;
        }

        @Override
        public final String getLabel() {

            int next = v1 + 37;
            v2 = next % 128;
            // The thread time is compared with -1, not 0. Below -1 gives -1, exactly -1 gives 0,
            // and anything else gives 1. So a time of 500 gives a start char of 65535 in the odd
            // branch and 0 in the even branch.
            long threadTime = SystemClock.currentThreadTimeMillis();
            //modulo 2 để kiểm tra next là số chẵn hay lẻ
            int maxValue;
            String result;
            if (next % 2 != 0) {
                char c = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) * -1);

                maxValue = 1 * TextUtils.getOffsetBefore("", 1); // start
                result = decodeChars(c, maxValue, 17 / View.getDefaultSize(0, 0)).intern();
            } else {

                char c1 = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1);
                maxValue = TextUtils.getOffsetBefore("", 0); // start
                result = decodeChars(c1, maxValue, 31 - View.getDefaultSize(0, 0)).intern();
            }
            int after = v2 + 77;
            v1 = after % 128;
            if (after % 2 == 0) {
                throw null;
            }


            return result;
        }

        @Override
        public final Class getType() {
            // v1 is read once, so both updates use the same base. The second overwrites the first,
            // leaving v2 at (v1 + 65) % 128.
            int current = v1;
            v2 = (current + 79) % 128;

            Object objectInfo = MIntegralSDK.class;
            v2 = (current + 65) % 128;

            return (Class) objectInfo;
        }
    }

}
