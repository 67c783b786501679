/*
 * Division operation whose result type follows its operands and whose label comes from
 * decodeBlocks; the shared stateA and stateB counters advance modulo 128 as its methods run.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.widget.ExpandableListView;

/**
 * Operation for division.
 */
public final class DivisionOperation extends ArithmeticOperation {
    public static char keyA = '\u5b56';
    public static char keyB = '\ud1e3';
    public static char keyC = '\uf9fc';
    public static char keyD = '\u3985';
    public static int stateA;
    public static int stateB = 1;

    public DivisionOperation(BaseNode node1, BaseNode node2) {
        super(node1, node2);
    }

    @Override
    public final String getLabel() {
        stateB = (stateA + 73) % 128;
        String intern = decodeBlocks("", 1 - ExpandableListView.getPackedPositionType(0L)).intern();
        stateB = (stateA + 75) % 128;
        return intern;
    }

    /**
     * Any Double operand gives Double division (7.0/2 is 3.5); otherwise any Long gives Long
     * division, else int division, both truncating toward zero (7/2 is 3), and a zero integer
     * divisor throws ArithmeticException.
     */
    @Override
    public final Number divide(Number number, Number number2) {
        if (!(number instanceof Double)) {
            int counter = stateB;
            int next = counter + 89;
            stateA = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            if (!(number2 instanceof Double)) {
                if (!(number instanceof Long)) {
                    counter += 91;
                    stateA = counter % 128;
                    if (counter % 2 != 0) {
                        throw null;
                    }
                    if (!(number2 instanceof Long)) {
                        return Integer.valueOf(number.intValue() / number2.intValue());
                    }
                }
                Long valueOf = Long.valueOf(number.longValue() / number2.longValue());
                stateA = (stateB + 123) % 128;
                return valueOf;
            }
        }
        return Double.valueOf(number.doubleValue() / number2.doubleValue());
    }

    /**
     * Decodes two-char blocks with sixteen rounds and returns the first i chars.
     */
    public static String decodeBlocks(String str, int i) {
        char[] charArray = str != null ? str.toCharArray() : null;
        // The lock guards the static loop index SharedState.counter; the input length must be
        // even, since each step reads a pair of chars, and i must be at most that length.
        synchronized (SharedState.lock) {
            char[] cArr = new char[charArray.length];
            char[] block = new char[2];
            for (SharedState.counter = 0; SharedState.counter < charArray.length; SharedState.counter += 2) {
                block[0] = charArray[SharedState.counter];
                block[1] = charArray[SharedState.counter + 1];
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    // Each round subtracts from one half a mix of the other half, the running sum
                    // and two key chars; sum starts at 58224 and drops 40503 per round, so round
                    // sixteen uses 58224 - 15*40503 = -549321.
                    block[1] = (char) (block[1] - ((block[0] + sum) ^ ((block[0] << 4) + keyC) ^ ((block[0] >>> 5) + keyD)));
                    block[0] = (char) (block[0] - (((block[1] >>> 5) + keyB) ^ ((block[1] + sum) ^ ((block[1] << 4) + keyA))));
                    sum -= 40503;
                }
                cArr[SharedState.counter] = block[0];
                cArr[SharedState.counter + 1] = block[1];
            }
            return new String(cArr, 0, i);
        }
    }
}
