package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Process;
import android.view.ViewConfiguration;

public final class TextDecoder
        extends DecoderBase {

    public static int counter = 1;
    public static char base = '\u0002';
    public static char[] table = new char[] {'>', '=', '?', '@'};
    public static int rollingIndex;

    public TextDecoder(Config bridgeSpecificParams, Config initConfig) {
        super(bridgeSpecificParams, initConfig);
    }

    // Decodes character pairs using a grid-based substitution over the table.
    public static String decodeText(int length, String scrambled, byte key) {
        char[] input = scrambled != null ? scrambled.toCharArray() : null;

        synchronized (CipherState2.lock) {
            char[] cTable = TextDecoder.table;
            char cBase = TextDecoder.base;

            char[] output = new char[length];
            int j;

            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - key);
            }
            if (length <= 1) {
                return new String(output);
            }

            for (CipherState2.pairIndex = 0; CipherState2.pairIndex < length; CipherState2.pairIndex += 2) {
                CipherState2.firstChar = input[CipherState2.pairIndex];
                CipherState2.secondChar = input[CipherState2.pairIndex + 1];
                if (CipherState2.firstChar == CipherState2.secondChar) {
                    output[CipherState2.pairIndex] = (char) (CipherState2.firstChar - key);
                    output[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - key);
                } else {
                    CipherState2.firstRow = CipherState2.firstChar / cBase;
                    CipherState2.firstCol = CipherState2.firstChar % cBase;
                    CipherState2.secondRow = CipherState2.secondChar / cBase;
                    CipherState2.secondCol = CipherState2.secondChar % cBase;

                    if (CipherState2.firstCol == CipherState2.secondCol) {
                        CipherState2.firstRow =
                                (CipherState2.firstRow + cBase - 1) % cBase;
                        CipherState2.secondRow =
                                (CipherState2.secondRow + cBase - 1) % cBase;

                        j = CipherState2.firstRow * cBase + CipherState2.firstCol;
                        int k =
                                CipherState2.secondRow * cBase + CipherState2.secondCol;
                        output[CipherState2.pairIndex] = cTable[j];
                        output[CipherState2.pairIndex + 1] = cTable[k];
                    } else if (CipherState2.firstRow == CipherState2.secondRow) {
                        CipherState2.firstCol =
                                (CipherState2.firstCol + cBase - 1) % cBase;
                        CipherState2.secondCol =
                                (CipherState2.secondCol + cBase - 1) % cBase;

                        j = CipherState2.firstRow * cBase + CipherState2.firstCol;
                        int k =
                                CipherState2.secondRow * cBase + CipherState2.secondCol;
                        output[CipherState2.pairIndex] = cTable[j];
                        output[CipherState2.pairIndex + 1] = cTable[k];
                    } else {
                        j = CipherState2.firstRow * cBase + CipherState2.secondCol;
                        int k =
                                CipherState2.secondRow * cBase + CipherState2.firstCol;
                        output[CipherState2.pairIndex] = cTable[j];
                        output[CipherState2.pairIndex + 1] = cTable[k];
                    }
                }
            }
            return String.copyValueOf(output);
        }
    }

    @Override
    public final boolean matchesOrdering(final int slot) {
        int current = counter;
        int next = (current + 97) % 128;
        rollingIndex = next;
        if (slot < 0) {
            current += 91;
            rollingIndex = current % 128;
            if (current % 2 != 0) {
                int i = 66 / 0;
            }
            return false;
        }
        next += 45;
        counter = next % 128;
        if (next % 2 != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String getStorageKey() {
        rollingIndex = (counter + 11) % 128;
        String deps = rollingIndex % 2 == 0 ? decodeText((Process.myPid() >> 22) + 2,
                "\u0001\u0000", (byte) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 103)) :
                decodeText(5 / (Process.myPid() << 52),
                        "\u0001\u0000", (byte) (ViewConfiguration.getKeyRepeatDelay() + 146));
        return deps.intern();
    }
}
