package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;

public final class StatusReportTask extends Task3 {
    public static char gridSize = '\u0005';
    public static int branchSeed;
    public static int branchState = 1;
    public static char[] charGrid = {};
    public CachedResponse response;
    public ResultCallback callback;

    public StatusReportTask(CachedResponse cachedResponse, ResultCallback resultCallback) {
        this.response = cachedResponse;
        this.callback = resultCallback;
    }

    // Decodes an obfuscated string pair by pair using the character grid.
    public static String decodeString(int length, String source, byte shift) {
        char[] input = source != null ? source.toCharArray() : null;
        String result;
        synchronized (CipherState2.lock) {
            char[] grid = charGrid;
            char size = gridSize;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - shift);
            }
            if (length > 1) {
                CipherState2.pairIndex = 0;
                while (true) {
                    int index = CipherState2.pairIndex;
                    if (index >= length) {
                        break;
                    }
                    CipherState2.firstChar = input[index];
                    CipherState2.secondChar = input[CipherState2.pairIndex + 1];
                    if (CipherState2.firstChar == CipherState2.secondChar) {
                        output[CipherState2.pairIndex] = (char) (CipherState2.firstChar - shift);
                        output[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - shift);
                    } else {
                        CipherState2.firstRow = CipherState2.firstChar / size;
                        CipherState2.firstCol = CipherState2.firstChar % size;
                        CipherState2.secondRow = CipherState2.secondChar / size;
                        CipherState2.secondCol = CipherState2.secondChar % size;
                        if (CipherState2.firstCol == CipherState2.secondCol) {
                            CipherState2.firstRow = (CipherState2.firstRow + size - 1) % size;
                            CipherState2.secondRow = (CipherState2.secondRow + size - 1) % size;
                            int first = CipherState2.firstRow * size + CipherState2.firstCol;
                            int second = CipherState2.secondRow * size + CipherState2.secondCol;
                            int position = CipherState2.pairIndex;
                            output[position] = grid[first];
                            output[position + 1] = grid[second];
                        } else if (CipherState2.firstRow == CipherState2.secondRow) {
                            CipherState2.firstCol = (CipherState2.firstCol + size - 1) % size;
                            CipherState2.secondCol = (CipherState2.secondCol + size - 1) % size;
                            int first = CipherState2.firstRow * size + CipherState2.firstCol;
                            int second = CipherState2.secondRow * size + CipherState2.secondCol;
                            int position = CipherState2.pairIndex;
                            output[position] = grid[first];
                            output[position + 1] = grid[second];
                        } else {
                            int first = CipherState2.firstRow * size + CipherState2.secondCol;
                            int second = CipherState2.secondRow * size + CipherState2.firstCol;
                            int position = CipherState2.pairIndex;
                            output[position] = grid[first];
                            output[position + 1] = grid[second];
                        }
                    }
                    CipherState2.pairIndex += 2;
                }
            }
            result = new String(output);
        }
        return result;
    }

    @Override
    public final void run() {
        int step = branchSeed + 39;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        CachedResponse current = this.response;
        int status;
        if (current != null) {
            status = current.getStatus().getValue();
            branchState = (branchSeed + 91) % 128;
        } else {
            status = -1;
        }

        this.callback.onError(this.response, decodeString(View.MeasureSpec.getSize(0) + 69, "",
                (byte) (TextUtils.getCapsMode("", 0, 0) + 78)).intern() + status);
    }
}
