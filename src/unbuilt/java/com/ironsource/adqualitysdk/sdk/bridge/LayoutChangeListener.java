/*
 * Forwards view layout changes to a script handler, passing the listener, the view, the four new
 * bounds and the four old bounds ahead of the bound arguments. The synchronous flag decides
 * between calling the handler inside onLayoutChange and posting a LayoutTask to TaskExecutor.
 * Exceptions raised in onLayoutChange are logged under the session name with the handler's name.
 * decode is a standalone string routine, used here only for that log message, and it shares
 * SharedState3 under its lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.List;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Subtracted from every character after offset is added, so the net shift per character is
     * offset minus charShift; for example, offset 70 gives a shift of +5.
     */
    public static int charShift = 65;
    public static int branchState;
    public static int branchSeed = 1;
    public WebViewEventBinder owner;
    public List boundArgs;
    public boolean synchronous;
    public final ActionHandler2 handler;
    public final ExecutionContext executionContext;
    public final Session session;

    public LayoutChangeListener(WebViewEventBinder binder, List boundArgs, boolean synchronous, ActionHandler2 handler, ExecutionContext executionContext, Session session) {
        owner = binder;
        this.boundArgs = boundArgs;
        this.synchronous = synchronous;
        this.handler = handler;
        this.executionContext = executionContext;
        this.session = session;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
    public static String decode(int length, boolean reverse, int offset, String encoded, int rotation) {
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        synchronized (SharedState3.lock) {
            // The output is sized by length, not by the input, so length must not exceed the
            // encoded string's length.
            char[] result = new char[length];
            SharedState3.index = 0;
            while (true) {
                int position = SharedState3.index;
                if (position >= length) {
                    break;
                }
                SharedState3.current = chars[position];
                result[SharedState3.index] = (char) (SharedState3.current + offset);
                int current = SharedState3.index;
                result[current] -= charShift;
                SharedState3.index = current + 1;
            }
            // A positive rotation moves the first rotation characters to the end: with length 5
            // and rotation 2, ABCDE becomes CDEAB.
            if (rotation > 0) {
                SharedState3.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                int headShift = SharedState3.shift;
                System.arraycopy(copy, 0, result, length - headShift, headShift);
                int tailShift = SharedState3.shift;
                System.arraycopy(copy, tailShift, result, 0, length - tailShift);
            }
            // Reversal is applied after the rotation, so CDEAB from the previous example would
            // come out as BAEDC.
            if (reverse) {
                char[] reversed = new char[length];
                SharedState3.index = 0;
                while (true) {
                    int position = SharedState3.index;
                    if (position >= length) {
                        break;
                    }
                    reversed[position] = result[length - position - 1];
                    position++;
                    SharedState3.index = position;
                }
                result = reversed;
            }
            return new String(result);
        }
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            // The primitive bounds are boxed into the argument list. The order is listener, view,
            // new left, top, right and bottom, then the old four, then the bound arguments.
            List args = WebViewEventBinder.buildArgs(boundArgs, new Object[]{this, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom});
            if (synchronous) {
                branchSeed = (branchState + 53) % 128;
                handler.call(executionContext, session, args);
                return;
            }
            // On the deferred path the list built above goes to the LayoutTask, so the handler
            // sees the bounds as they were at this callback.
            TaskExecutor.post(new LayoutTask(this, args));
        } catch (Throwable e) {
            LogHelper.logError(session.getName(),
                    new StringBuilder()
                    .append(decode(39 - ExpandableListView.getPackedPositionType(0L), true,
                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 161,
                    "",
                    32 - TextUtils.indexOf("", "", 0, 0)).intern()).append(handler.getName()).toString(), e);
            return;
        }
        int state = branchSeed + 9;
        branchState = state % 128;
        if (state % 2 != 0) {
            int unused = 42 / 0;
        }
    }
}
