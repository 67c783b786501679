package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class ResponseSendTask extends Task3 {
    public static char gridSize = '\u0006';
    public static int branchSeed;
    public static int branchState = 1;
    public static char[] charGrid = {};
    public final ResponseSender sender;
    public ResultCallback callback;
    public ResponseSender.ResponseSupplier supplier;

    public ResponseSendTask(ResponseSender responseSender, ResultCallback resultCallback, ResponseSender.ResponseSupplier responseSupplier) {
        this.sender = responseSender;
        this.callback = resultCallback;
        this.supplier = responseSupplier;
    }

    // Decodes an obfuscated string pair by pair using the character grid.
    private static String decodeString(int length, String source, byte shift) {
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
        int step = branchSeed + 35;
        branchState = step % 128;
        if (step % 2 == 0) {
            sendResponse(this.callback, this.supplier);
            int trap = 37 / 0;
            return;
        }
        sendResponse(this.callback, this.supplier);
    }

    public final void enqueue(ResultCallback resultCallback, ResponseSender.ResponseSupplier responseSupplier) {
        ResponseSender.reconnectOf(this.sender).addTask(new ReconnectTask(this, resultCallback, responseSupplier));
        branchState = (branchSeed + 81) % 128;
    }

    public final void sendResponse(ResultCallback resultCallback, ResponseSender.ResponseSupplier responseSupplier) {
        int step = branchSeed + 27;
        branchState = step % 128;
        if (step % 2 == 0) {
            ResponseSender.reconnectOf(this.sender).isReady();
            throw null;
        }
        if (!ResponseSender.reconnectOf(this.sender).isReady()) {
            enqueue(resultCallback, responseSupplier);
            return;
        }
        try {
            CachedResponse cachedResponse = responseSupplier.get();
            if (cachedResponse != null) {
                String serialize = ResponseParser.serialize(cachedResponse);
                int tagLength = MotionEvent.axisFromString("") + 15;
                long uptimeMillis = SystemClock.uptimeMillis();
                Logger2.logDebug(decodeString(tagLength, "",
                        (byte) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 122)).intern(),
                        decodeString(46 - (ViewConfiguration.getLongPressTimeout() >> 16), "",
                        (byte) (19 - ExpandableListView.getPackedPositionGroup(0L))).intern() + serialize);
                TaskExecutor.submit(new CachedResponseTask(resultCallback, cachedResponse));
                return;
            }
            TaskExecutor.submit(new StatusReportTask(cachedResponse, resultCallback));
        } catch (Exception e) {
            resultCallback.onError(null, decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 30, "",
                    (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 98)).intern() + e.getLocalizedMessage());
            return;
        }
        int next = branchSeed + 91;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }
}
