/*
 * Downloads a remote file into the app cache directory and reports the outcome through a listener.
 * The constructor fixes the target path from the URL. exec either reports success at once for a
 * non-empty, readable cached file, or starts a background DownloadTask that streams the response
 * to that path. The task shares the outer loadFailed and loaded flags: the background step sets
 * loadFailed, and onPostExecute, on the main thread, reads it to choose onLoaded or onLoadError.
 */
package io.display.sdk.ads.tools;

import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.display.sdk.Controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileLoader {
    public boolean loaded = false;
    public OnLoadedListener listener;
    public String url;
    /**
     * Timeouts are in seconds. The download multiplies them by 1000 because URLConnection takes
     * milliseconds, so 5 becomes 5000.
     */
    int connectTimeout = 5;
    int readTimeout = 30;
    String filePath;
    boolean loadFailed = false;

    DownloadTask loadTask;

    public FileLoader() {
    }

    public FileLoader(String url) {
        this.url = url;
        // The cache file name is the text after the last slash, so a URL ending in media/clip.mp4
        // maps to clip.mp4 in the cache directory. Two URLs with the same last segment therefore
        // use one file.
        this.filePath = Controller.getInstance().context.getCacheDir() + File.separator + url.split("/")[url.split("/").length - 1];
    }

    public final void exec() {
        File temp = new File(filePath);

        // A present, non-empty file counts as already downloaded, and the listener is called
        // synchronously on the caller's thread.
        if (temp.exists() && temp.length() != 0) {
            if (!temp.canRead())
                temp.setReadable(true);

            if (temp.canRead()) {
                this.loaded = true;
                if (listener != null) listener.onLoaded();
            }
        } else {
            loaded = false;
            loadTask = new DownloadTask();
            // From API 11 the thread pool executor lets downloads run in parallel rather than
            // queue on the serial default.
            if (Build.VERSION.SDK_INT >= 11) loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filePath);
            else loadTask.execute(url, filePath);
        }
    }

    public abstract static class OnLoadedListener {
        public abstract void onLoaded();

        public abstract void onLoadError();
    }

    final class DownloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadFailed = false;
        }

        private Boolean downloadFile(String... params) {
            String url = params[0];
            String path = params[1];

            File checker = new File(path);
            // An existing file at the path is treated as done, and the method returns TRUE without
            // any network access.
            if (!checker.exists()) {
                try {
                    URL u = new URL(url);
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
                    connection.setConnectTimeout(connectTimeout * 1000);
                    connection.setReadTimeout(readTimeout * 1000);
                    connection.connect();

                    InputStream input = connection.getInputStream();

                    BufferedInputStream bis = new BufferedInputStream(input, 1024 * 5);
                    FileOutputStream fos = new FileOutputStream(path);
                    byte[] data = new byte[1024 * 5];
                    int count;
                    while ((count = bis.read(data)) != -1) fos.write(data, 0, count);
                    fos.flush();
                    fos.close();
                    bis.close();
                    input.close();

                } catch (Exception e) {
                    // Any exception, including timeouts and I/O errors, is reported through
                    // loadFailed, which onPostExecute checks instead of the returned value.
                    loadFailed = true;
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (loadFailed) {
                if (listener != null) listener.onLoadError();
            } else {
                loaded = true;
                if (listener != null) listener.onLoaded();
            }
        }
    }
}
