/*
 * Turns a script-style argument list into a Task2 and hands it to one TaskExecutor operation:
 * load, cancel, stop, accept, reject or skip. createFunction either reuses a Task2 already at
 * position 0, or builds a PendingAction from a MethodDescriptor at position 0 and the remaining
 * arguments. reject and skip also pass a long taken from getLongArgument. When building fails, the
 * error is logged under the session tag and null is returned, and that null is still passed on to
 * TaskExecutor.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

import java.util.List;

public final class HandlerFunctions extends ArgUtils {
    public static long key = -1615687031854178601L;
    public static int nextState;
    public static int currentState = 1;

    /**
     * Returns the Integer at index 1 when hasArgumentAt reports one there. Otherwise, a list with
     * more than two entries gives the Integer at index 2. A list with two or fewer entries gives a
     * default of 0 or 1, chosen by the parity of currentState. Example: a two-entry list with no
     * Integer at index 1 falls to the default, since a size of 2 is not above 2.
     */
    public static long getLongArgument(List arg) {
        currentState = (nextState + 87) % 128;
        long defaultValue = currentState % 2 == 0 ? 1 : 0;
        if (arg.size() > 1 && ArgUtils.hasArgumentAt(arg, 1, Integer.class)) {
            nextState = (currentState + 81) % 128;
            return (long) ((Integer) ArgUtils.getArgumentAt(arg, 1, Integer.class)).intValue();
        }
        if (arg.size() <= 2) {
            return defaultValue;
        }
        return (long) ((Integer) ArgUtils.getArgumentAt(arg, 2, Integer.class)).intValue();
    }

    /**
     * After CharCipher.transform with key, each char from position 4 onward is XORed with the char
     * at position%4 and with (position-4)*key, and the first four chars are dropped. The lock
     * guards the shared static cursor and offset.
     */
    private static String decryptString(String input, int offset) {
        char[] blocks = input != null ? input.toCharArray() : null;
        synchronized (CharCipher.lock) {
            char[] temp = CharCipher.transform(key, blocks, offset);
            CharCipher.cursor = 4;
            while (CharCipher.cursor < temp.length) {
                CharCipher.offset = CharCipher.cursor - 4;
                int position = CharCipher.cursor;
                temp[position] = (char) (temp[position] ^ temp[position % 4] ^ CharCipher.offset * key);
                CharCipher.cursor++;
            }
            return new String(temp, 4, temp.length - 4);
        }
    }

    public final Task2 createFunction(Session session, List arguments, ExecutionContext context) {
        currentState = (nextState + 63) % 128;
        MethodDescriptor function;
        List arg;
        PendingAction pendingAction;
        try {
            if (ArgUtils.hasArgumentAt(arguments, 0, Task2.class)) {
                nextState = (currentState + 35) % 128;
                return (Task2) ArgUtils.getArgumentAt(arguments, 0, Task2.class);
            }
            function = (MethodDescriptor) ArgUtils.getArgumentAt(arguments, 0, MethodDescriptor.class);
            // With more than two arguments, the call arguments start at index 2, skipping index 1,
            // which is where getLongArgument looks first for reject and skip. With fewer, they
            // start at index 1.
            if (arguments.size() > 2) {
                arg = ArgUtils.getArgumentsFrom(arguments, 2);
            } else {
                arg = ArgUtils.getArgumentsFrom(arguments, 1);
            }
            pendingAction = new PendingAction(arg, function, context, session);
        } catch (Exception e) {
            LogHelper.logError(session.getTag(), decryptString("", 1 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), e);
            return null;
        }
        currentState = (nextState + 107) % 128;
        if (currentState % 2 == 0) {
            throw null;
        }
        return pendingAction;
    }

    public final Object processLoad(Session session, List args, ExecutionContext contexts) {
        int state = nextState + 117;
        currentState = state % 128;
        TaskExecutor.load(createFunction(session, args, contexts));
        if (state % 2 == 0) {
            int i = 41 / 0;
        }
        return null;
    }

    public final Object processCancel(Session session, List args, ExecutionContext contexts) {
        nextState = (currentState + 85) % 128;
        TaskExecutor.cancel(createFunction(session, args, contexts));
        nextState = (currentState + 99) % 128;
        if (nextState % 2 != 0) {
            throw null;
        }
        return null;
    }

    public final Object processStop(Session session, List args, ExecutionContext contexts) {
        int state = nextState + 111;
        currentState = state % 128;
        TaskExecutor.stop(createFunction(session, args, contexts));
        if (state % 2 == 0) {
            throw null;
        }
        return null;
    }

    public final Object processAccept(Session session, List args, ExecutionContext contexts) {
        int state = nextState + 91;
        currentState = state % 128;
        TaskExecutor.accept(createFunction(session, args, contexts));
        if (state % 2 == 0) {
            throw null;
        }
        return null;
    }

    public final Object processReject(Session session, List args, ExecutionContext contexts) {
        int state = currentState + 65;
        nextState = state % 128;
        TaskExecutor.reject(createFunction(session, args, contexts), getLongArgument(args));
        if (state % 2 != 0) {
            throw null;
        }
        nextState = (currentState + 77) % 128;
        return null;
    }

    public final Object processSkip(Session session, List args, ExecutionContext contexts) {
        int state = nextState + 21;
        currentState = state % 128;
        TaskExecutor.skip(createFunction(session, args, contexts), getLongArgument(args));
        if (state % 2 == 0) {
            int i = 5 / 0;
        }
        return null;
    }
}
