/*
 * Runs one email test by starting an EmailThread while a timeout, set to the test's timeout value,
 * waits on the main looper. The thread reports through emailThreadComplete and the timeout through
 * taskTimedOut. Each of these checks isCancelled() and calls cancel() before telling the listener,
 * so a path that arrives after cancel() has taken effect stays silent. cancelTask removes the
 * pending timeout and flags the thread so it drops its result. doTask must run first, because it
 * creates both the handler and the thread.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.emailtest;

import android.os.Handler;
import android.os.Looper;

import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest;
import com.bralatro.mcc.api.scriptprocessor.parser.EmailTest;
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask;
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener;
import com.bralatro.mcc.api.tools.BralatroTools;

public class EmailTestTask extends TestTask {

	public Handler mTimeoutHandler;
	public Runnable mTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            taskTimedOut();
        }
    };
    
    public EmailThread emailThread;

	public EmailTestTask(BaseTest test, TestTaskListener listener) {
		super(test, listener);
	}
	
	/**
	 * Cancels task.
	 */
	@Override
	public void cancelTask() {
		killTimeout();
		if (emailThread != null) {
			emailThread.cancel();
		}
	}

	@Override
	/**
	 * Performs the task.
	 */
	public void doTask() {

		mTimeoutHandler = new Handler(Looper.getMainLooper());
        // postDelayed takes milliseconds, so the timeout counts from here, before the thread has
        // started.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, getTest().getTimeout());

		try {
			if (getListener() != null) {
				getListener().taskStarted(this);
			}
			emailThread = new EmailThread(this);
			emailThread.start();
		} catch (Exception e) {
			BralatroTools.logException(this.getClass().getName(), e);
		}

	}

	/**
	 * Indicates that the thread has finished.
	 * @param emailThread 
	 * @param emailTestResult
	 */
	public synchronized void emailThreadComplete(EmailThread emailThread, EmailTestResult emailTestResult) {
		try {
			if (!isCancelled()) {
				// The pending timeout is not removed here; when it fires, this cancel() makes
				// taskTimedOut skip its report.
				cancel();

				getListener().taskComplete(this, emailTestResult);

			}
		} catch (Exception e) {
			BralatroTools.logException(this.getClass().getName(), e);
		}
	}

	/**
	 * Terminates timeout.
	 */
	public void killTimeout() {
		try {
			// The empty catch also absorbs the NullPointerException when doTask has not yet
			// created the handler.
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		} catch (Exception e) {

		}
	}

	/**
	 * Notifies listener that task has timed out.
	 */
	public void taskTimedOut() {
		if (!isCancelled()) {
			cancel();

			String hostName = ((EmailTest)getTest()).getHostName();
			int port = ((EmailTest)getTest()).getPort();
			int size = ((EmailTest)getTest()).getEmailSize();
			String emailAddressFrom = ((EmailTest)getTest()).getEmailAddressFrom();
			String emailAddressTo = ((EmailTest)getTest()).getEmailAddressTo();
			boolean secure = ((EmailTest)getTest()).isSecure();

	   		EmailTestResult emailTestResult = new EmailTestResult();
	   		emailTestResult.setHostName(hostName);
	   		emailTestResult.setPort(port);
	   		emailTestResult.setEmailSize(size);
	   		emailTestResult.setIsSecure(secure);
	   		emailTestResult.setEmailAddressFrom(emailAddressFrom);
	   		emailTestResult.setEmailAddressTo(emailAddressTo);
	   		// The thread sets ping to -1 when run() starts and replaces it only after the first
	   		// reply, so a timeout before any reply reports -1, or 0 if run() had not yet begun.
	   		emailTestResult.setPingTime(emailThread.getPingTime());
			// Error 5 marks a timeout, apart from the thread's codes 1 to 4.
			emailTestResult.setTotalTime(0);
			// timeout
			emailTestResult.setErrorCode(5);

			getListener().taskTimedOut(this, emailTestResult);
		}
	}

}
