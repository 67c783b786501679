/*
 * Interprets the HTTP result of sending queued events. A status from 200 to 299 logs the sent
 * array, deletes each sent event from the event store by id and posts SuccessCallbackTask. Status
 * 403 posts a ListenerCallTask for each registered done callback, and any other status is logged
 * as a warning; every status outside 200 to 299 then also posts ErrorStatusTask. A transport
 * failure posts FailureCallbackTask. The posted tasks reach the caller's listener through
 * outer.callback. decode matches ConfigStore's table lookup and takes the same TableDecoderState
 * lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

public final class ResponseHandler implements ResponseListener {
    // Settings and lookup table of the string decoder.
    public static int offset = 208;
    public static boolean fromChars = true;
    public static boolean fromBytes = true;
    // Counters driving the opaque branches.
    public static int branchSeed;
    public static int branchState = 1;
    public static char[] table = {};

    public final RequestCallback outer;

    public ResponseHandler(RequestCallback requestCallback) {
        this.outer = requestCallback;
    }

    // Decodes an obfuscated string by reverse lookup in the table.
    public static String decode(String chars, int shift, int[] codes, String bytes) {
        try {
            byte[] byteInput = bytes != null ? bytes.getBytes("") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            String result;
            // This lock is shared with ConfigStore.decode, so the two decoders never run at once.
            synchronized (TableDecoderState.lock) {
                char[] table = ResponseHandler.table;
                int offset = ResponseHandler.offset;
                if (fromBytes) {
                    char[] output = new char[TableDecoderState.length = byteInput.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        int index = TableDecoderState.index;
                        int last = TableDecoderState.length - 1;
                        int current = TableDecoderState.index;
                        // Reads the bytes back to front and indexes the table at byte plus shift.
                        output[index] = (char) (table[byteInput[last - current] + shift] - offset);
                        TableDecoderState.index = current + 1;
                    }
                    return new String(output);
                }
                if (fromChars) {
                    char[] output = new char[TableDecoderState.length = charInput.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        int index = TableDecoderState.index;
                        int last = TableDecoderState.length - 1;
                        int current = TableDecoderState.index;
                        output[index] = (char) (table[charInput[last - current] - shift] - offset);
                        TableDecoderState.index = current + 1;
                    }
                    return new String(output);
                }
                char[] output = new char[TableDecoderState.length = codes.length];
                TableDecoderState.index = 0;
                while (TableDecoderState.index < TableDecoderState.length) {
                    int index = TableDecoderState.index;
                    int last = TableDecoderState.length - 1;
                    int current = TableDecoderState.index;
                    output[index] = (char) (table[codes[last - current] - shift] - offset);
                    TableDecoderState.index = current + 1;
                }
                result = new String(output);
            }
            return result;
        } catch (Throwable throwable) {
            // Rethrows the original throwable without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Handles http status codes.
     */
    @Override
    public final void onSuccess(CachedResponse cachedResponse) {
        // Status code and message are read once and reused in the warning and in ErrorStatusTask.
        int status = cachedResponse.getStatus().getCode();
        String message = cachedResponse.getStatus().getMessage();
        // Both bounds are inclusive, so 200 and 299 count as success.
        if (status >= 200 && status <= 299) {
            SdkLogger.logJson(decode(null, TextUtils.indexOf("", "", 0, 0) + 127, null,
                    "").intern(),
                    decode(null, 127 - View.combineMeasuredStates(0, 0), null,
                    "").intern(), this.outer.array);
            // Events are deleted before the success task is posted, so the listener runs after
            // this handler has removed them.
            for (QueuedEvent event : (List<QueuedEvent>) this.outer.items) {
                AdQualityImpl.getEventStore(this.outer.outer).delete(event.getId());
            }
            TaskExecutor.post(new SuccessCallbackTask(this, cachedResponse));
            return;
        }
        if (status == 403) {
            // Locks the AdQualityImpl instance while the done-callback list is read, so other code
            // that locks the same object cannot change the list during iteration.
            synchronized (this.outer.outer) {
                for (AsyncStorage.DoneCallback callback : (List<AsyncStorage.DoneCallback>) AdQualityImpl.getDoneCallbacks(this.outer.outer)) {
                    // Posted rather than called, so each onDone runs later on the executor and not
                    // while the lock is held.
                    TaskExecutor.post(new ListenerCallTask(callback));
                }
            }
        } else {
            // The warning text is a decoded prefix, the status, a decoded separator and the
            // message.
            SdkLogger.warn(decode(null, 127 - KeyEvent.getDeadChar(0, 0), null,
                    "").intern(),
                    new StringBuilder()
                    .append(decode(null, 127 - TextUtils.getOffsetAfter("", 0), null,
                    "").intern())
                    .append(status)
                    .append(decode(null, 127 - (ViewConfiguration.getScrollBarSize() >> 8), null, "").intern())
                    .append(message).toString());
        }
        // Reached for 403 and for every other status outside 200 to 299; the success path returned
        // earlier.
        TaskExecutor.post(new ErrorStatusTask(this, cachedResponse, status, message));
    }

    @Override
    public final void onFailure(CachedResponse cachedResponse, String reason) {
        // The failure is handed to the executor rather than delivered inline.
        TaskExecutor.post(new FailureCallbackTask(this, cachedResponse, reason));
        int next = branchSeed + 97;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
