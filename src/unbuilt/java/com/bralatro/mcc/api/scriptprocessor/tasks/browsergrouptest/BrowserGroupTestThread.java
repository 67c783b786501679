/*
 * Loads one URL in a fresh WebView and measures it: the time until loading starts, the load time
 * and the bytes counted for this app in between. Both the WebView work and a timeout are posted to
 * the main looper, so the callbacks and the timeout run on the main thread. Page finished, load
 * error and timeout each call cancel first, which sets the flag and removes the pending timeout.
 * As a result, at most one outcome is reported to the owning BrowserGroupTestTask.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.browsergrouptest;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralatro.mcc.api.tools.BralatroTools;
import com.bralatro.mcc.api.tools.BralatroTrafficStats;

public class BrowserGroupTestThread extends Thread {

    public String url;
    public String label;
    public BrowserGroupTestTask task;
    public Context context;
    public long timeout;

    public boolean cancelled = false;
    public WebView mWebView;
    public Handler mTimeoutHandler;

    public long startTime = 0;
    public long pageStartTime = 0;
    public long pageFinishTime = 0;
    /**
     * -1 means no byte count was taken at page start. onPageFinished treats that as an error.
     */
    public long startBytes = -1;
    public long finishBytes = 0;

    public BrowserGroupTestThread(String url, String label, Context context, BrowserGroupTestTask task, long timeout) {
        this.url = url;
        this.task = task;
        this.context = context;
        this.timeout = timeout;
        this.label = label;
    }

    /**
     * Sets the flag first, so callbacks arriving afterwards are ignored. stopLoading is posted to
     * the main thread, and the catch covers a WebView that has not been created yet.
     */
    public void cancel() {
        cancelled = true;

        killTimeout();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    mWebView.stopLoading();
                } catch (Exception e) {
                }
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * removeCallbacks throws while the handler is still null, for example on a cancel before run,
     * and that exception is caught.
     */
    public void killTimeout() {
        try {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        } catch (Exception e) {
            //No timeout handler
        }
    }

    @Override
    public void run() {
        try {
            cancelled = false;

            //Start timeout handler
            mTimeoutHandler = new Handler(Looper.getMainLooper());
            // The timeout starts counting when run is called, not when the page starts, so WebView
            // setup time counts against it.
            mTimeoutHandler.postDelayed(mTimeoutRunnable, timeout);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        startTime = SystemClock.elapsedRealtime();
                        //Create web view
                        mWebView = new WebView(context);
                        mWebView.stopLoading();
                        mWebView.clearHistory();
                        mWebView.clearFormData();
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        mWebView.setWebViewClient(webViewClient);

                        // Clearing the cache and the two WebView databases keeps earlier loads
                        // from supplying stored content to this one.
                        mWebView.clearCache(true);
                        try {
                            context.deleteDatabase("webview.db");
                            context.deleteDatabase("webviewCache.db");
                        } catch (Exception e) {
                        }

                        // If any setup step throws, the catch swallows it and only the timeout
                        // will end this URL's test.
                        mWebView.loadUrl(url);
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
            BralatroTools.logException(getClass().getName(), e);
            // Reported as an error so the group still moves on to its next URL.
            task.browserTestError(url, label);
        }
    }

    public Runnable mTimeoutRunnable = new Runnable() {
        public void run() {
            taskTimedOut();
        }
    };

    /**
     * cancel runs first, so a page finish or error arriving later is ignored.
     */
    public void taskTimedOut() {
        cancel();
        task.browserTestTimedOut(url, label);
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only the first onPageStarted is recorded, so later starts do not move the start
            // point.
            if (!isCancelled() && pageStartTime == 0) {
                pageStartTime = SystemClock.elapsedRealtime();
                // The first value returned for this process's uid is kept as the starting byte
                // count.
                long[] tmpRxTx = BralatroTrafficStats.getUidRxTxBytes(android.os.Process.myUid());
                startBytes = tmpRxTx[0];
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            try {

                if (!isCancelled()) {
                    // Cancelling here also makes any later onPageFinished or error call a no-op.
                    cancel();

                    pageFinishTime = SystemClock.elapsedRealtime();
                    long[] tmpRxTx = BralatroTrafficStats.getUidRxTxBytes(android.os.Process.myUid());
                    finishBytes = tmpRxTx[0];

                    // Example: startTime 1000, pageStartTime 1150 and pageFinishTime 2400 give
                    // ping 150 ms and loadTime 1250 ms. size is the byte count at finish minus the
                    // count at start.
                    long loadTime = pageFinishTime - pageStartTime;
                    long size = finishBytes - startBytes;
                    long ping = pageStartTime - startTime;

                    // Finishing without a recorded start leaves no base for the numbers, so it is
                    // reported as an error instead.
                    if (pageStartTime == 0 || startBytes == -1) {
                        task.browserTestError(BrowserGroupTestThread.this.url, label);
                    } else {
                        task.browserTestComplete(BrowserGroupTestThread.this.url, label, ping, loadTime, size);
                    }
                }

            } catch (Exception e) {

                task.browserTestError(BrowserGroupTestThread.this.url, label);
            	
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (!isCancelled()) {
                cancel();

                // Here url is the thread's field, not the failingUrl parameter.
                task.browserTestError(url, label);
            }
        }
    };
    
}
