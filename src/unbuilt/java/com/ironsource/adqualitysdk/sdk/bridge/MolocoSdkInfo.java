/*
 * Describes one SDK for the bridge layer. getType returns the Moloco entry class, getProvider
 * wraps this object's name in a new MolocoBridge, and getName and getLabel produce their text
 * through decodeString. decodeString XORs each char with the seed times its index and with the low
 * 16 bits of key.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Process;
import android.text.TextUtils;

import com.moloco.sdk.publisher.Moloco;

public final class MolocoSdkInfo extends BaseInfo {
    public static int stateStep = 1;
    public static long key = -6640061344740042305L;
    public static int stateCounter = 0;

    // decodes an obfuscated string constant with a position-dependent xor
    public static String decodeString(String source, int seed) {
        // source must be non-null, because its length drives the loop.
        char[] sourceChars = (char[])(source != null ? source.toCharArray() : source);
        synchronized(CipherState3.lock) {
            CipherState3.lockCountB = seed;
            char[] output = new char[sourceChars.length];
            CipherState3.lockCountA = 0;
            while(CipherState3.lockCountA < sourceChars.length) {
                // With seed 3, the char at index 2 is first XORed with 6, and index 0 is always
                // XORed with 0; the final cast to char keeps only the low 16 bits of the XOR with
                // key.
                output[CipherState3.lockCountA] = ((char)(((char)(((long)(((char)(sourceChars[CipherState3.lockCountA] ^ CipherState3.lockCountB
                        * CipherState3.lockCountA))) ^ MolocoSdkInfo.key)))));
                ++CipherState3.lockCountA;
            }

            return new String(output);
        }
    }

    @Override
    public final String getName() {
        stateStep = (stateCounter + 97) % 128;
        // Process.myTid() >> 22 is 0 for any thread id below 4194304, which gives a seed of 36061.
        String name = decodeString("", (Process.myTid() >> 22) + 36061).intern();
        stateCounter = (stateStep + 37) % 128;
        return name;
    }

    @Override
    public final BaseAdapter2 getProvider() {
        Object adapter = new MolocoBridge(this.getName());
        stateCounter = (stateStep + 123) % 128;
        return ((BaseAdapter2)adapter);
    }

    @Override
    public final String getLabel() {
        stateStep = (stateCounter + 105) % 128;
        // TextUtils.lastIndexOf finds nothing in an empty string and returns -1, which makes the
        // seed 13829.
        String label = decodeString("", 13828 - TextUtils.lastIndexOf("", '0', 0, 0)).intern();
        stateCounter = (stateStep + 39) % 128;
        return label;
    }

    @Override
    public final Class getType() {
        int step = stateStep;
        int next = step + 41;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        step += 109;
        stateCounter = step % 128;
        return Moloco.class;
    }
}
