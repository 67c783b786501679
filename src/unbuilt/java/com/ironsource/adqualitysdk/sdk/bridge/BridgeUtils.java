/*
 * Static helpers: clock readers, a task runner, a password-based decryptor with its hex parser, a
 * deduplicating list merge, and the block decoder xteaDecrypt, whose output supplies the cipher
 * and key-factory names, charset and log text used by the others. decryptAes parses its IV and
 * salt through hexToBytes. Exceptions in executeAsync and decryptAes are caught and passed to
 * SdkLogger.logException. The guardCounter and guardSeed pair is stepped modulo 128 across calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public abstract class BridgeUtils {
    public static int guardCounter;
    public static int guardSeed = 1;
    public static int[] cipherKeys = {};

    /**
     * Wall-clock time, so it moves when the device clock is changed, unlike getElapsedRealtime,
     * which counts from boot including deep sleep.
     */
    public static long getCurrentTimeMillis() {
        guardSeed = (guardCounter + 51) % 128;
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        int i = guardCounter + 123;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return timeInMillis;
    }

    public static long getElapsedRealtime() {
        guardCounter = (guardSeed + 43) % 128;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int i = guardSeed + 9;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return elapsedRealtime;
    }

    public static void executeAsync(BackgroundTask task) {
        guardCounter = (guardSeed + 49) % 128;
        try {
            // Each call makes a new single-thread executor for just this task, so tasks from
            // separate calls have no ordering between them.
            Executors.newSingleThreadExecutor().execute(task);
        } catch (Throwable th) {
            // A failed submission is logged with a false flag and not rethrown; the guard step
            // after the try then does not run.
            float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
            SdkLogger.logException(xteaDecrypt(new int[0], 14 - (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1)).intern(), xteaDecrypt(new int[0], 26 - View.getDefaultSize(0, 0)).intern(), th, false);
            return;
        }
        guardCounter = (guardSeed + 107) % 128;
    }

    /**
     * Decrypts base64 data (its first 16 bytes skipped) with a PBE-derived key; the IV and salt are hex strings.
     */
    public static String decryptAes(String str, String str2, String str3, String str4) {
        StringBuilder sb = new StringBuilder();
        try {
            // Flag 0 is Base64.DEFAULT; the first 16 decoded bytes are skipped, and input shorter
            // than 16 bytes makes copyOfRange throw into the outer catch.
            byte[] decode = Base64.decode(str.getBytes(), 0);
            byte[] bArr = Arrays.copyOfRange(decode, 16, decode.length);
            InputStream cipherInputStream = null;
            try {
                byte[] hexToBytes = hexToBytes(str3);
                byte[] hexToBytes2 = hexToBytes(str4);
                float complexToFloat = TypedValue.complexToFloat(0);
                Cipher instance = Cipher.getInstance(xteaDecrypt(new int[0], (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1) + 20).intern());
                // str2 is the password and hex-decoded str4 the salt, with one iteration and a
                // 256-bit key length.
                PBEKeySpec pBEKeySpec = new PBEKeySpec(str2.toCharArray(), hexToBytes2, 1, 256);
                // Mode 2 is Cipher.DECRYPT_MODE; the IV uses only the first getBlockSize() bytes
                // of hex-decoded str3, so str3 must supply at least that many.
                instance.init(2, SecretKeyFactory.getInstance(xteaDecrypt(new int[0], KeyEvent.normalizeMetaState(0) + 34).intern(), xteaDecrypt(new int[0], 2 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern()).generateSecret(pBEKeySpec), new IvParameterSpec(hexToBytes, 0, instance.getBlockSize()));
                cipherInputStream = new CipherInputStream(new ByteArrayInputStream(bArr), instance);
                xteaDecrypt(new int[0], 5 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern();
                byte[] bArr2 = new byte[8192];
                // Reads 8 KB chunks until read returns -1, turning each chunk into text separately
                // before appending it.
                int read = cipherInputStream.read(bArr2);
                while (read >= 0) {
                    sb.append(new String(bArr2, 0, read, xteaDecrypt(new int[0], 5 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern()));
                    read = cipherInputStream.read(bArr2);
                }
            } catch (Throwable th) {
                // A decryption failure is logged and leaves sb holding whatever chunks were
                // already appended, so the result can be partial or empty.
                try {
                    String tag = xteaDecrypt(new int[0], 14 - KeyEvent.getDeadChar(0, 0)).intern();
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    SdkLogger.logException(tag, xteaDecrypt(new int[0], (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 22).intern(), th, false);
                } catch (Throwable th2) {
                    // Only if logging itself throws is the stream closed here and the error
                    // rethrown to the outer catch; otherwise the close below runs.
                    if (cipherInputStream != null) {
                        try {
                            cipherInputStream.close();
                        } catch (Throwable e) {
                        }
                    }
                    throw th2;
                }
                if (cipherInputStream == null) {
                    guardCounter = (guardSeed + 125) % 128;
                }
            }
            if (cipherInputStream != null) {
                try {
                    cipherInputStream.close();
                } catch (Throwable e) {
                }
            }
        } catch (Throwable th3) {
            SdkLogger.logException(xteaDecrypt(new int[0], TextUtils.indexOf("", "", 0, 0) + 14).intern(), xteaDecrypt(new int[0], 27 - Color.red(0)).intern(), th3, false);
        }
        String result = sb.toString();
        int i = guardCounter + 103;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return result;
    }

    public static byte[] hexToBytes(String str) {
        int length = str.length();
        byte[] bArr = new byte[(length / 2)];
        guardCounter = (guardSeed + 81) % 128;
        int i = 0;
        while (i < length) {
            int step = guardSeed + 81;
            guardCounter = step % 128;
            if (step % 2 != 0) {
                bArr[i >> 2] = (byte) ((Character.digit(str.charAt(i), 67) * 4) - Character.digit(str.charAt(i % 0), 56));
                i += 75;
                continue;
            }
            // Two hex digits per byte, high digit first: "1f" gives (1 << 4) + 15 = 31. An odd
            // length makes charAt(i + 1) throw, and a non-hex char gives digit -1 and a wrong
            // byte.
            bArr[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
            i += 2;
        }
        return bArr;
    }

    public static List mergeLists(List list, List list2) {
        // The set drops duplicates within and across both lists, and the returned list follows
        // hash order, not input order; list2 may be null, list may not.
        HashSet hashSet = new HashSet(list);
        if (list2 != null) {
            int i = guardSeed + 39;
            guardCounter = i % 128;
            if (i % 2 != 0) {
                hashSet.addAll(list2);
                throw null;
            }
            hashSet.addAll(list2);
        }
        ArrayList arrayList = new ArrayList(hashSet);
        int i = guardSeed + 113;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return arrayList;
    }

    /**
     * Decodes packed int pairs with a 16-round Feistel cipher keyed by {@link #cipherKeys}.
     */
    public static String xteaDecrypt(int[] iArr, int i) {
        // The lock guards CryptoUtil's static stateA, stateB and stateC, which every call reuses
        // as working registers.
        synchronized (CryptoUtil.lock) {
            char[] cArr = new char[4];
            char[] cArr2 = new char[(iArr.length << 1)];
            int[] iArr2 = new int[cipherKeys.length];
            // The reverseInts calls act on this copy, never on cipherKeys itself; at least 18 keys
            // are needed, 16 for the rounds and two applied afterwards.
            System.arraycopy(cipherKeys, 0, iArr2, 0, iArr2.length);
            CryptoUtil.stateA = 0;
            // Each pair of ints forms one block, so iArr needs even length or iArr[stateA + 1]
            // throws.
            while (CryptoUtil.stateA < iArr.length) {
                cArr[0] = (char) (iArr[CryptoUtil.stateA] >> 16);
                cArr[1] = (char) iArr[CryptoUtil.stateA];
                cArr[2] = (char) (iArr[CryptoUtil.stateA + 1] >> 16);
                cArr[3] = (char) iArr[CryptoUtil.stateA + 1];
                // Chars are unsigned 16-bit, so this rebuilds the int: 0x00010002 splits into
                // chars 1 and 2 and rejoins as 0x00010002.
                CryptoUtil.stateB = (cArr[0] << 16) + cArr[1];
                CryptoUtil.stateC = (cArr[2] << 16) + cArr[3];
                CryptoUtil.reverseInts(iArr2);
                for (int i2 = 0; i2 < 16; i2++) {
                    // Each round XORs the left half with the next key, feeds it through tTransform
                    // into the right half, then swaps the halves.
                    int i3 = CryptoUtil.stateB ^ iArr2[i2];
                    CryptoUtil.stateB = i3;
                    CryptoUtil.stateC = CryptoUtil.tTransform(i3) ^ CryptoUtil.stateC;
                    int i4 = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = i4;
                }
                // Undoes the swap made by the last round before the two final key XORs.
                int i5 = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = i5;
                CryptoUtil.stateC ^= iArr2[16];
                CryptoUtil.stateB ^= iArr2[17];
                cArr[0] = (char) (CryptoUtil.stateB >>> 16);
                cArr[1] = (char) CryptoUtil.stateB;
                cArr[2] = (char) (CryptoUtil.stateC >>> 16);
                cArr[3] = (char) CryptoUtil.stateC;
                CryptoUtil.reverseInts(iArr2);
                // stateA advances by 2 per block, so block k (stateA = 2k) writes output chars 4k
                // to 4k + 3.
                cArr2[CryptoUtil.stateA << 1] = cArr[0];
                cArr2[(CryptoUtil.stateA << 1) + 1] = cArr[1];
                cArr2[(CryptoUtil.stateA << 1) + 2] = cArr[2];
                cArr2[(CryptoUtil.stateA << 1) + 3] = cArr[3];
                CryptoUtil.stateA += 2;
            }
            // Only the first i chars are returned; an i above twice iArr.length makes the String
            // constructor throw.
            return new String(cArr2, 0, i);
        }
    }
}
