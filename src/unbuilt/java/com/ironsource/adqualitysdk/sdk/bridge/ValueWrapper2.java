/*
 * Expression node that evaluates the wrapped expression and writes a new integer back under the
 * wrapped expression's name, plus a string decoder. decodeString looks each code up in charTable,
 * subtracts offset and emits the results in reverse order, taking its input from packed, text or
 * codes according to useDirect and useReverse. It holds DecodeState3.lock because its loop
 * counters are static fields of DecodeState3.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.AndroidCharacter;

public final class ValueWrapper2 extends BaseNode {
    public static int offset = 91;
    public static boolean useReverse = true;
    public static boolean useDirect = true;
    public static int stateStep = 1;
    public static char[] charTable = {0x86};
    public static int stateCounter = 0;
    /**
     * Must evaluate to a number and have a name usable as a variable.
     */
    public Expression wrapped;

    public ValueWrapper2(Expression wrapped) {
        this.wrapped = wrapped;
    }

    // decodes an obfuscated string constant through the char table
    public static String decodeString(String text, int shift, int[] codes, String packed) {
        try {
            String decoded = null;
            // ISO-8859-1 maps each char below 256 to one byte of the same value, but Java bytes
            // are signed, so values from 128 to 255 become negative before shift is added.
            byte[] packedBytes = (byte[])(packed != null ? packed.getBytes("ISO-8859-1") : packed);
            char[] textChars = (char[])(text != null ? text.toCharArray() : text);
            Object lock = DecodeState3.lock;
            synchronized(lock) {
                char[] table = charTable;
                int offset = ValueWrapper2.offset;
                // useDirect, which starts out true, makes packed the source and ignores text and
                // codes; otherwise text is used when useReverse is set, and codes when it is not.
                if(useDirect) {
                    DecodeState3.lockCountB = packedBytes.length;
                    char[] output = new char[DecodeState3.lockCountB];
                    DecodeState3.lockCountA = 0;
                    while(DecodeState3.lockCountA < DecodeState3.lockCountB) {
                        // Output i comes from input position length-1-i, looked up at table[byte +
                        // shift] with offset then subtracted; bytes 1 and 2 with shift 0 give
                        // table[2] - offset, then table[1] - offset. This branch adds shift, while
                        // the other two subtract it.
                        output[DecodeState3.lockCountA] = ((char)((char)((char)(((char)(table[packedBytes[DecodeState3.lockCountB - 1 - DecodeState3.lockCountA] + shift])) - offset))));
                        ++DecodeState3.lockCountA;
                    }

                    decoded = new String(output);
                    return decoded;
                }

                // Same reversed lookup over the chars of text, which must be non-null here.
                if(ValueWrapper2.useReverse) {
                    DecodeState3.lockCountB = textChars.length;
                    char[] output = new char[DecodeState3.lockCountB];
                    DecodeState3.lockCountA = 0;
                    while(DecodeState3.lockCountA < DecodeState3.lockCountB) {
                        output[DecodeState3.lockCountA] = ((char)((char)((char)(((char)(table[textChars[DecodeState3.lockCountB - 1 - DecodeState3.lockCountA] - shift])) - offset))));
                        ++DecodeState3.lockCountA;
                    }

                    decoded = new String(output);
                    return decoded;
                }

                // Last case: the int codes, which must be non-null.
                DecodeState3.lockCountB = codes.length;
                char[] output = new char[DecodeState3.lockCountB];
                DecodeState3.lockCountA = 0;
                while(DecodeState3.lockCountA < DecodeState3.lockCountB) {
                    output[DecodeState3.lockCountA] = ((char)((char)((char)(((char)(table[codes[DecodeState3.lockCountB - 1 - DecodeState3.lockCountA] - shift])) - offset))));
                    ++DecodeState3.lockCountA;
                }

                decoded = new String(output);
                return decoded;
            }
        }
        catch(Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // postfix increment: stores value + 1 and yields the previous value
    @Override
    public final ResultValue doExecute(ExecutionContext context, Session session) {
        ValueWrapper2.stateCounter = (ValueWrapper2.stateStep + 83) % 128;
        ResultValue result = this.wrapped.execute(context, session);
        // intValue truncates, so a value of 2.7 stores 3 while the returned result still holds
        // 2.7; Integer.MAX_VALUE plus one wraps to Integer.MIN_VALUE.
        Number number = result.asNumber();
        // The variable is written after result was read, so the caller sees the value from before
        // the write.
        context.setVariable(this.wrapped.getName(), number.intValue() + 1);
        int next = ValueWrapper2.stateStep + 65;
        ValueWrapper2.stateCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 74 / 0;
        }
        return result;
    }

    @Override
    public final String toString() {
        // The suffix is decoded on every call and interned.
        String ret = this.wrapped.toString() + decodeString(null, AndroidCharacter.getMirror('0') + 79, null, "\u0081\u0081").intern();
        int next = ValueWrapper2.stateStep + 57;
        ValueWrapper2.stateCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return ret;
    }

    /**
     * Lets a checked exception, such as an unsupported charset, escape decodeString without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
