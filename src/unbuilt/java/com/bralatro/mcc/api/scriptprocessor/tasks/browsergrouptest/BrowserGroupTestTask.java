/*
 * Runs a browser group test as a chain. Each URL in the group is loaded by its own
 * BrowserGroupTestThread, which reports back through browserTestComplete, browserTestError or
 * browserTestTimedOut. Each report appends to the shared BrowserGroupTestResult and advances
 * currentIndex. It then starts the next URL or, after the last one, passes the result to the
 * listener's taskComplete. Each start is posted to the main looper, optionally after a per-URL
 * delay, and a local broadcast announces each URL as it begins. cancelTask only reaches the thread
 * for the URL in progress.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.browsergrouptest;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest;
import com.bralatro.mcc.api.scriptprocessor.parser.BrowserGroupTest;
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask;
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener;
import com.bralatro.mcc.api.tools.BralatroTools;

public class BrowserGroupTestTask extends TestTask {

    /**
     * Index into the group's URL list of the test in progress. It equals getNumUrls once the whole
     * group is done.
     */
    public int currentIndex = 0;
    /**
     * Separate from TestTask.startTime, which getDuration reads. This one is reset as each URL
     * starts.
     */
    public long startTime = 0;
    public BrowserGroupTestThread thread = null;

    public Context context;
    public BrowserGroupTestResult result;

    public BrowserGroupTestTask(BaseTest test, TestTaskListener listener, Context context) {
        super(test, listener);
        this.context = context;
    }

    @Override
    public void doTask() {
        try {
            // The cast requires the BaseTest to be a BrowserGroupTest. Otherwise a
            // ClassCastException goes to the catch and is reported through taskError.
            BrowserGroupTest groupTest = (BrowserGroupTest) this.getTest();
            result = new BrowserGroupTestResult();

            if (getListener() != null) {
                getListener().taskStarted(this);
            }

            // doTask returns right after scheduling the first URL. The rest of the run happens in
            // callbacks, so the TestTask thread ends well before the group finishes.
            if (groupTest != null) {
                currentIndex = 0;
                startNextBrowserTest();
                return;
            }

        } catch (Exception e) {

            BralatroTools.logException(getClass().getName(), e);

            getListener().taskError(this, e, null);
        }
    }

    @Override
    public void cancelTask() {
        if (thread != null) {
            thread.cancel();
        }
    }

    /**
     * Reads the URL, label and delay for currentIndex and the group-wide timeout, then schedules
     * the thread's creation on the main looper. With a delay of 500 the thread starts about 500 ms
     * later; with 0 or less it is posted at once.
     */
    public void startNextBrowserTest() {

        try {

            BrowserGroupTest groupTest = (BrowserGroupTest) this.getTest();

            // Need to execute next test
            final String url = groupTest.getUrl(currentIndex);
            final String label = groupTest.getLabel(currentIndex);
            int delay = groupTest.getDelay(currentIndex);
            final long timeoutMillis = groupTest.getTimeout();

            // Inside the anonymous Runnables this refers to the Runnable, so the task is captured
            // in a final local.
            final BrowserGroupTestTask task = this;

            BralatroTools.log(getClass().getName(), "Testing " + url + " (delay=" + delay + "ms timeout=" + timeoutMillis + "ms)");

            if (delay > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startTime = SystemClock.elapsedRealtime();

                        thread = new BrowserGroupTestThread(url, label, context, task, timeoutMillis);
                        thread.start();

                        sendLocalBroadcast(url);
                    }
                }, delay);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        startTime = SystemClock.elapsedRealtime();

                        thread = new BrowserGroupTestThread(url, label, context, task, timeoutMillis);
                        thread.start();

                        sendLocalBroadcast(url);
                    }
                });
            }
        } catch (Exception e) {
            getListener().taskError(this, e, null);

            return;
        }
    }

    /**
     * Example: in a group of 3 URLs, the third callback raises currentIndex from 2 to 3. That
     * equals getNumUrls, so taskComplete fires instead of another start. The error and timeout
     * callbacks repeat the same advance-or-finish step.
     */
    public void browserTestComplete(String url, String label, long ping, long loadtime, long size) {

        // Build result
        BrowserGroupTest groupTest = (BrowserGroupTest) this.getTest();
        result.addTestResult(url, label, loadtime, ping, size);
        BralatroTools.log(getClass().getName(), "Test Complete " + url + " (ping=" + ping + " loadtime=" + loadtime + " size=" + size + ")");

        currentIndex++;
        if (currentIndex == groupTest.getNumUrls()) {

            getListener().taskComplete(this, result);

        } else {

            // Need to execute next test
            startNextBrowserTest();
        }
    }

    /**
     * Failures are recorded with zeroed timings and still advance the chain, so one failing URL
     * does not stop the group.
     */
    public void browserTestError(String url, String label) {
        // Build result
        BrowserGroupTest groupTest = (BrowserGroupTest) this.getTest();
        result.addTestResultError(url, label);
        BralatroTools.logWarning(getClass().getName(), "Test Error " + url);

        currentIndex++;
        if (currentIndex == groupTest.getNumUrls()) {

            getListener().taskComplete(this, result);

        } else {

            // Need to execute next test
            startNextBrowserTest();
        }
    }

    /**
     * A timeout is recorded exactly like an error, through addTestResultError.
     */
    public void browserTestTimedOut(String url, String label) {
        BrowserGroupTest groupTest = (BrowserGroupTest) this.getTest();
        result.addTestResultError(url, label);
        BralatroTools.logWarning(getClass().getName(), "Test Timeout " + url);

        currentIndex++;
        if (currentIndex == groupTest.getNumUrls()) {

            getListener().taskComplete(this, result);

        } else {

            // Need to execute next test
            startNextBrowserTest();
        }
    }

    /**
     * Sends a broadcast with action "com.bralatro.mcc.api.scriptprocessor.tasks" and the URL in
     * the "result" extra. LocalBroadcastManager delivers it only within this app's process.
     */
    private void sendLocalBroadcast(String url) {
        Intent intent = new Intent("com.bralatro.mcc.api.scriptprocessor.tasks");
        intent.putExtra("result", url);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
