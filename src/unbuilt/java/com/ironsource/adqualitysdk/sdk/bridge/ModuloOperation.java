/*
 * Arithmetic node for the remainder operator: remainder picks the operand type from what the two
 * Numbers are, and getLabel returns the node's label text built by decodeChars. Double wins over
 * Long, and Long over the int path, and Java % semantics apply, so the result takes the dividend's
 * sign, as in -7 % 3 giving -1.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

public final class ModuloOperation extends ArithmeticOperation {

    /**
     * Subtracted from every character in decodeChars after base is added.
     */
    public static int keyOffset = 27;

    public static int counter;
    public static int seed = 1;

    public ModuloOperation(BaseNode left, BaseNode right) {
        super(left, right);
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
    private static String decodeChars(int length, boolean reverse, int base, String charData, int shift) {

        // charData must be non-null and hold at least length characters, and shift must not exceed
        // length, or the array access or copy fails.
        final char[] sourceArray = charData != null ? charData.toCharArray() : null;
        char[] outBuffer;

        char[] rotateBuffer;
        char[] finalBuffer;

        synchronized (ShiftDecoderState.lock) {

            outBuffer = new char[length];

            for (ShiftDecoderState.cursorIndex = 0; ShiftDecoderState.cursorIndex < length; ++ShiftDecoderState.cursorIndex) {

                ShiftDecoderState.blockLength = sourceArray[ShiftDecoderState.cursorIndex];
                // Each char becomes source + base - keyOffset, truncated to 16 bits by the cast.
                outBuffer[ShiftDecoderState.cursorIndex] = (char) (ShiftDecoderState.blockLength + base);

                outBuffer[ShiftDecoderState.cursorIndex] = (char) (outBuffer[ShiftDecoderState.cursorIndex] - keyOffset);
            }

            if (shift > 0) {

                ShiftDecoderState.rounds = shift;
                rotateBuffer = new char[length];
                System.arraycopy(outBuffer, 0, rotateBuffer, 0, length);
                // This is a left rotation by shift: with length 5 and shift 2, abcde becomes
                // cdeab, the first two chars moving to the end.
                System.arraycopy(rotateBuffer, 0, outBuffer, length - ShiftDecoderState.rounds, ShiftDecoderState.rounds);

                System.arraycopy(rotateBuffer, ShiftDecoderState.rounds, outBuffer, 0, length - ShiftDecoderState.rounds);
            }

            // Reversal runs after the rotation, so the order of the two steps matters.
            if (reverse) {

                finalBuffer = new char[length];

                for (ShiftDecoderState.cursorIndex = 0; ShiftDecoderState.cursorIndex < length; ++ShiftDecoderState.cursorIndex) {

                    finalBuffer[ShiftDecoderState.cursorIndex] = outBuffer[length - ShiftDecoderState.cursorIndex - 1];
                }
                outBuffer = finalBuffer;
            }
            finalBuffer = outBuffer;

            return new String(finalBuffer);
        }
    }

    @Override
    public final String getLabel() {
        counter = (seed + 17) % 128;
        int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout() >> 16;
        String decodedString = decodeChars(1 + doubleTapTimeout, false, 64 - (ViewConfiguration.getPressedStateDuration() >> 16), "", (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1).intern();
        counter = (seed + 15) % 128;

        return decodedString;
    }

    @Override
    public final Number remainder(Number dividend, Number divisor) {

        if (!(dividend instanceof Double)) {
            seed = (counter + 47) % 128;

            if (!(divisor instanceof Double)) {
                if (!(dividend instanceof Long)) {
                    counter = (seed + 27) % 128;

                    if (counter % 2 != 0) {
                        boolean isLong = divisor instanceof Long;
                        int crash = 30 / 0;
                        if (!isLong) {

                            return dividend.intValue() % divisor.intValue();
                        }
                    } else if (!(divisor instanceof Long)) {
                        // Int path for Integer, Short, Byte or Float operands; a Float is
                        // truncated first, so 7.9f % 3 gives 1, and a zero divisor throws
                        // ArithmeticException.
                        return dividend.intValue() % divisor.intValue();
                    }
                }

                // Long is used when the dividend is a Long, or the divisor is: 10L % 3 gives 1L.
                return dividend.longValue() % divisor.longValue();
            }
        }

        // Any Double operand makes the result a Double; a zero divisor gives NaN instead of
        // throwing, and 7.5 % 2 gives 1.5.
        Double retValue = dividend.doubleValue() % divisor.doubleValue();
        seed = (counter + 35) % 128;

        return retValue;
    }

}
