/*
 * Drives an automatic speed test over a sequence of phases. onStart checks network and battery
 * conditions, takes a wake lock, registers the runner and posts message 9999 to the looper
 * handler, which calls runNext. Each runNext call starts one phase. Runner events arriving in
 * handleEvent trigger the next call until no requested phase remains and a cancel message is sent.
 * Message type 1 ends the run: it releases the wake lock, marks the task SUCCESS unless cancelled,
 * and drops the runner. onFinish cancels and cleans up from any point.
 */
package com.tm.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tm.config.CoreMediator;
import com.tm.k.battery.BatteryEntry;
import com.tm.device.NetworkUtil;
import com.tm.device2.PlatformRegistry;
import com.tm.scheduler.Schedulers2;
import com.tm.settings.SpeedTestListener;
import com.tm.settings.SpeedTestRunner;
import com.tm.v.httpping.WebViewTimingClient;
import com.tm.telemetry.apilog.SpeedTestLog;

public final class SpeedTestHandler implements Handler.Callback, TaskCallback, SpeedTestListener
{
	AutomaticBatteryConfig	settings;
	Context					context	= null;

	private final Handler	handler;
	private final Handler	workerHandler;

	SpeedTestRunner	runner;
	int				attemptCount;

	private boolean			cancelled;
	/**
	 * Indexed by SpeedTestType ordinal. Each value is the phase code passed to runPhase, and 0
	 * means not requested or already run.
	 */
	private int[]			typeFlags		= new int[]
			{ 0, 0, 0, 0, 0, 0 };
	/**
	 * Two slots filled alternately by event 24. runNext resets them before each phase.
	 */
	private int[]			instantMeasures	= new int[]
			{ Integer.MIN_VALUE, Integer.MIN_VALUE };
	private int				instantIndex	= 0;
	/**
	 * Starts at 0, so the first runNext runs phase 0 before any flagged phase. It is then set to
	 * -1.
	 */
	private int				pendingIndex;
	private AutoTask		task;
	private PowerManager.WakeLock	wakeLock;
	private TaskListener	listener;
	private int				batteryLimit;


	SpeedTestHandler(TaskListener listener, AutoTask task, Looper looper)
	{
		this.task = task;
		context = CoreMediator.instance.appContext;
		this.listener = listener;

		handler = new Handler(looper, this);
		workerHandler = Schedulers2.mainThread().getHandler();
		settings = (task != null ? task.speedTestConfig : null);

		// -1 means no battery limit, since every level passes a -1 check in onStart.
		batteryLimit = (settings != null ? settings.getInt("core.st.auto.battlimit", -1) : -1);
		runner = new SpeedTestRunner(context, settings, new SpeedTestLog());
		runner.setListener(this);

		// The flags are stored by enum position, not by the order of these checks. Phases
		// therefore run in the order Download, Upload, PingHttp, Ping, Website, Video. For
		// example, dl and ping set give {2,0,0,4,0,0}, so code 2 runs before code 4.
		int index = SpeedTestType.ROSTTypeDownload.ordinal();
		if (settings.getBoolean("tm.core.st.flag.dl", false))
		{
			typeFlags[index] = 2;
		}
		if (settings.getBoolean("tm.core.st.flag.ul", false))
		{
			typeFlags[SpeedTestType.ROSTTypeUpload.ordinal()] = 3;
		}
		if (settings.getBoolean("tm.core.st.flag.httping", false))
		{
			typeFlags[SpeedTestType.ROSTTypePingHttp.ordinal()] = 6;
		}
		if (settings.getBoolean("tm.core.st.flag.ping", false))
		{
			typeFlags[SpeedTestType.ROSTTypePing.ordinal()] = 4;
		}
		if (settings.getBoolean("tm.core.st.flag.web", false))
		{
			typeFlags[SpeedTestType.ROSTTypeWebsite.ordinal()] = 5;
		}
		if (settings.getBoolean("tm.core.st.flag.video", false))
		{
			typeFlags[SpeedTestType.ROSTTypeVideo.ordinal()] = 8;
		}
		pendingIndex = 0;
	}

	private void runNext()
	{
		if (cancelled)
		{
			return;
		}
		int index;
		if (pendingIndex >= 0)
		{
			runner.runPhase(pendingIndex);
			pendingIndex = -1;
			return;
		}
		// Each pass picks the lowest-position nonzero flag and zeroes it, so each phase runs at
		// most once. If the network is down, the run finishes instead.
		instantMeasures[0] = Integer.MIN_VALUE;
		instantMeasures[1] = Integer.MIN_VALUE;
		instantIndex = 0;
		for (int i = 0; i < typeFlags.length; i++)
		{
			if (typeFlags[i] > 0)
			{
				index = typeFlags[i];
				typeFlags[i] = 0;
				if (NetworkUtil.isNetworkConnected())
				{
					task.sequence = i;
					if (this.listener != null)
					{
						this.listener.onProgress(task);
					}
					// The website phase is posted to the main-thread handler, where the WebView is
					// created and loaded. attemptCount is reset to 0 so that event 400 can retry
					// once.
					if (index == 5)
					{
						this.workerHandler.post(new Runnable()
						{
							@Override
							public final void run()
							{
								try
								{
									RelativeLayout warper = new RelativeLayout(context);

									WebView mWebView = new WebView(context);
									warper.addView(mWebView);

									WebViewTimingClient mWebViewClient = runner
											.newFeedbackTask();
									mWebView.setOnTouchListener(null);
									mWebView.setWebViewClient(mWebViewClient);
									mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
									mWebView.clearCache(true);

									runner.runPhase(5);
									if (runner
											.getResult() != null &&
											settings.getBoolean("core.st.webpages.jsenable", false))
									{
										mWebView.getSettings().setJavaScriptEnabled(true);
									}

									attemptCount = 0;
									mWebView.loadUrl(runner.getWebUrl());
								}
								catch (Throwable e)
								{
									CoreMediator.reportException(e);
								}
							}
						});
						return;
					}
					else
					{
						runner.runPhase(index);
					}
					return;
				}
				else
				{
					onFinish();
					return;
				}
			}
		}
		// Reached only when no flagged phase is left, which ends the sequence.
		runner.sendCancelMessage(-1);
	}

	@Override
	public final void onStart()
	{
		BatteryEntry snapshot = CoreMediator.instance.getConfigSnapshot();
		int pluggedState = snapshot.plugged;
		int batteryLevel = snapshot.level;
		// Check requirements
		final AutoTestEnums.ConditionResult conditionResult;
		if (!NetworkUtil.isNetworkConnected())
		{
			conditionResult = AutoTestEnums.ConditionResult.FAILED_REASON_RADIO_OFF;
		}
		else
		{
			// Below the limit, the run passes only while plugged state is 1, 2 or 4 (AC, USB or
			// wireless charging). For example, with limit 20, level 15 and state 0, it fails with
			// FAILED_REASON_BATTERY_LEVEL.
			if (batteryLevel < batteryLimit)
			{
				if (pluggedState == 1 || pluggedState == 2 || pluggedState == 4)
				{
					conditionResult = AutoTestEnums.ConditionResult.PASSED;
				}
				else
				{
					conditionResult = AutoTestEnums.ConditionResult.FAILED_REASON_BATTERY_LEVEL;
				}
			}
			else
			{
				conditionResult = AutoTestEnums.ConditionResult.PASSED;
			}
		}
		if (conditionResult != AutoTestEnums.ConditionResult.PASSED)
		{
			// With a null task, a failed check returns without notifying anyone or cleaning up.
			if (this.task != null)
			{
				this.task.status = AutoTestEnums.TaskStatus.RUN_CONDITION_FAILED;
				this.task.result = conditionResult;
				if (this.listener != null)
				{
					this.listener.onAborted(this.task);
				}
				onFinish();
			}

			return;
		}
		cancelled = false;
		try
		{
			// Any earlier lock is released first so that a repeated onStart does not leave one
			// held. If lock handling throws, the error is reported and the test still starts.
			if (wakeLock != null)
				wakeLock.release();
			wakeLock = PlatformRegistry.location().newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
					PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP |
					PowerManager.ON_AFTER_RELEASE,
				"AutoSpeedTest Wakelock");
			if (wakeLock != null)
				wakeLock.acquire();
		}
		catch (Exception e)
		{
			CoreMediator.reportException(e);
		}
		runner.register();
		this.handler.sendEmptyMessage(9999);
		if (this.listener != null)
		{
			this.listener.onStarted(this.task);
		}
	}

	@Override
	public final void handleEvent(int messageType, int instance, Bundle bundle)
	{
		// These codes ask for the next phase. Event 24 records an instant measure. Event 400
		// advances only on the first attempt after a website load.
		switch (messageType)
		{
			case 102:
			case 202:
			case 300:
			case 312:
			case 709:
			case 1000:
			{
				runNext();
				break;
			}
			case 24:
			{
				instantMeasures[instantIndex] = bundle.getInt("INSTANT_MEASURE", 0);
				instantIndex = (instantIndex + 1) % 2;
				break;
			}
			case 400:
			{
				if (attemptCount == 0)
				{
					attemptCount++;
					runNext();
				}
				break;
			}
		}
		if (messageType < 501 || messageType > 507)
		{
			// Type 1 ends the run. Success is recorded only if onFinish has not set cancelled, and
			// onCleanup then detaches the runner.
			if (messageType == 1)
			{
				runner.unregister();
				try
				{
					if (wakeLock != null)
						wakeLock.release();
					wakeLock = null;
				}
				catch (Exception e)
				{
					CoreMediator.reportException(e);
				}
				if (!cancelled)
				{
					task.status = AutoTestEnums.TaskStatus.SUCCESS;
					if (this.listener != null)
					{
						this.listener.onFinished(task);
					}
				}
				onCleanup();
			}
			else if (100 < messageType && messageType < 200)
			{
				SpeedTestType stt = SpeedTestType.ROSTTypeDownload;
			}
			else if (200 < messageType && messageType < 300)
			{
				SpeedTestType stt = SpeedTestType.ROSTTypeUpload;
			}
			else if (300 < messageType && messageType < 312)
			{
				SpeedTestType stt = SpeedTestType.ROSTTypePing;
			}
			else if (312 < messageType && messageType < 400)
			{
				SpeedTestType stt = SpeedTestType.ROSTTypePingHttp;
			}
			else if (400 < messageType && messageType <= 403)
			{
				SpeedTestType stt = SpeedTestType.ROSTTypeWebsite;
			}
		}
	}

	@Override
	public final void onCleanup()
	{
		// A second call skips the runner part because runner is already null. Only the handler's
		// queue is cleared again.
		if (runner != null)
		{
			runner.clearListener();
			runner.unregister();
			runner.removeMessages();
			runner = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public final void onFinish()
	{
		// Set before stopping, so a later runNext returns at once and a following type-1 event
		// does not mark the task SUCCESS.
		cancelled = true;
		try
		{
			if (runner != null)
			{
				runner.stopAll();
				runner.sendCancelMessage(-1);
			}
			onCleanup();
		}
		catch (Exception e)
		{
			CoreMediator.reportException(e);
		}
	}

	public enum SpeedTestType
	{
		ROSTTypeDownload, ROSTTypeUpload, ROSTTypePingHttp, ROSTTypePing, ROSTTypeWebsite, ROSTTypeVideo
	}

	@Override
	public final boolean handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
				case 9999:
					runNext();
			}
		}
		catch (Exception e)
		{
			CoreMediator.reportException(e);
		}
		// Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
		// specifies.
		return false;
	}
}
