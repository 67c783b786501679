/*
 * Describes an integration for one third-party SDK: its name, an identifier, the SDK's entry class
 * and an adapter factory. getName and getIdentifier produce their text through decodeChars. That
 * routine runs a multiply-with-carry style generator over two four-char state arrays and XORs its
 * output with the input chars and three static key fields. createAdapter labels the new adapter
 * with getName(), and getSdkClass returns the imported SDK class. Each method also moves the
 * static stateSeed/stateIndex counters, keeping them modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.chartboost.sdk.Chartboost;

public final class EncodedStringProvider extends BaseInfo {
    @Override
    public final String getName() {
        int i = stateSeed + 33;
        stateIndex = i % 128;
        String str;
        if (i % 2 != 0) {
            // Parity only chooses the seed char: getScrollDefaultDelay() + 25 in one branch and
            // getScrollDefaultDelay() >> 16 in the other. The strings and the int argument are the
            // same in both.
            str = decodeChars((char) (ViewConfiguration.getScrollDefaultDelay() + 25), "", "", "", TextUtils.getTrimmedLength(""));
        } else {
            str = decodeChars((char) (ViewConfiguration.getScrollDefaultDelay() >> 16), "", "", "", TextUtils.getTrimmedLength(""));
        }
        String intern = str.intern();
        stateSeed = (stateIndex + 1) % 128;
        return intern;
    }

    @Override
    public final BaseAdapter2 createAdapter() {
        // The adapter's label comes from getName(), so creating one also decodes the name and
        // moves the counters.
        ChartboostAdapter adapter = new ChartboostAdapter(getName());
        stateSeed = (stateIndex + 107) % 128;
        return adapter;
    }

    @Override
    public final String getIdentifier() {
        stateIndex = (stateSeed + 31) % 128;
        long uptimeMillis = SystemClock.uptimeMillis();
        long uptimeMillis2 = SystemClock.uptimeMillis();
        // The ternaries compute the sign of the uptime. Once uptime is positive, c = 3582 - 1 =
        // 3581 and i = 1 - 937061542 = -937061541.
        String intern =
                decodeChars((char) (3582 - (uptimeMillis < 0 ? -1 : (uptimeMillis == 0 ? 0 : 1))),
                        "", "", "", (uptimeMillis2 < 0 ? -1 : (uptimeMillis2 == 0 ? 0 : 1)) - 937061542)
                        .intern();
        int i = stateIndex + 107;
        stateSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return intern;
    }

    @Override
    public final Class getSdkClass() {
        // The counter update is split: stateIndex gets (stateSeed + 13) % 128, and stateSeed is
        // then derived from that value plus 75.
        int i = stateSeed + 13;
        int i2 = i % 128;
        stateIndex = i2;
        if (i % 2 != 0) {
            Class<Chartboost> chartboost = Chartboost.class;
            throw null;
        }
        Class<Chartboost> chartboost = Chartboost.class;
        i2 += 75;
        stateSeed = i2 % 128;
        return chartboost;
    }

    public static int stateIndex;
    public static int stateSeed = 1;
    public static long xorKeyLong;
    public static int xorKeyInt;

    public static char xorKeyChar = '\u0379';

    // Decodes an obfuscated string with a multiply-with-carry keystream.
    public static String decodeChars(char c, String str, String str2, String str3, int i) {
        char[] cArr = str3 != null ? str3.toCharArray() : null;
        char[] cArr2 = str2 != null ? str2.toCharArray() : null;
        char[] cArr3 = str != null ? str.toCharArray() : null;
        synchronized (CipherState.lock) {
            // Both state arrays are cloned, so the caller's char arrays are never modified.
            // Indices run 0..3, so str and str2 each need at least four chars. A null in either
            // throws NullPointerException on the clone.
            char[] cArr4 = (char[]) cArr2.clone();
            char[] cArr5 = (char[]) cArr3.clone();
            // c is XORed into the first multiplier entry and i is added to the third carry entry;
            // these two values seed the generator.
            cArr4[0] = (char) (cArr4[0] ^ c);
            cArr5[2] = (char) (cArr5[2] + i);
            int length = cArr.length;
            char[] cArr6 = new char[length];
            CipherState.position = 0;
            while (CipherState.position < length) {
                int i2 = (CipherState.position + 2) % 4;
                int i3 = (CipherState.position + 3) % 4;
                // At p = 0: i2 = 2 and i3 = 3. The output is (carry[2] + mult[0] * 32718) % 65535,
                // and the new carry[3] is (carry[2] + mult[3] * 32718) / 65535.
                char scratch = (char) ((cArr5[i2] + (cArr4[CipherState.position % 4] * 32718)) % 65535);
                CipherState.scratch = scratch;
                cArr5[i3] = (char) ((cArr5[i2] + (cArr4[i3] * 32718)) / 65535);
                cArr4[i3] = scratch;
                // XOR with the long promotes the whole expression to long, and the char cast then
                // keeps only its low 16 bits.
                cArr6[CipherState.position] =
                        (char) (scratch ^ cArr[CipherState.position] ^ xorKeyLong ^ xorKeyInt ^ xorKeyChar);
                CipherState.position++;
            }
            return new String(cArr6);
        }
    }
}
