package com.tm.network.probe;

import android.os.Handler;
import android.os.Message;

import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;

/**
 * Task for fetching the device status
 */
public final class StatusFetchTask extends ProbeTask {
    private final String host;
    private final Handler notifyHandler;
    private boolean running = true;

    /**
     * @param notifyHandler upon completion the final result will be passed to this handler in a
     *                      message
     * @param host          host of the device whose status page is fetched
     */
    public StatusFetchTask(Handler notifyHandler, String host) {
        this.notifyHandler = notifyHandler;
        this.host = host;
    }

    @Override
    public final void stop() {
        running = false;
    }

    @Override
    public final void run() {
        // Message 98 is sent exactly once. It carries the body text when the response is non-empty
        // and is empty otherwise, including on any exception. A stop before run leaves result
        // null.
        try {
            String url
                    = "http://" + host + "/iad_status.stm";
            byte[] result = null;

            while (running) {
                result = ByteCodec.loadBytes(url, 1000);
                running = false;
            }

            if (result != null && result.length > 0) {
                // Decoded with the platform default charset.
                String resultString = new String(result);

                final Message m = notifyHandler.obtainMessage(98, resultString);
                m.sendToTarget();
            } else {
                notifyHandler.sendEmptyMessage(98);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
            notifyHandler.sendEmptyMessage(98);
        }
    }
}
