/*
 * Supplies a type, name key, label key and provider, decoding its keys in decrypt:
 * CharCipher.scrambleChars expands the input, then an XOR pass keyed by its first four chars
 * yields the text. getProvider builds a CipherStrings from getName, and each accessor steps
 * guardSeed and guardCounter modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

/**
 * The type Ad quality sdk keys.
 */
@SuppressWarnings("ALL")
public final class AdQualitySdkKeys extends BaseStringProvider {
    public static long cipherKey = 2010120503245456883L;
    public static int guardCounter;
    public static int guardSeed = 1;

    /**
     * @return Data type
     */
    @Override
    public final Class<?> getType() {
        int i = guardSeed + 113;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            int i1 = 14 / 0;
        }
        return IronSourceAdQuality.class;
    }

    /**
     * @return name key
     */
    @Override
    public final String getName() {
        guardSeed = (guardCounter + 73) % 128;
        // TextUtils.getOffsetBefore("", 0) returns 0, so the length passed is 1.
        String intern = decrypt("", 1 - TextUtils.getOffsetBefore("", 0)).intern();
        int i = guardSeed + 3;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            int i1 = 24 / 0;
        }
        return intern;
    }

    /**
     * @return label key
     */
    @Override
    public final String getLabel() {
        int i = guardSeed + 117;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            decrypt("", -((byte) KeyEvent.getModifierMetaStateMask())).intern();
            throw null;
        }
        return decrypt("", -((byte) KeyEvent.getModifierMetaStateMask())).intern();
    }

    /**
     * @return provider
     */
    @Override
    public final Endpoint getProvider() {
        CipherStrings provider = new CipherStrings(getName());
        int i = guardSeed + 111;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return provider;
    }

    /**
     * Decodes an obfuscated string; the first four chars of the scrambled buffer act as the key stream.
     */
    public static String decrypt(String s, int length) {
        char[] strChars = (s != null) ? s.toCharArray() : null;
        // The lock serializes the static CharCipher.scrambleIndex and scrambleOffset, which the
        // loop uses as working state.
        synchronized (CharCipher.lock) {
            char[] out = CharCipher.scrambleChars(cipherKey, strChars, length);
            // The loop starts at 4 and only writes indexes 4 and up, so the four key chars stay
            // unchanged while they are being read.
            CharCipher.scrambleIndex = 4;
            while (CharCipher.scrambleIndex < out.length) {
                CharCipher.scrambleOffset = CharCipher.scrambleIndex - 4;
                int index = CharCipher.scrambleIndex;
                // For index 6, the char is XOR-ed with out[2] and with the low 16 bits of 2 *
                // cipherKey.
                out[index] = (char) (int) (out[index] ^ out[index % 4] ^ CharCipher.scrambleOffset * cipherKey);
                CharCipher.scrambleIndex++;
            }
            // The four key chars are dropped; scrambleChars must return at least four chars, or
            // the negative count makes the String constructor throw.
            return new String(out, 4, out.length - 4);
        }
    }
}
