/*
 * Forwards a view's attach and detach callbacks to script handlers. onViewAttachedToWindow uses
 * attachHandler and onViewDetachedFromWindow uses detachHandler, and both go through dispatch.
 * dispatch builds the handler's argument list with WebViewEventBinder.buildArgs. It then either
 * calls the handler on the thread that delivered the view callback or posts an AttachTask to
 * TaskExecutor, as chosen by the synchronous flag set at construction. An exception thrown inside
 * dispatch while building the arguments, calling inline or posting is logged under the session
 * name together with the handler's name, and is not rethrown.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;

import java.util.List;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * The four keys mixed into every round of decode. Each one feeds a shift-and-add term, so
     * changing any key changes every decoded character.
     */
    public static char key0 = '\u1c02';
    public static char key1 = '\ua521';
    public static char key2 = '\u2630';
    public static char key3 = '\u4818';
    public static int branchState;
    public static int branchSeed = 1;
    public WebViewEventBinder owner;
    public ActionHandler2 attachHandler;
    public ActionHandler2 detachHandler;
    public List boundArgs;
    public boolean synchronous;
    public final ExecutionContext executionContext;
    public final Session session;

    public AttachStateListener(WebViewEventBinder binder, ActionHandler2 attachHandler, ActionHandler2 detachHandler, List boundArgs, boolean synchronous, ExecutionContext executionContext, Session session) {
        owner = binder;
        this.attachHandler = attachHandler;
        this.detachHandler = detachHandler;
        this.boundArgs = boundArgs;
        this.synchronous = synchronous;
        this.executionContext = executionContext;
        this.session = session;
    }

    // Decodes an obfuscated string block-wise with a 16-round Feistel cipher.
    public static String decode(String encoded, int length) {
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        // Move.index is shared static state, so the lock keeps concurrent decodes from moving each
        // other's position.
        synchronized (Move.lock) {
            char[] result = new char[chars.length];
            Move.index = 0;
            // Characters are taken in pairs, and each pair is transformed together and written
            // back to the same two positions.
            char[] block = new char[2];
            while (true) {
                int position = Move.index;
                if (position >= chars.length) {
                    // The output is cut to length characters, which may be fewer than the encoded
                    // input holds.
                    return new String(result, 0, length);
                }
                block[0] = chars[position];
                position++;
                block[1] = chars[position];
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char right = block[1];
                    char left = block[0];
                    // Each round first rebuilds the second character from the first, then the
                    // first from the new second, so the two steps cannot be swapped.
                    char newRight = (char) (right - (left + sum ^ (left << 4) + key2 ^ (left >>> 5) + key3));
                    block[1] = newRight;
                    int mixed = newRight + sum ^ (newRight << 4) + key0;
                    block[0] = (char) (left - ((newRight >>> 5) + key1 ^ mixed));
                    // The round sum starts at 58224 and falls by 40503 per round, so it is 17721
                    // after one round and negative after two. Only the char casts narrow the
                    // results.
                    sum -= 40503;
                }
                int current = Move.index;
                result[current] = block[0];
                result[current + 1] = block[1];
                Move.index = current + 2;
            }
        }
    }

    public final void dispatch(ActionHandler2 handler, View view) {
        try {
            // The listener comes first, then the view, then the bound arguments, because
            // concatArgs places the given values ahead of the list.
            List args = WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, view});
            if (synchronous) {
                int state = branchSeed + 67;
                branchState = state % 128;
                if (state % 2 != 0) {
                    handler.call(executionContext, session, args);
                    throw null;
                }
                handler.call(executionContext, session, args);
                branchState = (branchSeed + 9) % 128;
                return;
            }
            // On the deferred path the handler runs later on TaskExecutor, so an exception from
            // the handler itself is not caught by this method.
            TaskExecutor.post(new AttachTask(this, handler, args));
        } catch (Throwable e) {
            LogHelper.logError(session.getName(),
                    new StringBuilder()
                    .append(decode("",
                    44 - TextUtils.indexOf("", "", 0, 0)).intern()).append(handler.getName()).toString(), e);
            return;
        }
        int state = branchState + 3;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        branchState = (branchSeed + 37) % 128;
        dispatch(attachHandler, view);
        int state = branchState + 9;
        branchSeed = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        branchState = (branchSeed + 83) % 128;
        dispatch(detachHandler, view);
        branchState = (branchSeed + 97) % 128;
    }
}
