/*
 * Holds two child nodes as an operand pair and gives the pair value semantics. equals needs the
 * same runtime class and pairwise-equal children, with a null child matching only a null child,
 * and hashCode combines the child hashes as 31 * first + second. toString joins the two children's
 * text with separators made by the private block decoder. The decoder runs under a shared lock
 * because its loop index is a shared static counter. The four char fields are the decoder's key
 * words, and the int fields are counters that the accessors and overrides rewrite.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;
import android.widget.ExpandableListView;

public abstract class BaseOperation extends BaseNode {

    /**
     * Left operand; may be null, and equals and hashCode accept that, treating null as equal only
     * to null and hashing it as 0.
     */
    public final BaseNode first;

    public final BaseNode second;

    public static int stateA = 1;
    public static char keyMaskD = '\ue4fc';
    public static char keyMaskC = '\u0214';
    public static char keyMaskB = '\uadf2';
    public static char keyMaskA = '\ucb72';
    public static int stateB = 0;

    public BaseOperation(BaseNode first, BaseNode second) {
        this.first = first;
        this.second = second;
    }

    public final BaseNode getFirst() {
        int current = stateA;
        BaseNode res = this.first;
        stateB = (current + 125) % 128;
        return res;
    }

    public final BaseNode getSecond() {
        int next = stateB + 101;
        stateA = next % 128;
        if (next % 2 == 0) {
            BaseNode res = this.second;
            int unused = 56 / 0;
            return res;
        }
        return this.second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means two different subclasses with
        // equal children still compare unequal.
        if (other != null && this.getClass() == other.getClass()) {
            BaseOperation operation = (BaseOperation) other;
            firstCheck: {
                if (this.first != null) {
                    stateB = (stateA + 33) % 128;
                    if (this.first.equals(operation.first)) {
                        break firstCheck;
                    }
                } else if (operation.first == null) {
                    break firstCheck;
                }
                int next = stateA + 9;
                stateB = next % 128;
                if (next % 2 != 0) {
                    int unused = 28 / 0;
                }
                return false;
            }
            // Only reached once the left children match, so the result now depends only on the
            // right children.
            if (this.second != null) {
                return this.second.equals(operation.second);
            }
            if (operation.second == null) {
                stateB = (stateA + 61) % 128;
                stateA = (stateB + 65) % 128;
                return true;
            }
            return false;
        }
        stateA = (stateB + 23) % 128;
        return false;
    }

    @Override
    public int hashCode() {
        int next = stateB + 87;
        stateA = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        int secondHash = 0;
        // Example: a left hash of 2 and a right hash of 5 give 2 * 31 + 5 = 67; a null child
        // contributes 0, which matches equals treating two nulls as equal.
        int firstHash = (this.first != null ? first.hashCode() : 0) * 31;
        if (this.second != null) {
            stateB = (stateA + 35) % 128;
            secondHash = second.hashCode();
        }
        return firstHash + secondHash;
    }

    @Override
    public String toString() {
        // Goes through the accessors, so both children must be non-null here, unlike in equals and
        // hashCode.
        StringBuilder result = (new StringBuilder()).append(this.getFirst().toString());
        long size = View.MeasureSpec.getSize(0);
        result = result.append(decrypt("", (int) (size + 1)).intern()).append(this.getSecond().toString());
        size = ExpandableListView.getPackedPositionChild(0L);
        String out = result.append(decrypt("", (int) -size).intern()).toString();
        stateA = (stateB + 59) % 128;
        return out;
    }

    /**
     * Decodes the input two chars at a time and cuts the output to the requested length. The input
     * must hold an even number of chars because each step reads the char after the counter. length
     * must not exceed the input length.
     */
    private static String decrypt(String encoded, int length) {
        char[] input = (encoded != null) ? encoded.toCharArray() : null;
        synchronized (SharedState.lock) {
            char[] output = new char[input.length];
            // The counter is shared static state, so it is reset at the start and only used while
            // the lock is held.
            SharedState.counter = 0;
            char[] block = new char[2];
            while (SharedState.counter < input.length) {
                block[0] = input[SharedState.counter];
                block[1] = input[(SharedState.counter + 1)];
                // The delta starts at 58224 and drops by 40503 after each of the 16 rounds,
                // wrapping as an int.
                int delta = 58224;
                int round = 0;
                while (round < 16) {
                    char left = block[0];
                    // The second half is reduced by a mix of the first half shifted left 4 and
                    // right 5, plus the delta and two key words. The first half is then reduced
                    // the same way using the new second half and the other two key words.
                    block[1] = (char) (block[1] - (left + delta ^ (left << 4) + keyMaskC ^ (left >>> 5) + keyMaskD));
                    char right = block[1];
                    block[0] = (char) (left - (right + delta ^ (right << 4) + keyMaskA ^ (right >>> 5) + keyMaskB));
                    delta -= 40503;
                    round++;
                }
                // Each decoded pair is written back to the same two positions it was read from.
                output[SharedState.counter] = block[0];
                output[(SharedState.counter + 1)] = block[1];
                SharedState.counter += 2;
            }
            return new String(output, 0, length);
        }
    }
}
