/*
 * Supplies a package name, class name, target class and handler for one provider, with both names
 * produced at run time by a digraph cipher over a square char grid. getPackageName feeds
 * createHandler, which wraps the name in an EcpmContinuation. getTargetClass returns
 * AppLovinSdk.class directly. The cipher keeps its working values in static CipherState2 fields,
 * so it runs under CipherState2.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinProvider extends BaseStringProvider {
    /**
     * Side length of the grid: alphabet is read as alphabetBase rows of alphabetBase chars,
     * indexed row * alphabetBase + column, so it needs at least alphabetBase squared entries.
     */
    public static char alphabetBase = 4;
    public static int lastIndex = 0;
    public static int nextIndex = 1;
    public static char[] alphabet = {};

    public static String decryptString(int length, String cipherText, byte shift) {
        char[] chars;
        if (cipherText != null)
            chars = cipherText.toCharArray();
        else
            chars = null;

        synchronized (CipherState2.lock) {
            char[] alphabet = AppLovinProvider.alphabet;
            char alphabetBase = AppLovinProvider.alphabetBase;

            char[] decrypted = new char[length];

            // An odd trailing char is only shifted; the rest is decoded in pairs
            if ((length % 2) != 0) {
                length--;
                decrypted[length] = (char) (chars[length] - shift);
            }

            // A length of 1 drops to 0 above, so no pair is processed.
            if (length > 1) {
                for (CipherState2.pairIndex = 0; CipherState2.pairIndex < length; CipherState2.pairIndex += 2) {
                    CipherState2.firstChar = chars[CipherState2.pairIndex];
                    CipherState2.secondChar = chars[CipherState2.pairIndex + 1];

                    // Two equal chars skip the grid; both are just shifted back.
                    if (CipherState2.firstChar == CipherState2.secondChar) {
                        decrypted[CipherState2.pairIndex] = (char) (CipherState2.firstChar - shift);
                        decrypted[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - shift);
                    } else {
                        // Each char value splits into row and column: with alphabetBase 4, value 9
                        // is row 2, column 1.
                        CipherState2.firstRow = CipherState2.firstChar / alphabetBase;
                        CipherState2.firstCol = CipherState2.firstChar % alphabetBase;
                        CipherState2.secondRow = CipherState2.secondChar / alphabetBase;
                        CipherState2.secondCol = CipherState2.secondChar % alphabetBase;

                        // Same column: each row moves up one, wrapping row 0 to the last row. With
                        // base 4, values 5 and 9 (rows 1 and 2, column 1) give alphabet[1] and
                        // alphabet[5].
                        if (CipherState2.firstCol == CipherState2.secondCol) {
                            CipherState2.firstRow = (CipherState2.firstRow + alphabetBase - 1 )% alphabetBase;
                            CipherState2.secondRow = (CipherState2.secondRow + alphabetBase - 1) % alphabetBase;
                            int temp = (int) (CipherState2.firstRow * alphabetBase + CipherState2.firstCol);
                            int temp2 = (int) (CipherState2.secondRow * alphabetBase + CipherState2.secondCol);
                            decrypted[CipherState2.pairIndex] = alphabet[temp];
                            decrypted[CipherState2.pairIndex + 1] = alphabet[temp2];
                        } else if (CipherState2.firstRow == CipherState2.secondRow) {
                            CipherState2.firstCol = (CipherState2.firstCol + alphabetBase - 1 )% alphabetBase;
                            CipherState2.secondCol = (CipherState2.secondCol + alphabetBase - 1) % alphabetBase;
                            int temp = (int) (CipherState2.firstRow * alphabetBase + CipherState2.firstCol);
                            int temp2 = (int) (CipherState2.secondRow * alphabetBase + CipherState2.secondCol);
                            decrypted[CipherState2.pairIndex] = alphabet[temp];
                            decrypted[CipherState2.pairIndex + 1] = alphabet[temp2];
                        } else {
                            int temp = (int) (CipherState2.firstRow * alphabetBase + CipherState2.secondCol);
                            int temp2 = (int) (CipherState2.secondRow * alphabetBase + CipherState2.firstCol);
                            decrypted[CipherState2.pairIndex] = alphabet[temp];
                            decrypted[CipherState2.pairIndex + 1] = alphabet[temp2];
                        }
                    }
                }
            }

            return new String(decrypted);
        }
    }

    @Override
    public final String getPackageName() {
        lastIndex = (nextIndex + 39) % 128;
        // Length and shift are built from framework calls with fixed arguments plus constants;
        // intern() returns the pooled instance.
        String str = decryptString(8 - TextUtils.getTrimmedLength(""), "", (byte) (View.combineMeasuredStates(0, 0) + 48)).intern();
        int i = (lastIndex + 125) % 128;
        nextIndex = i;
        switch (i % 2 == 0 ? '[' : (char) 11) {
            case 11:
                return str;
            default:
                throw null;
        }
    }

    @Override
    public final BaseAdapter2 createHandler() {
        // The handler is built around the decoded package name, so it runs the cipher on each
        // call.
        EcpmContinuation continuation = new EcpmContinuation(getPackageName());
        int i = lastIndex + 119;
        nextIndex = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return continuation;
    }

    @Override
    public final String getClassName() {
        lastIndex = (nextIndex + 41) % 128;
        // As in getPackageName, the length and shift are constants combined with framework calls
        // on fixed arguments.
        String str = decryptString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1 + 27, "", (byte) (Color.rgb(0, 0, 0) + 16777216 + 73)).intern();
        int i = lastIndex + 31;
        nextIndex = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return str;
    }

    @Override
    public final Class getTargetClass() {
        int i = nextIndex + 87;
        lastIndex = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        // A compile-time class reference, so the library declaring AppLovinSdk must be on the
        // classpath when this runs.
        return AppLovinSdk.class;
    }
}
