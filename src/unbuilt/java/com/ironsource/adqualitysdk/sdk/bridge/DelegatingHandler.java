/*
 * Wraps an optional BaseNode. handle forwards to the node's evaluate, or yields a ResultValue
 * holding null when there is no node. equals, hashCode and toString are also defined through that
 * node. The static counter and step fields are shared by every instance and rewritten modulo 128
 * by the instance methods, so they hold no per-object state. decodeString keeps its working values
 * in CryptoUtil's static fields and locks CryptoUtil.lock, so it is serialised only against code
 * that takes the same lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public class DelegatingHandler extends BaseOperator
{
    public static int counter;
    public static int step = 1;
    /**
     * decodeString clones this schedule on each call and reads indices 0 through 17: 16 round keys
     * plus two whitening keys.
     */
    public static int[] keySchedule = {};
    /**
     * May be null; handle, equals, hashCode and toString each have a separate path for that case.
     */
    public final BaseNode delegate;

    public DelegatingHandler(final BaseNode delegate) {
        this.delegate = delegate;
    }

    // Decodes pairs of ints as 64-bit blocks with 16 Feistel rounds, two chars per int.
    public static String decodeString(final int[] data, final int length) {
        // The lock covers the whole decode because the block halves and the loop index live in
        // shared CryptoUtil statics; the cloned key lets the per-block reversals leave keySchedule
        // untouched.
        synchronized (CryptoUtil.lock) {
            final char[] block = new char[4];
            // Two chars per input int, trimmed later by length; for example, 2 ints give 4 chars,
            // and length 1 keeps only the first.
            final char[] result = new char[data.length << 1];
            final int[] key = (int[]) keySchedule.clone();
            CryptoUtil.index = 0;
            while (true) {
                int index = CryptoUtil.index;
                if (index >= data.length) {
                    return new String(result, 0, length);
                }
                final int first = data[index];
                final char c0 = block[0] = (char)(first >> 16);
                final char c1 = block[1] = (char) first;
                final char c2 = block[2] = (char)(data[index + 1] >> 16);
                // Each step reads a pair of ints, so data is expected to have even length.
                index++;
                final char c3 = block[3] = (char) data[index];
                CryptoUtil.left = (c0 << 16) + c1;
                CryptoUtil.right = (c2 << 16) + c3;
                // The key is reversed before each block and reversed back after it, so every block
                // starts from the same key order.
                CryptoUtil.reverse(key);
                for (int round = 0; round < 16; round++) {
                    CryptoUtil.right = CryptoUtil.tTransform(CryptoUtil.left ^= key[round]) ^ CryptoUtil.right;
                    final int swap = CryptoUtil.left;
                    CryptoUtil.left = CryptoUtil.right;
                    CryptoUtil.right = swap;
                }
                // Undoes the swap made by the last round, then whitens with keys 16 and 17.
                final int swap = CryptoUtil.left;
                CryptoUtil.left = CryptoUtil.right;
                CryptoUtil.right = swap;
                CryptoUtil.right = swap ^ key[16];
                CryptoUtil.left ^= key[17];
                final int left = CryptoUtil.left;
                block[0] = (char)(left >>> 16);
                block[1] = (char) left;
                final int right = CryptoUtil.right;
                block[2] = (char)(right >>> 16);
                block[3] = (char) right;
                CryptoUtil.reverse(key);
                final int position = CryptoUtil.index;
                result[position << 1] = block[0];
                result[(position << 1) + 1] = block[1];
                result[(position << 1) + 2] = block[2];
                result[(position << 1) + 3] = block[3];
                // Moves on by one pair of ints, which is four output chars.
                CryptoUtil.index = position + 2;
            }
        }
    }

    @Override
    public ResultValue handle(final ExecutionContext executionContext, final Session session) {
        counter = (step + 23) % 128;
        final BaseNode delegate = this.delegate;
        if (delegate != null) {
            return delegate.evaluate(executionContext, session);
        }
        final ResultValue resultValue = new ResultValue(null);
        final int n = step + 107;
        counter = n % 128;
        if (n % 2 != 0) {
            final int unused = 89 / 0;
        }
        return resultValue;
    }

    @Override
    public boolean equals(final Object o) {
        int n;
        if (this != o) {
            if (o == null) {
                return false;
            }
            counter = (step + 101) % 128;
            if (this.getClass() != o.getClass()) {
                return false;
            }
            final DelegatingHandler delegatingHandler = (DelegatingHandler) o;
            final BaseNode delegate = this.delegate;
            final BaseNode otherDelegate = delegatingHandler.delegate;
            if (delegate != null) {
                final boolean equals = delegate.equals(otherDelegate);
                final int n2 = counter + 107;
                step = n2 % 128;
                if (n2 % 2 == 0) {
                    throw null;
                }
                return equals;
            }
            if (otherDelegate != null) {
                return false;
            }
            n = counter + 59;
        }
        else {
            n = counter + 11;
        }
        step = n % 128;
        return true;
    }

    /**
     * Returns the field unchanged; the counter and step writes do not affect the value.
     */
    public final BaseNode getDelegate() {
        final int n = step = (counter + 107) % 128;
        final BaseNode delegate = this.delegate;
        counter = (n + 71) % 128;
        return delegate;
    }

    @Override
    public int hashCode() {
        final int n = step + 77;
        counter = n % 128;
        if (n % 2 != 0) {
            throw null;
        }
        final BaseNode delegate = this.delegate;
        if (delegate != null) {
            final int hashCode = delegate.hashCode();
            step = (counter + 79) % 128;
            return hashCode;
        }
        return 0;
    }

    @Override
    public String toString() {
        final int n = step + 39;
        counter = n % 128;
        String s;
        if (n % 2 != 0) {
            final BaseNode delegate = this.delegate;
            final int unused = 44 / 0;
            if (delegate == null) {
                // The length is 1 minus the jump-tap timeout shifted right by 16, so any timeout
                // below 65536 gives length 1.
                s = decodeString(new int[] { 1795998971, -1134860343 }, 1 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
                counter = (step + 65) % 128;
                return s;
            }
        }
        else if (this.delegate == null) {
            s = decodeString(new int[] { 1795998971, -1134860343 }, 1 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
            counter = (step + 65) % 128;
            return s;
        }
        return new StringBuilder().append(this.delegate)
                .append(decodeString(new int[] { 1795998971, -1134860343 }, 1 - ExpandableListView.getPackedPositionType(0L)).intern())
                .toString();
    }
}
