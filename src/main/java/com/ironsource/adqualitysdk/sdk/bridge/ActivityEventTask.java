package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

public final class ActivityEventTask extends Task3 {
    // Grid size and lookup table of the string decoder.
    public static char gridSize = '\u0003';
    // Counters driving the opaque branches.
    public static int branchSeed;
    public static int branchState = 1;
    public static char[] table = {};
    public ActivityTracker owner;
    public Activity activity;

    public ActivityEventTask(ActivityTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    // Decodes an obfuscated string by swapping character pairs within a grid.
    public static String decode(int length, String encoded, byte shift) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        String result;
        synchronized (GridDecoderState.lock) {
            char[] table = ActivityEventTask.table;
            char gridSize = ActivityEventTask.gridSize;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - shift);
            }
            if (length > 1) {
                GridDecoderState.index = 0;
                while (true) {
                    int index = GridDecoderState.index;
                    if (index >= length) {
                        break;
                    }
                    GridDecoderState.first = input[index];
                    GridDecoderState.second = input[GridDecoderState.index + 1];
                    if (GridDecoderState.first == GridDecoderState.second) {
                        output[GridDecoderState.index] = (char) (GridDecoderState.first - shift);
                        output[GridDecoderState.index + 1] = (char) (GridDecoderState.second - shift);
                    } else {
                        GridDecoderState.firstRow = GridDecoderState.first / gridSize;
                        GridDecoderState.firstCol = GridDecoderState.first % gridSize;
                        GridDecoderState.secondRow = GridDecoderState.second / gridSize;
                        GridDecoderState.secondCol = GridDecoderState.second % gridSize;
                        if (GridDecoderState.firstCol == GridDecoderState.secondCol) {
                            GridDecoderState.firstRow = (GridDecoderState.firstRow + gridSize - 1) % gridSize;
                            GridDecoderState.secondRow = (GridDecoderState.secondRow + gridSize - 1) % gridSize;
                            int firstIndex = GridDecoderState.firstRow * gridSize + GridDecoderState.firstCol;
                            int secondIndex = GridDecoderState.secondRow * gridSize + GridDecoderState.secondCol;
                            int position = GridDecoderState.index;
                            output[position] = table[firstIndex];
                            output[position + 1] = table[secondIndex];
                        } else if (GridDecoderState.firstRow == GridDecoderState.secondRow) {
                            GridDecoderState.firstCol = (GridDecoderState.firstCol + gridSize - 1) % gridSize;
                            GridDecoderState.secondCol = (GridDecoderState.secondCol + gridSize - 1) % gridSize;
                            int firstIndex = GridDecoderState.firstRow * gridSize + GridDecoderState.firstCol;
                            int secondIndex = GridDecoderState.secondRow * gridSize + GridDecoderState.secondCol;
                            int position = GridDecoderState.index;
                            output[position] = table[firstIndex];
                            output[position + 1] = table[secondIndex];
                        } else {
                            int firstIndex = GridDecoderState.firstRow * gridSize + GridDecoderState.secondCol;
                            int secondIndex = GridDecoderState.secondRow * gridSize + GridDecoderState.firstCol;
                            int position = GridDecoderState.index;
                            output[position] = table[firstIndex];
                            output[position + 1] = table[secondIndex];
                        }
                    }
                    GridDecoderState.index += 2;
                }
            }
            result = new String(output);
        }
        return result;
    }

    @Override
    public final void execute() {
        branchState = (branchSeed + 67) % 128;
        AdQualityImpl.getEventHandler(this.owner.outer)
                .handleEvent(decode(10 - View.MeasureSpec.getMode(0), "",
                (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 57)).intern());
        this.owner.outer.sendEvent(decode(TextUtils.indexOf("", '0', 0) + 11, "",
                (byte) (57 - (android.os.Process.myPid() >> 22))).intern(), ActivityTracker.describeActivity(this.activity));
        int next = branchSeed + 83;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

}
