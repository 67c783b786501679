/*
 * Defines a binary node whose value is the logical AND of its two operands, along with a static
 * routine that turns int pairs into chars through a 16-round Feistel loop keyed by keySchedule.
 * doEvaluate evaluates the left node first and touches the right node only when the left is true,
 * because Java's && short-circuits. getOperator gets its text from decodeBlocks, interns it, and
 * moves the shared static counters stateIndex and stateSeed. decodeBlocks holds CryptoUtil.lock
 * for its whole run because it works entirely in CryptoUtil's static fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;

public final class BlockCipherSpec extends BaseCipher {
    public BlockCipherSpec(BaseNode left, BaseNode right) {
        super(left, right);
    }

    @Override
    public final ResultValue doEvaluate(ExecutionContext context, Session session) {
        return new ResultValue(getLeft().evaluate(context, session).asBoolean() && getRight().evaluate(context, session).asBoolean());
    }

    @Override
    public final String getOperator() {
        // Each counter update is taken modulo 128, so both counters stay in 0..127. The parity of
        // the sum only picks which length argument is passed; both branches decode the same int
        // pair.
        int i = stateIndex + 75;
        stateSeed = i % 128;
        String str;
        if (i % 2 == 0) {
            str = decodeBlocks(new int[]{2057738395, -1475244787}, 0 % (byte) KeyEvent.getModifierMetaStateMask());
        } else {
            str = decodeBlocks(new int[]{2057738395, -1475244787}, 1 - (byte) KeyEvent.getModifierMetaStateMask());
        }
        // intern returns the canonical String instance, so repeated calls hand back one shared
        // object.
        String intern = str.intern();
        int i2 = stateSeed + 9;
        stateIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return intern;
    }

    public static int stateSeed = 1;
    public static int stateIndex;
    public static int[] keySchedule = {};

    // Decrypts pairs of ints as 64-bit blocks with a 16-round Feistel network.
    public static String decodeBlocks(int[] iArr, int i) {
        synchronized (CryptoUtil.lock) {
            char[] cArr = new char[4];
            // Two chars are produced per input int. Each step reads iArr[stateA + 1], so an
            // odd-length input throws ArrayIndexOutOfBoundsException on its last block.
            char[] cArr2 = new char[(iArr.length << 1)];
            // The loop works on a clone so that reversing it never alters the static keySchedule.
            // The schedule needs at least 18 entries because indices 16 and 17 are read after the
            // rounds.
            int[] iArr2 = (int[]) keySchedule.clone();
            CryptoUtil.stateA = 0;
            while (CryptoUtil.stateA < iArr.length) {
                cArr[0] = (char) (iArr[CryptoUtil.stateA] >> 16);
                cArr[1] = (char) iArr[CryptoUtil.stateA];
                cArr[2] = (char) (iArr[CryptoUtil.stateA + 1] >> 16);
                cArr[3] = (char) iArr[CryptoUtil.stateA + 1];
                CryptoUtil.stateB = (cArr[0] << 16) + cArr[1];
                CryptoUtil.stateC = (cArr[2] << 16) + cArr[3];
                // reverseInts runs once before and once after each block (see the matching call
                // below), so every block starts from the same schedule handling.
                CryptoUtil.reverseInts(iArr2);
                // Each round XORs subkey i2 into the left half, XORs tTransform of that half into
                // the right half, then swaps the halves.
                for (int i2 = 0; i2 < 16; i2++) {
                    CryptoUtil.stateB ^= iArr2[i2];
                    CryptoUtil.stateC = CryptoUtil.tTransform(CryptoUtil.stateB) ^ CryptoUtil.stateC;
                    int i3 = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = i3;
                }
                // This swap undoes the last round's exchange, and the two XORs then fold in
                // subkeys 16 and 17 as a final whitening step.
                int i4 = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = i4;
                CryptoUtil.stateC ^= iArr2[16];
                CryptoUtil.stateB ^= iArr2[17];
                // >>> takes the high 16 bits without sign extension, and the char cast keeps the
                // low 16 bits.
                cArr[0] = (char) (CryptoUtil.stateB >>> 16);
                cArr[1] = (char) CryptoUtil.stateB;
                cArr[2] = (char) (CryptoUtil.stateC >>> 16);
                cArr[3] = (char) CryptoUtil.stateC;
                CryptoUtil.reverseInts(iArr2);
                cArr2[CryptoUtil.stateA << 1] = cArr[0];
                cArr2[(CryptoUtil.stateA << 1) + 1] = cArr[1];
                cArr2[(CryptoUtil.stateA << 1) + 2] = cArr[2];
                cArr2[(CryptoUtil.stateA << 1) + 3] = cArr[3];
                CryptoUtil.stateA += 2;
            }
            // i sets how many of the produced chars are returned. A negative value, or one above
            // iArr.length * 2, makes the String constructor throw.
            String str = new String(cArr2, 0, i);
            return str;
        }
    }
}
