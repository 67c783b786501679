/*
 * A BaseNode that holds an ordered array of child nodes. When executed, it evaluates each child in
 * turn against the same context and session and collects their values into one list wrapped in a
 * ResultValue. Equality and hash code follow the array contents. toString wraps the output of
 * BaseNode.describeNodes between two strings produced by decodeString.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Process;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OperatorChain extends BaseNode {
    public static int charOffset = 139;
    public static int chainState;
    public static int chainIndex = 1;
    public final BaseNode[] operators;

    /**
     * Copies the list into a fixed array, so later changes to the list do not affect the chain.
     * Every element must be a BaseNode, or toArray throws ArrayStoreException.
     */
    public OperatorChain(List operators) {
        this.operators = new BaseNode[operators.size()];
        operators.toArray(this.operators);
    }

    /**
     * Builds length chars, each one the input char plus fillValue minus charOffset, then
     * optionally rotates left by rotateBy and reverses. Example: with length 5 and rotateBy 2,
     * "abcde" becomes "cdeab" because the first two chars move to the end; reversing that gives
     * "baedc". The input needs at least length chars, and rotateBy must not exceed length. The
     * shared SharedState3 counters require the lock.
     */
    public static String decodeString(int length, boolean swapEnds, int fillValue, String input, int rotateBy) {
        char[] chars = input != null ? input.toCharArray() : null;
        synchronized (SharedState3.lock) {
            int i;
            char[] result = new char[length];
            SharedState3.cursorIndex = 0;
            while (true) {
                i = SharedState3.cursorIndex;
                if (i >= length) {
                    break;
                }
                SharedState3.blockLength = chars[i];
                result[SharedState3.cursorIndex] = (char) ((SharedState3.blockLength + fillValue) - charOffset);
                SharedState3.cursorIndex++;
            }
            if (rotateBy > 0) {
                SharedState3.rounds = rotateBy;
                char[] nextBlock = new char[length];
                System.arraycopy(result, 0, nextBlock, 0, length);
                System.arraycopy(nextBlock, 0, result, length - SharedState3.rounds, SharedState3.rounds);
                System.arraycopy(nextBlock, SharedState3.rounds, result, 0, length - SharedState3.rounds);
            }
            if (swapEnds) {
                char[] temp = new char[length];
                SharedState3.cursorIndex = 0;
                while (true) {
                    i = SharedState3.cursorIndex;
                    if (i >= length) {
                        break;
                    }
                    temp[i] = result[(length - i) - 1];
                    SharedState3.cursorIndex = i + 1;
                }
                result = temp;
            }
            return new String(result);
        }
    }

    @Override
    public final ResultValue execute(ExecutionContext arg, Session ctx) {
        // Each operator's evaluate result is unwrapped with getValue, so the list holds plain
        // values in operator order. An empty chain yields a ResultValue holding an empty list.
        List<Object> values = new ArrayList();
        int lastArg = this.operators.length;
        int i = 0;
        chainState = (chainIndex + 25) % 128;
        while (true) {
            if (i < lastArg) {
                BaseNode operator = this.operators[i];
                chainIndex = (chainState + 77) % 128;

                values.add(operator.evaluate(arg, ctx).getValue());
                i++;
            } else {
                return new ResultValue(values);
            }
        }

    }

    @Override
    public final boolean equals(Object obj) {
        chainIndex = (chainState + 65) % 128;
        if (chainIndex % 2 == 0) {
            throw null;
        }
        if (this == obj) {
            chainState = (chainIndex + 89) % 128;
            if (chainState % 2 != 0) {
                throw null;
            }
            return true;
        }
        // Two chains are equal when their operator arrays match element by element under each
        // node's equals.
        if (obj != null && OperatorChain.class == obj.getClass()) {
            return Arrays.equals(this.operators, ((OperatorChain) obj).operators);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        chainState = (chainIndex + 59) % 128;
        if (chainState % 2 != 0) {
            Arrays.hashCode(this.operators);
            throw null;
        }
        return Arrays.hashCode(this.operators);
    }

    @Override
    public final String toString() {
        int i = 230 + (Process.myPid() >> 22);
        String intern = decodeString(-TextUtils.lastIndexOf("", '0', 0, 0), false, i, "", (ViewConfiguration.getTapTimeout() >> 16) + 1).intern();
        int i2 = -TextUtils.lastIndexOf("", '0');
        int i3 = 280 - AndroidCharacter.getMirror('0');
        String str = "";
        int i4 = -Process.getGidForName(str);
        String describeNodes = BaseNode.describeNodes(this.operators);
        String intern2 = decodeString(i2, true, i3, str, i4).intern();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(intern);
        stringBuilder.append(describeNodes);
        stringBuilder.append(intern2);
        String sb = stringBuilder.toString();
        chainState = (chainIndex + 43) % 128;
        if (chainState % 2 != 0) {
            throw null;
        }
        return sb;
    }
}
