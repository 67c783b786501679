package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.AndroidCharacter;
import android.text.TextUtils;

public final class PairCipherOperator extends BaseOperator {

    public static int phase = 1;
    public static int cycle;
    public static char[] cipherTable = {};
    public static char gridWidth = '\u0003';

    @Override
    public final ResultValue evaluate(ExecutionContext context, Session session) {
        ResultValue s = new ResultValue(null);
        s.markEmpty();
        int i = cycle + 59;
        phase = i % 128;
        if (i % 2 == 0) {
            int trap = 80 / 0;
        }
        return s;
    }

    @Override
    public final String toString() {
        cycle = (phase + 85) % 128;
        String text = decode(AndroidCharacter.getMirror('0') - 39, "",
                (byte) (21 - TextUtils.indexOf("", ""))).intern();
        phase = (cycle + 43) % 128;
        return text;
    }

    /**
     * Decodes an obfuscated string by pairwise lookups in the cipher grid.
     */
    public static String decode(int length, String text, byte shift) {
        char[] chars = text != null ? text.toCharArray() : null;
        String result;
        synchronized (PairCipherState.lock) {
            char[] m = PairCipherOperator.cipherTable;
            char place = PairCipherOperator.gridWidth;
            char[] data = new char[length];
            if (length % 2 != 0) {
                length--;
                data[length] = (char) (chars[length] - shift);
            }

            if (length > 1) {
                PairCipherState.index = 0;
                while (PairCipherState.index < length) {
                    PairCipherState.first = chars[PairCipherState.index];
                    PairCipherState.second = chars[PairCipherState.index + 1];
                    if (PairCipherState.first == PairCipherState.second) {
                        data[PairCipherState.index] = (char) (PairCipherState.first - shift);
                        data[PairCipherState.index + 1] = (char) (PairCipherState.second - shift);
                    } else {
                        PairCipherState.firstRow = PairCipherState.first / place;
                        PairCipherState.firstColumn = PairCipherState.first % place;
                        PairCipherState.secondRow = PairCipherState.second / place;
                        PairCipherState.secondColumn = PairCipherState.second % place;
                        if (PairCipherState.firstColumn == PairCipherState.secondColumn) {
                            PairCipherState.firstRow = (PairCipherState.firstRow + place - 1) % place;
                            PairCipherState.secondRow = (PairCipherState.secondRow + place - 1) % place;
                            data[PairCipherState.index] = m[PairCipherState.firstRow * place + PairCipherState.firstColumn];
                            data[PairCipherState.index + 1] = m[PairCipherState.secondRow * place + PairCipherState.secondColumn];
                        } else if (PairCipherState.firstRow == PairCipherState.secondRow) {
                            PairCipherState.firstColumn = (PairCipherState.firstColumn + place - 1) % place;
                            PairCipherState.secondColumn = (PairCipherState.secondColumn + place - 1) % place;
                            data[PairCipherState.index] = m[PairCipherState.firstRow * place + PairCipherState.firstColumn];
                            data[PairCipherState.index + 1] = m[PairCipherState.secondRow * place + PairCipherState.secondColumn];
                        } else {
                            data[PairCipherState.index] = m[PairCipherState.firstRow * place + PairCipherState.secondColumn];
                            data[PairCipherState.index + 1] = m[PairCipherState.secondRow * place + PairCipherState.firstColumn];
                        }
                    }

                    PairCipherState.index += 2;
                }

            }

            result = new String(data);
        }
        return result;
    }

}
