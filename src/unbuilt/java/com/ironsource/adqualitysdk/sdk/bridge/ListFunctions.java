/*
 * Implements filter and map over a list for the script runtime. Both read a list at argument 0, a
 * MethodDescriptor at argument 1, an optional Session and then extra arguments. They invoke the
 * method once per element, with the element placed in front of the extra arguments. filter keeps
 * the elements whose result is true, and map collects each result's value in order. If anything
 * inside the try fails, either method logs an error under the caller session's name and returns
 * the input list unchanged; call runs map and discards its result.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class ListFunctions extends ArgUtils {
    /**
     * Static counters that are stepped modulo 128, so they stay in 0..127; map branches on the
     * parity of one of them.
     */
    public static int phase = 1;
    public static int cycle;
    /**
     * Source characters from which decode copies a slice chosen by its params.
     */
    public static char[] cipherTable = {};

    /**
     * Decodes an obfuscated string from the cipher table.
     */
    private static String decode(String bits, int[] params, boolean reverse) throws UnsupportedEncodingException {
        byte[] flags = bits != null ? bits.getBytes("") : null;
        String result;
        // The loop index is the static field SharedState2.count, so the lock keeps concurrent
        // callers from advancing each other's index.
        synchronized (SharedState2.lock) {
            int begin = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = ListFunctions.cipherTable;
            char[] output = new char[length];
            // params[0] is the start and params[1] the length; a slice running past the table's
            // end throws.
            System.arraycopy(table, begin, output, 0, length);
            if (flags != null) {
                char[] newOutput = new char[length];
                char previous = '\0';
                for (SharedState2.count = 0; SharedState2.count < length; SharedState2.count++) {
                    if (flags[SharedState2.count] == 1) {
                        // With bit 1 a char becomes 2*c+1-prev, with bit 0 it becomes 2*c-prev;
                        // for example c=40, bit 1 and prev=0 give 81, which becomes prev for the
                        // next char.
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
                int swap = length - rotation;
                // This rotates left by rotation: for length 5, "abcde" with rotation 2 has swap=3
                // and becomes "cdeab".
                System.arraycopy(spare, 0, output, swap, rotation);
                System.arraycopy(spare, rotation, output, 0, swap);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (SharedState2.count = 0; SharedState2.count < length; SharedState2.count++) {
                    reversed[SharedState2.count] = output[length - SharedState2.count - 1];
                }
                output = reversed;
            }
            if (shift > 0) {
                for (SharedState2.count = 0; SharedState2.count < length; SharedState2.count++) {
                    // params[2] is the same value as shift, so with shift 3 each char drops by 3,
                    // turning 'd' into 'a'.
                    output[SharedState2.count] -= params[2];
                }
            }
            result = new String(output);
        }
        return result;
    }

    /**
     * map is called only for its effect on the counters and its logging; its returned list is
     * dropped.
     */
    public final Object call(Session session, final List args) throws UnsupportedEncodingException {
        cycle = (phase + 7) % 128;
        map(session, args);
        phase = (cycle + 95) % 128;
        return null;
    }

    public final Object filter(Session session, List args) throws UnsupportedEncodingException {
        // This is read outside the try, so a bad first argument is not caught here and propagates
        // to the caller.
        List list = (List) ArgUtils.getArg(args, 0, List.class);
        MethodDescriptor me;
        List arguments = new ArrayList<>();
        Session s = session;

        try {
            me = (MethodDescriptor) ArgUtils.getArg(args, 1, MethodDescriptor.class);
            // If argument 2 is a Session, the extra arguments start at 3; otherwise they start at
            // 2. For example, [list, fn, 5, 6] gives [5, 6], while [list, fn, session, 5] gives
            // [5] and uses that session.
            if (args.size() > 2) {
                cycle = (phase + 61) % 128;
                if (ArgUtils.isArgOfType(args, 2, Session.class)) {
                    s = (Session) ArgUtils.getArg(args, 2, Session.class);
                    if (args.size() > 3) {
                        arguments = ArgUtils.argsFrom(args, 3);
                    }
                } else {
                    arguments = ArgUtils.argsFrom(args, 2);
                    cycle = (phase + 57) % 128;
                }
            }
            List newList = new ArrayList<>();

            for (int index = 0; index < list.size(); index++) {
                // One argument list is reused: the element is inserted at position 0 and removed
                // after the call, so each call sees [element, extras...].
                arguments.add(0, list.get(index));
                // The chosen session's context is used, so a Session argument replaces the
                // caller's.
                boolean matches = me.invoke(s.getContext(), s, arguments).asBoolean();
                if (matches) {
                    phase = (cycle + 89) % 128;
                    newList.add(list.get(index));
                }
                arguments.remove(0);
            }
            return newList;

        } catch (Exception e) {
            // A failure mid-loop throws away any elements kept so far and hands back the original
            // list.
            LogHelper.logError(session.getName(), decode("", new int[]{}, false).intern(), e);
            return list;
        }
    }

    /**
     * Builds a new list holding one invocation result per element, in the input's order.
     */
    public final Object map(Session session, List args) throws UnsupportedEncodingException {
        MethodDescriptor me;
        Session s = session;
        List params = new ArrayList<>();
        List list = (List) ArgUtils.getArg(args, 0, List.class);
        List listWithMapEntries;
        try {
            me = (MethodDescriptor) ArgUtils.getArg(args, 1, MethodDescriptor.class);
            if (args.size() > 2) {
                if (!ArgUtils.isArgOfType(args, 2, Session.class)) {
                    params = ArgUtils.argsFrom(args, 2);
                } else {
                    // When argument 2 is a Session, the parity of this sum decides whether the
                    // session is read from index 2 or index 3.
                    int i = cycle + 109;
                    phase = i % 128;
                    if (i % 2 == 0) {
                        s = (Session) ArgUtils.getArg(args, 3, Session.class);
                        if (args.size() > 5) {
                            params = ArgUtils.argsFrom(args, 3);
                        }
                    } else {
                        s = (Session) ArgUtils.getArg(args, 2, Session.class);
                        if (args.size() > 3) {
                            params = ArgUtils.argsFrom(args, 3);
                        }
                    }
                }
            }
            listWithMapEntries = new ArrayList<>();

            for (int index = 0; index < list.size(); index++) {
                params.add(0, list.get(index));
                Object result = me.invoke(s.getContext(), s, params).getValue();
                // Each result is added as returned, so the output has exactly one entry per input
                // element.
                listWithMapEntries.add(result);
                params.remove(0);
            }
        } catch (Exception e) {
            // As in filter, partial results are dropped and the input list is returned.
            LogHelper.logError(session.getName(), decode("", new int[]{}, false).intern(), e);
            return list;
        }
        cycle = (phase + 25) % 128;
        return listWithMapEntries;
    }
}
