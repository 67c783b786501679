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

        synchronized (UnscrambleState.lock) {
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

            for (UnscrambleState.pairIndex = 0; UnscrambleState.pairIndex < length; UnscrambleState.pairIndex += 2) {
                UnscrambleState.firstChar = input[UnscrambleState.pairIndex];
                UnscrambleState.secondChar = input[UnscrambleState.pairIndex + 1];
                if (UnscrambleState.firstChar == UnscrambleState.secondChar) {
                    output[UnscrambleState.pairIndex] = (char) (UnscrambleState.firstChar - key);
                    output[UnscrambleState.pairIndex + 1] = (char) (UnscrambleState.secondChar - key);
                } else {
                    UnscrambleState.firstRow = UnscrambleState.firstChar / cBase;
                    UnscrambleState.firstCol = UnscrambleState.firstChar % cBase;
                    UnscrambleState.secondRow = UnscrambleState.secondChar / cBase;
                    UnscrambleState.secondCol = UnscrambleState.secondChar % cBase;

                    if (UnscrambleState.firstCol == UnscrambleState.secondCol) {
                        UnscrambleState.firstRow =
                                (UnscrambleState.firstRow + cBase - 1) % cBase;
                        UnscrambleState.secondRow =
                                (UnscrambleState.secondRow + cBase - 1) % cBase;

                        j = UnscrambleState.firstRow * cBase + UnscrambleState.firstCol;
                        int k =
                                UnscrambleState.secondRow * cBase + UnscrambleState.secondCol;
                        output[UnscrambleState.pairIndex] = cTable[j];
                        output[UnscrambleState.pairIndex + 1] = cTable[k];
                    } else if (UnscrambleState.firstRow == UnscrambleState.secondRow) {
                        UnscrambleState.firstCol =
                                (UnscrambleState.firstCol + cBase - 1) % cBase;
                        UnscrambleState.secondCol =
                                (UnscrambleState.secondCol + cBase - 1) % cBase;

                        j = UnscrambleState.firstRow * cBase + UnscrambleState.firstCol;
                        int k =
                                UnscrambleState.secondRow * cBase + UnscrambleState.secondCol;
                        output[UnscrambleState.pairIndex] = cTable[j];
                        output[UnscrambleState.pairIndex + 1] = cTable[k];
                    } else {
                        j = UnscrambleState.firstRow * cBase + UnscrambleState.secondCol;
                        int k =
                                UnscrambleState.secondRow * cBase + UnscrambleState.firstCol;
                        output[UnscrambleState.pairIndex] = cTable[j];
                        output[UnscrambleState.pairIndex + 1] = cTable[k];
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
