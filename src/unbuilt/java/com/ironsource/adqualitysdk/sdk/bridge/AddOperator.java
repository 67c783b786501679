/*
 * Implements addition for an expression-tree node. Both child nodes are evaluated against the same
 * context and session, and their values are joined as text or added as numbers depending on their
 * runtime types. A private helper turns a char string into text with a 16-round pair scheme keyed
 * by four static chars. That helper works under a lock it shares with other classes through
 * SharedState. The static index fields are rewritten modulo 128 by the methods and are shared by
 * every instance.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.widget.ExpandableListView;

public final class AddOperator extends BaseCipher {
    /**
     * Round keys for decryptString: keyC and keyD mix into the update of the second char of a
     * pair, keyA and keyB into the update of the first.
     */
    public static char keyA = 37311;
    public static char keyB = 50771;
    public static char keyC = 35555;
    public static char keyD = 56969;
    /**
     * Shared by all instances; the methods reassign them as sums taken modulo 128.
     */
    public static int lastIndex = 0;
    public static int currentIndex = 1;

    /**
     * Creates a new instance of the AddOperator.
     *
     * @param left the left side node of the addition.
     * @param right the right side node of the addition.
     */
    public AddOperator(BaseNode left, BaseNode right) {
        super(left, right);
    }

    @Override
    public final String getName() {
        lastIndex = (currentIndex + 83) % 128;
        // The length argument comes from a framework call with a fixed argument; intern() returns
        // the pooled instance of the resulting text.
        String str = decryptString("", ExpandableListView.getPackedPositionGroup(0L) + 1).intern();
        lastIndex = (currentIndex + 15) % 128;
        return str;
    }

    @Override
    public final ResultValue add(ExecutionContext executionContext, Session session) {
        int i = currentIndex + 97;
        lastIndex = i % 128;
        if (i % 2 != 0) {
            ResultValue k2 = getLeft().evaluate(executionContext, session);
            getRight().evaluate(executionContext, session);
            k2.getValue();
            throw null;
        }
        // Both operands are evaluated, left before right, before either type is inspected, so both
        // sides' effects happen even when the result is a concatenation.
        ResultValue k = getLeft().evaluate(executionContext, session);
        ResultValue l = getRight().evaluate(executionContext, session);
        // A String on either side wins: "a" + 1 gives "a1" and 1 + "a" gives "1a".
        if (!(k.getValue() instanceof String)) {
            currentIndex = (lastIndex + 77) % 128;
            if (!(l.getValue() instanceof String)) {
                Number number = k.getNumber();
                Number number2 = l.getNumber();
                // The widest type wins: a Double on either side gives double addition (1.5 + 2
                // gives 3.5), otherwise a Long on either side gives long addition (2 + 3L gives
                // 5L), otherwise both go through intValue. So a Float gives 1.5f + 1 = 2, and int
                // sums wrap, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                if (!(number instanceof Double)) {
                    int i2 = (currentIndex + 33) % 128;
                    lastIndex = i2;
                    if (!(number2 instanceof Double)) {
                        if (!(number instanceof Long)) {
                            i2 += 11;
                            currentIndex = i2 % 128;
                            if (!(number2 instanceof Long)) {
                                return new ResultValue(number.intValue() + number2.intValue());
                            }
                        }
                        return new ResultValue(number.longValue() + number2.longValue());
                    }
                }
                return new ResultValue(number.doubleValue() + number2.doubleValue());
            }
        }
        // At least one side is a string: concatenate both values
        StringBuilder sb = new StringBuilder();
        sb.append(k.getValue());
        sb.append(l.getValue());
        return new ResultValue(sb.toString());
    }

    private static String decryptString(String cipher, int length) {
        char[] chars;
        if (cipher != null)
            chars = cipher.toCharArray();
        else
            chars = null;

        // The loop index lives in the static SharedState.counter, so the whole pass holds
        // SharedState.lock to stop other users of that state from moving it mid-run.
        synchronized (SharedState.lock) {
            char[] decrypted = new char[chars.length];
            SharedState.counter = 0;
            char[] block = new char[2];

            // Each pair of chars is decrypted in 16 rounds
            while (SharedState.counter < chars.length) {
                // Chars are read in pairs, so the input length must be even.
                block[0] = chars[SharedState.counter];
                block[1] = chars[SharedState.counter + 1];

                int sum = 0xE370;
                for (int i = 0; i < 16; i++) {
                    // Compound assignment to char wraps each result to 16 bits; each round updates
                    // the second char from the first, then the first from the just-updated second,
                    // and sum starts at 0xE370 and drops by 0x9E37 per round.
                    block[1] -= ((block[0] << 4) + keyC) ^ (block[0] + sum) ^ ((block[0] >>> 5) + keyD);
                    block[0] -= ((block[1] << 4) + keyA) ^ (block[1] + sum) ^ ((block[1] >>> 5) + keyB);
                    sum -= 0x9E37;
                }

                decrypted[SharedState.counter] = block[0];
                decrypted[SharedState.counter + 1] = block[1];
                SharedState.counter += 2;
            }
            // Just the first length chars are returned, so trailing chars of the last pair can be
            // dropped.
            return new String(decrypted, 0, length);
        }
    }

}
