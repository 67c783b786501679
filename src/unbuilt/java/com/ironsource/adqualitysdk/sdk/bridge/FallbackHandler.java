/*
 * Behaves like a try/catch node in an expression tree. doExecute runs the primary operator in a
 * new ExecutionContext built from the caller's. If that throws, it releases the primary, marks
 * this node handled in the context, binds the thrown object under the key's name in a fresh map,
 * and runs the fallback in a context built from that map and the outer one. getStatus reports 1
 * once the node is marked handled, and otherwise the number of pieces the primary's text splits
 * into. equals, hashCode and toString combine the three parts, and decodeString2 holds
 * SharedState2.lock while it uses SharedState2.count as its loop index.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.HashMap;
import java.util.Map;

public final class FallbackHandler extends BaseOperator {
    public static int stateStep = 1;
    public static char[] charTable = {};
    public static int stateCounter = 0;

    /**
     * Operator tried first; when null, doExecute returns an empty ResultValue without running
     * anything.
     */
    public final Operator primary;
    /**
     * Runs only after the primary throws; when null, the failure ends in an empty ResultValue.
     */
    public final Operator fallback;
    /**
     * Optional; its name becomes the variable that holds the thrown object inside the fallback's
     * context.
     */
    public final Expression key;

    public FallbackHandler(Operator primary, Operator fallback, Expression key) {
        this.primary = primary;
        this.fallback = fallback;
        this.key = key;
    }

    // decodes an obfuscated string constant from a slice of the char table
    public static String decodeString2(String source, int[] params, boolean reverse) {
        try {
            Object decoded = null;
            byte[] sourceBytes = (byte[])(source != null ? source.getBytes("") : source);
            Object lock = SharedState2.lock;
            synchronized(lock) {
                // params holds, in order, the start offset in charTable, the length, the amount to
                // subtract and the rotation step; offset plus length must lie within charTable.
                int offset = params[0];
                int length = params[1];
                int amount = params[2];
                int step = params[3];
                char[] table = charTable;
                char[] copy = new char[length];
                // Works on a copy, so the shared charTable is never changed.
                System.arraycopy(table, offset, copy, 0, length);
                table = copy;
                if(sourceBytes != null) {
                    char[] output = new char[length];
                    SharedState2.count = 0;
                    int prevChar = 0;
                    while(SharedState2.count < length) {
                        // Each char is doubled, gets one added where the source byte at that index
                        // is 1, and has the previous output char subtracted, so each output
                        // depends on the one before; for example table chars 3 and 5 with flags 1
                        // and 0 give 7, then 10 - 7 = 3. The source must be at least length bytes
                        // long.
                        if(sourceBytes[SharedState2.count] == 1) {
                            output[SharedState2.count] = ((char)((char)(((char)(table[SharedState2.count] << 1) + 1) - prevChar)));
                        }
                        else {
                            output[SharedState2.count] = ((char)((char)(((char)(table[SharedState2.count] << 1))) - prevChar));
                        }

                        prevChar = output[SharedState2.count];
                        ++SharedState2.count;
                    }

                    table = output;
                }

                // Rotates left by step, moving the first step chars to the end; with length 5 and
                // step 2, abcde becomes cdeab. step must not exceed length.
                if(step > 0) {
                    char[] output = new char[length];
                    System.arraycopy(table, 0, output, 0, length);
                    System.arraycopy(output, 0, table, length - step, step);
                    System.arraycopy(output, step, table, 0, length - step);
                }

                // Reverses the char order.
                if(reverse) {
                    char[] output = new char[length];
                    SharedState2.count = 0;
                    while(SharedState2.count < length) {
                        output[SharedState2.count] = table[length - SharedState2.count - 1];
                        ++SharedState2.count;
                    }

                    table = output;
                }

                // Subtracts amount from each char; char arithmetic wraps modulo 65536.
                if(amount > 0) {
                    SharedState2.count = 0;
                    while(SharedState2.count < length) {
                        table[SharedState2.count] = ((char)((char)(((char)table[SharedState2.count]) - amount)));
                        ++SharedState2.count;
                    }
                }

                decoded = new String(table);
            }

            return ((String)decoded);
        }
        catch(Throwable thrown) {
            // Rethrows checked exceptions, such as an unsupported charset name, without declaring
            // them.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final int getStatus(ExecutionContext context) {
        // Once this node has been marked handled in the context, the status is 1.
        if(context.isHandled(this)) {
            stateStep = (stateCounter + 59) % 128;
            int next = stateStep + 7;
            stateCounter = next % 128;
            if(next % 2 != 0) {
                throw null;
            }
            return 1;
        }

        // Otherwise the status is the number of pieces the primary's string form splits into;
        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces, and primary must be non-null here.
        int count = this.primary.toString().split(decodeString2("", new int[]{}, true).intern()).length;
        int next = stateStep + 51;
        stateCounter = next % 128;
        if(next % 2 != 0) {
            throw null;
        }
        return count;
    }

    @Override
    public final ResultValue doExecute(ExecutionContext context, Session session) {
        stateStep = (stateCounter + 121) % 128;
        try {
            if(this.primary != null) {
                ResultValue result = this.primary.execute(new ExecutionContext(context), session);
                return result;
            }
        }
        catch(Throwable throwable) {
            // Any Throwable, Errors included, lands here, and context.release is called on the
            // primary before the fallback runs.
            context.release(this.primary);
            if(this.fallback != null) {
                context.markHandled(this);
                Map map = new HashMap();
                if(this.key != null) {
                    // The variable name is key.getName() passed through ItemParser.parse, and the
                    // value stored is the Throwable itself.
                    map.put(ItemParser.parse(this.key.getName()), throwable);
                }

                ResultValue result = this.fallback.execute(new ExecutionContext(map, context), session);
                int next = stateStep + 83;
                stateCounter = next % 128;
                if(next % 2 != 0) {
                    int trap = 78 / 0;
                }
                return result;
            }
        }

        // Reached when primary is null, or when it threw and there is no fallback.
        return new ResultValue(null);
    }

    @Override
    public final boolean equals(Object other) {
        stateStep = (stateCounter + 93) % 128;
        if(this == other) {
            stateStep = (stateCounter + 37) % 128;
            return true;
        }

        if(other == null) {
            return false;
        }

        // Instances are compared by exact class before any field is checked; each part must then
        // be equal, with null matching only null.
        if(FallbackHandler.class != other.getClass()) {
            return false;
        }

        FallbackHandler handler = (FallbackHandler)other;
        if(this.primary != null) {
            stateStep = (stateCounter + 109) % 128;
            if(!this.primary.equals(handler.primary)) {
                return false;
            }
        }
        else if(handler.primary != null) {
            return false;
        }

        if(this.fallback != null ? this.fallback.equals(handler.fallback) : handler.fallback == null) {
            if(this.key != null) {
                stateStep = (stateCounter + 9) % 128;
                return this.key.equals(handler.key);
            }

            if(handler.key == null) {
                int next = stateStep + 83;
                stateCounter = next % 128;
                return next % 2 == 0;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int primaryHash = 0;
        if(this.primary != null) {
            stateStep = (stateCounter + 81) % 128;
            primaryHash = this.primary.hashCode();
            stateStep = (stateCounter + 91) % 128;
        }
        else {
            stateCounter = (stateStep + 73) % 128;
        }

        int fallbackHash = this.fallback != null ? this.fallback.hashCode() : 0;
        int keyHash = 0;
        if(this.key != null) {
            stateStep = (stateCounter + 41) % 128;
            keyHash = this.key.hashCode();
        }

        // Combines the parts as 31*31*primary + 31*fallback + key, using 0 for a null part; part
        // hashes 1, 2 and 3 give 961 + 62 + 3 = 1026.
        return primaryHash * 31 * 31 + fallbackHash * 31 + keyHash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The layout is separator, primary, separator, key, separator, fallback; StringBuilder
        // appends a null part as the text null.
        String operator = decodeString2("", new int[]{}, true).intern();
        sb.append(operator);
        sb.append(this.primary);
        operator = decodeString2("", new int[]{}, true).intern();
        sb.append(operator);
        sb.append(this.key);
        operator = decodeString2("", new int[]{}, false).intern();
        sb.append(operator);
        sb.append(this.fallback);
        int next = stateStep + 99;
        stateCounter = next % 128;
        if(next % 2 != 0) {
            throw null;
        }
        return sb.toString();
    }

    /**
     * The unchecked cast to T lets any Throwable escape without a throws clause, and callers write
     * throw rethrowUnchecked(...) so the compiler sees the method end there.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
