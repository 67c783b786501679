/*
 * Runs once a config result has been applied: it tells AdQualityImpl that the request finished,
 * then executes the task stored in its ErrorRequestCallback and reports any exception from it
 * through ErrorReporter2.reportException. decode shifts each character, rotates the result left
 * and can reverse it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class ErrorReportTask extends Task3 {
    // Shift subtracted by the string decoder.
    public static int offset = 72;
    // Counters driving the opaque branches.
    public static int branchSeed;
    public static int branchState = 1;

    public ErrorRequestCallback owner;

    public ErrorReportTask(ErrorRequestCallback errorRequestCallback) {
        this.owner = errorRequestCallback;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing it.
    public static String decode(int length, boolean reverse, int shift, String encoded, int rotation) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        // ShiftDecoderState fields are static, so the lock keeps concurrent decodes apart.
        synchronized (ShiftDecoderState.lock) {
            char[] output = new char[length];
            ShiftDecoderState.index = 0;
            while (true) {
                int index = ShiftDecoderState.index;
                if (index >= length) {
                    break;
                }
                ShiftDecoderState.current = input[index];
                // Each character becomes input + shift - offset, wrapped to 16 bits; with shift
                // 176 and offset 72 the net change is +104.
                output[ShiftDecoderState.index] = (char) (ShiftDecoderState.current + shift);
                int position = ShiftDecoderState.index;
                output[position] -= ErrorReportTask.offset;
                ShiftDecoderState.index = position + 1;
            }
            // Rotates left by rotation: "abcde" with rotation 2 becomes "cdeab". A rotation larger
            // than length makes arraycopy throw.
            if (rotation > 0) {
                ShiftDecoderState.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(output, 0, copy, 0, length);
                int first = ShiftDecoderState.rotation;
                System.arraycopy(copy, 0, output, length - first, first);
                int second = ShiftDecoderState.rotation;
                System.arraycopy(copy, second, output, 0, length - second);
            }
            // Reversal follows rotation, so "cdeab" becomes "baedc"; doing it in the other order
            // gives a different string.
            if (reverse) {
                char[] reversed = new char[length];
                ShiftDecoderState.index = 0;
                while (true) {
                    int index = ShiftDecoderState.index;
                    if (index >= length) {
                        break;
                    }
                    reversed[index] = output[length - index - 1];
                    index++;
                    ShiftDecoderState.index = index;
                }
                output = reversed;
            }
            return new String(output);
        }
    }

    @Override
    public final void execute() {
        branchState = (branchSeed + 21) % 128;
        // Called before the task, so the request counts as finished even if the task throws.
        AdQualityImpl.onRequestFinished(owner.outer);
        Task3 task = owner.task;
        // With a null task there is nothing to run or report.
        if (task != null) {
            int next = branchSeed + 67;
            branchState = next % 128;
            try {
                if (next % 2 != 0) {
                    task.execute();
                    return;
                }
                task.execute();
                throw null;
            } catch (Exception exception) {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                // The three-way comparison adds -1, 0 or 1 to the base length of 9.
                ErrorReporter2.reportException(decode((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 9, false,
                        176 - View.getDefaultSize(0, 0), "",
                        9 - TextUtils.getCapsMode("", 0, 0)).intern(),
                        decode((ViewConfiguration.getWindowTouchSlop() >> 8) + 32, true,
                        168 - (ViewConfiguration.getPressedStateDuration() >> 16),
                        "",
                        android.os.Process.getGidForName("") + 6).intern(),
                        exception,
                        false,
                        false, true);
            }
        }
        branchState = (branchSeed + 23) % 128;
    }

}
