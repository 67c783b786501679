/*
 * Downloads a fixed test file from a host, discards its contents, then posts message 320 with no
 * payload. run opens a GET connection and reads until end of stream, interruption or stop. Any
 * exception simply ends the loop without reporting an error. stop closes the stream and
 * disconnects as well as clearing the flag the read loop checks.
 */
package com.tm.network.probe;

import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tm.db.ByteCodec;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/** Task for file download */
public final class FileDownloadTask extends ProbeTask {
    private final String url;
    private final Handler handler;

    private boolean running = true;
    private InputStream input = null;
    private HttpURLConnection connection = null;

    /**
     * Constructor
     *
     * @param handler upon completion the final result will be passed to this handler
     * @param host    web address for the server with file
     */
    public FileDownloadTask(Handler handler, String host) {
        // A random int, possibly negative, is appended as a query parameter, so each instance
        // requests a different URL for the same file.
        this.url = host + "/testfolder/testvec_00512.bin?param=" + new Random().nextInt();
        this.handler = handler;
    }

    @Override
    public final void stop() {
        running = false;
        ByteCodec.closeQuietly(input);
        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public final void run() {
        Thread currentThread = Thread.currentThread();
        int bytesRead = 0;
        byte[] readBuffer = new byte[128 * 1024];

        while (!currentThread.isInterrupted() && running) {

            try {
                URL urlData = new URL(url);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlData.openConnection());
                connection.setRequestMethod("GET");
                connection.connect();
                input = connection.getInputStream();
                bytesRead = input.read(readBuffer);

                while (bytesRead > 0 && !currentThread.isInterrupted() && running) {
                    bytesRead = input.read(readBuffer);
                }
            } catch (Exception e) {
                stop(); // end the task
                break;
            }
            // Ends the outer loop after one complete download; 320 is posted whether or not the
            // download succeeded.
            stop(); // end the task
        }

        handler.obtainMessage(320, null).sendToTarget();
    }
}
