/*
 * Describes a placement-info entry whose tag and name are produced by decode. createValue wraps
 * the tag in a StringValue, and getPlacementType returns the imported PlacementType class. decode
 * runs the same slice, bit-difference, rotate, reverse and subtract steps as ListFunctions, but
 * reads this class's own table. It rethrows any failure unchecked, so it declares no throws
 * clause. Every method also steps the shared phase and cycle counters modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import com.hyprmx.android.sdk.placement.PlacementType;

public final class PlacementInfo2 extends BaseInfo {

    /**
     * Counters kept in 0..127 by the modulo steps; their parity picks the branches in
     * getPlacementType and getName.
     */
    public static int phase = 1;
    public static int cycle;
    public static char[] cipherTable = {};

    @Override
    public final String getTag() {
        cycle = (phase + 73) % 128;
        // intern returns the pooled instance, so repeated calls give the same String object.
        String placementinfo2 = decode("", new int[]{}, false).intern();
        phase = (cycle + 107) % 128;
        return placementinfo2;
    }

    /**
     * An unchecked generic cast lets any Throwable, checked or not, be thrown as it is without
     * wrapping, and the declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public final BaseAdapter2 createValue() {
        // getTag is called on every call, so each call decodes again and returns a new
        // StringValue.
        String tag = getTag();
        BaseAdapter2 stringValue2 = new StringValue(tag);
        cycle = (phase + 123) % 128;
        return stringValue2;
    }

    @Override
    public final Class getPlacementType() {
        int i = cycle + 95;
        phase = i % 128;
        if (i % 2 != 0) {
            return PlacementType.class;
        }
        int trap = 62 / 0;
        return PlacementType.class;
    }

    @Override
    public final String getName() {
        phase = (cycle + 51) % 128;
        String method = decode("", new int[]{}, true).intern();
        int i = cycle + 31;
        phase = i % 128;
        if (i % 2 != 0) {
            return method;
        }
        throw null;
    }

    /**
     * Decodes an obfuscated string from the cipher table.
     */
    public static String decode(String bits, int[] params, boolean reverse) {
        // Catching Throwable here lets UnsupportedEncodingException escape unchanged through
        // rethrow.
        try {
            byte[] value = bits != null ? bits.getBytes("") : null;
            String result;
            // The static SharedState2.count serves as the loop index, so the lock keeps callers of
            // any decode that shares it from interleaving.
            synchronized (SharedState2.lock) {
                int begin = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] dec = PlacementInfo2.cipherTable;
                char[] output = new char[length];
                System.arraycopy(dec, begin, output, 0, length);
                if (value != null) {
                    char[] newOutput = new char[length];
                    char previous = '\0';
                    for (SharedState2.count = 0; SharedState2.count < length; SharedState2.count++) {
                        if (value[SharedState2.count] == 1) {
                            // A running difference: for example, c=40, bit 1 and prev=0 give 81,
                            // and 81 is then subtracted in the next step.
                            newOutput[SharedState2.count] = (char) ((output[SharedState2.count] << 1) + 1 - previous);
                        } else {
                            newOutput[SharedState2.count] = (char) ((output[SharedState2.count] << 1) - previous);
                        }
                        previous = newOutput[SharedState2.count];
                    }

                    output = newOutput;
                }

                if (rotation > 0) {
                    char[] spare = new char[length];
                    System.arraycopy(output, 0, spare, 0, length);
                    // This is a left rotation: "abcde" with rotation 2 becomes "cdeab".
                    int swap = length - rotation;
                    System.arraycopy(spare, 0, output, swap, rotation);
                    System.arraycopy(spare, rotation, output, 0, swap);
                }

                if (reverse) {
                    char[] decoded = new char[length];
                    for (SharedState2.count = 0; SharedState2.count < length; SharedState2.count++) {
                        decoded[SharedState2.count] = output[length - SharedState2.count - 1];
                    }

                    output = decoded;
                }

                if (shift > 0) {
                    for (SharedState2.count = 0; SharedState2.count < length; SharedState2.count++) {
                        // This subtracts params[2], the same value as shift, from every char.
                        output[SharedState2.count] -= params[2];
                    }

                }

                result = new String(output);
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

}
