/*
 * Computes a keyed MAC over a string and returns it encoded by ByteEncoder. The algorithm name,
 * the key, its charset and two patterns all come from constants, and the input has every match of
 * both patterns removed before hashing. Any exception during setup or hashing is logged through
 * SdkLog.info with its localized message, and null is returned. decodeStringType2 follows the same
 * steps as ReportSender's routine, but slices this class's own charTable.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class SignatureUtil {
    /**
     * Source characters sliced by this class's decodeStringType2.
     */
    public static char charTable[] = {};
    /**
     * counter and seed are class-wide values, and updates keep counter in 0..127 by taking the
     * result modulo 128.
     */
    public static int counter = 1;
    public static int seed;

    /**
     * Returns the encoded MAC, or null on any exception. A null str throws inside the try at
     * replaceAll, so it too is logged and gives null.
     */
    public static String sign(String str) {
        String encode;
        try {
            Mac mac = Mac.getInstance(new String(new char[]{}));
            // The key spec is built with mac.getAlgorithm(), so the key type always matches the
            // Mac instance.
            mac.init(new SecretKeySpec(decodeStringType2("",
                    new int[]{}, true).intern()
                    .getBytes(decodeStringType2("", new int[]{}, true).intern()), mac.getAlgorithm()));
            // The input is stripped of two patterns in turn, converted to bytes with a constant
            // charset, and then passed to doFinal. ByteEncoder turns the resulting bytes into the
            // returned string.
            encode = ByteEncoder.encode(
                    mac.doFinal(str.replaceAll(decodeStringType2("", new int[]{}, true).intern(), "")
                            .replaceAll(decodeStringType2("", new int[]{}, true).intern(), "")
                            .getBytes(decodeStringType2("", new int[]{}, true).intern())));
        } catch (Exception e) {
            SdkLog.info(decodeStringType2("", new int[]{}, false).intern(),
                    decodeStringType2("", new int[]{}, false).intern() + e.getLocalizedMessage());
            return null;
        }
        int next = seed + 109;
        counter = next % 128;
        if (next % 2 == 0) {
            int trap = 23 / 0;
        }
        return encode;
    }

    // Decodes an obfuscated string from the char table
    public static String decodeStringType2(String key, int keys[], boolean flag) {
        byte[] bytes = null;

        try {
            if (key != null) {
                bytes = key.getBytes("");
            }
            char buffer[] = null;
            // Uses the same DecoderState.LOCK and index as ReportSender's decoder, so decodes from
            // both classes run one at a time.
            synchronized (DecoderState.LOCK) {
                int offset = keys[0];
                int length = keys[1];
                int operation = keys[2];
                int lastByte = keys[3];
                char[] rawChars = charTable;
                buffer = new char[length];
                System.arraycopy(rawChars, offset, buffer, 0, length);
                // Mixing with key bytes: each output char is twice the buffer char minus the
                // previous output char, plus 1 when that key byte is 1.
                if (bytes != null) {
                    char[] resultA = new char[length];
                    DecoderState.index = 0;
                    char prevChar = 0;
                    while (DecoderState.index < length) {
                        int current = bytes[DecoderState.index];
                        int curChar = buffer[DecoderState.index];
                        if (current == 1) {
                            resultA[DecoderState.index] = (char)(curChar + curChar + 1 - prevChar);
                        }
                        else {
                            resultA[DecoderState.index] = (char)(curChar + curChar - prevChar);
                        }
                        prevChar = resultA[DecoderState.index];
                        DecoderState.index++;
                    }
                    buffer = resultA;
                }
                if (lastByte > 0 ) {
                    char[] resultB = new char[length];
                    System.arraycopy(buffer, 0, resultB, 0, length);
                    int temp = length - lastByte;
                    System.arraycopy(resultB, 0, buffer, temp, lastByte);
                    System.arraycopy(resultB, lastByte, buffer, 0, temp);
                }
                if( flag) {
                    char[] resultC = new char[length];
                    DecoderState.index = 0;
                    while (DecoderState.index < length) {
                        char element = buffer[length - DecoderState.index - 1];
                        resultC[DecoderState.index] = element;
                        DecoderState.index++;
                    }
                    buffer = resultC;
                }
                // Subtracts keys[2] from every char after any rotation and reversal.
                if (operation  > 0) {
                    DecoderState.index = 0;
                    while (DecoderState.index < length) {
                        int current = buffer[DecoderState.index];
                        int op = keys[2];
                        current = current - op;
                        buffer[DecoderState.index] = (char)current;
                        DecoderState.index++;
                    }
                }
            }
            String resultStr = new String(buffer);
            return resultStr;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The generic cast rethrows the original Throwable unchanged, even a checked one, without
     * declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
