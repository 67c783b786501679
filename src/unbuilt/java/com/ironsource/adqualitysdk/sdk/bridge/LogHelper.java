/*
 * Routes tagged log messages. Errors, info and callback messages all pass through logInternal to
 * ErrorLogger.logEvent, while warnings go straight to Logger2.logMessage. Each path prefixes the
 * tag with a string that decodeString builds from a static table under the DecodeState lock.
 * logInternal also passes the message's hash code in hex as an extra identifier, so identical
 * messages carry the same value. Each entry point updates the shared static counters flowState and
 * flowSeed modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.ViewConfiguration;

public abstract class LogHelper {
    public static int flowState;
    public static int flowSeed = 1;

    /**
     * th is passed on unchanged and the callback slot is null; logInfo passes null for both.
     */
    public static void logError(String tag, String msg, Throwable th) {
        int i = flowSeed + 73;
        flowState = i % 128;
        int parity = i % 2;
        logInternal(tag, msg, th, null);
        if (parity != 0) {
            throw null;
        }
    }

    public static void logInfo(String tag, String msg) {
        flowState = (flowSeed + 81) % 128;
        logInternal(tag, msg, null, null);
        int i = flowState + 91;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    public static void logWarning(String tag, String msg) {
        // This method bypasses logInternal, so no hex hash, throwable or callback is sent, and the
        // prefix is built with a different offset expression.
        Logger2.logMessage(decodeString(null, 127 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), null, "").intern() + tag, msg);
        int i = flowSeed + 69;
        flowState = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * The only entry point that forwards a LogCallback; otherwise it behaves like logInfo.
     */
    public static void logWithCallback(String tag, String msg, LogCallback logCallback) {
        flowState = (flowSeed + 123) % 128;
        logInternal(tag, msg, null, logCallback);
        int i = flowSeed + 13;
        flowState = i % 128;
        if (i % 2 != 0) {
            int i3 = 58 / 0;
        }
    }

    public static void logInternal(String tag, String msg, Throwable th, LogCallback logCallback) {
        // msg must be non-null because of msg.hashCode(); for example "abc" hashes to 96354, which
        // is 17862 in hex, and a negative hash gives eight hex digits.
        ErrorLogger.logEvent(decodeString(null, TextUtils.getOffsetBefore("", 0) + 127, null, "").intern() + tag, msg, Integer.toHexString(msg.hashCode()), th, logCallback, null, false);
        int i = flowState + 37;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * Key subtracted from each table entry that decodeString looks up.
     */
    public static int decodeKey = 222;
    public static boolean useCharSource = true;
    /**
     * useByteSource is tested first, so while both flags are true only the byte path runs.
     */
    public static boolean useByteSource = true;
    public static char[] charTable = {};

    /**
     * Decodes an obfuscated string through the shared character table.
     */
    public static String decodeString(String charSource, int offset, int[] intSource, String byteSource) {
        byte[] byteSourceInt;
        char[] charSourceInt;
        if (byteSource != null) {
            try {
                byteSourceInt = byteSource.getBytes("");
            } catch (Throwable exception) {
                throw rethrow(exception);
            }
        } else {
            byteSourceInt = null;
        }
        if (charSource != null) {
            charSourceInt = charSource.toCharArray();
        } else {
            charSourceInt = null;
        }
        // The static cursor and length in DecodeState are shared across classes, so the decode
        // runs under its lock.
        synchronized (DecodeState.lock) {
            char[] decodeTable = charTable;
            int keyValue = decodeKey;
            char[] charArr;
            int i;
            if (useByteSource) {
                charArr = new char[(DecodeState.length = byteSourceInt.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    // Builds the output from the last byte to the first; each char is table[byte +
                    // offset] - decodeKey.
                    charArr[DecodeState.cursor] = (char) (decodeTable[((int) byteSourceInt[(DecodeState.length - 1) - DecodeState.cursor]) + offset] - keyValue);
                    DecodeState.cursor++;
                }
                return new String(charArr);
            } else if (useCharSource) {
                charArr = new char[(DecodeState.length = charSourceInt.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    charArr[DecodeState.cursor] = (char) (decodeTable[charSourceInt[(DecodeState.length - 1) - DecodeState.cursor] - offset] - keyValue);
                    DecodeState.cursor++;
                }
                return new String(charArr);
            } else {
                charArr = new char[(DecodeState.length = intSource.length)];
                DecodeState.cursor = 0;
                while (true) {
                    i = DecodeState.cursor;
                    if (i >= DecodeState.length) {
                        break;
                    }
                    charArr[DecodeState.cursor] = (char) (decodeTable[intSource[(DecodeState.length - 1) - i] - offset] - keyValue);
                    DecodeState.cursor++;
                }
                return new String(charArr);
            }
        }
    }

    /**
     * Rethrows any Throwable unchecked without wrapping it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
