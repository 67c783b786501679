/*
 * Runs a speed test as a chain of measurement phases on a SpeedTestRunner engine, and passes the
 * engine's numbered events on to a SpeedTestListener. start() registers the engine once the base
 * checks pass, and the base handler's message leads to the first runNextTask(). That first call
 * runs the initial phase. Later calls are driven by engine events and pick, in turn, each pending
 * transfer or ping task, then the web page task, then feedback, and finally the end message. Each
 * task-finished event builds a result with fillResult(), which reads the per-task state (error
 * code, signal ring, start environment) that runNextTask() resets. cancelTest() stops the engine,
 * notifies the listener and then drops it, so later events reach no listener.
 */
package com.ixvoza.netperform.speedtest;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tm.cell.CellBase;
import com.tm.config.CoreMediator;
import com.tm.device.NetworkUtil;
import com.tm.network.NetworkTypes;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.settings.SpeedTestCallback;
import com.tm.settings.SpeedTestConfig;
import com.tm.settings.SpeedTestObserver;
import com.tm.settings.SpeedTestRunner;
import com.tm.v.httpping.ValueContainer;
import com.tm.v.httpping.WebViewTimingClient;
import com.tm.v.d.hosts.HostEntry;
import com.tm.telemetry.apilog.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;
import com.ixvoza.netperform.speedtest.result.DataTransferResult;
import com.ixvoza.netperform.speedtest.result.PingResult;
import com.ixvoza.netperform.speedtest.result.TaskResult;
import com.ixvoza.netperform.speedtest.result.WebsiteResult;

/**
 * Executes a speed test against the server.
 */
public class SpeedTest extends PerformanceTest
{
	public void cancelSpeedtest()
	{
		// The call is logged with its start time before cancelling; it takes the same path as
		// cancel().
		long t = ApiLogger.now();
		ApiLogger.logCall("ROSpeedTest", "cancelSpeedtest", t);
		cancelTest(SpeedTestListener.CancelReason.CANCELED_BY_USER);
	}

	public DataTransferResult getDLResult()
	{
		// Holds the last download result, which stays null until a download finished event (102 or
		// 103) arrives.
		if (NetPerformContext.isDisabledRemotely()) return null;
		return dlResult;
	}

	public PingResult getHttpPingResult()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		return httpPingResult;
	}

	public Location getLocation()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		return location;
	}

	public PingResult getPingResult()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		return pingResult;
	}

	/**
	 * Returns the country code of the speedtest server selected
	 * for the given task, i.e. "DE" for a server located in Germany.
	 *
	 * @return The server country code, an empty string if no server is
	 * known for the task, or <code>null</code> if unavailable.
	 */
	public String getSpeedtestServerIsoCountryCode(TaskType task)
	{
		// The label of the engine's host entry for the task is returned; an empty string means the
		// engine has no entry, and null means there is no engine.
		if (NetPerformContext.isDisabledRemotely()) return null;
		if (engine != null) {
			HostEntry serverConfig = engine.getServerConfig(task);
			return serverConfig != null ? serverConfig.label : "";
		}
		return null;
	}

	/**
	 * 	Use {@link #getSpeedtestServerURL(TaskType)} instead.
	 */
	@Deprecated
	public String getSpeedtestServerURL()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		if (engine != null) {
			return engine.getServerUrl(TaskType.DOWNLOAD);
		}
		return null;
	}

	public String getSpeedtestServerURL(TaskType task)
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		if (engine != null) {
			return engine.getServerUrl(task);
		}
		return null;
	}

	public Long getTimestamp()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		// The timestamp comes from the engine's overall result, so it stays null until the engine
		// has one.
		if (engine != null && engine.getResult() != null) {
			return engine.getResult().getTimestamp();
		}
		return null;
	}

	public DataTransferResult getULResult()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		return ulResult;
	}

	/**
	 * Returns a unique id of the current speed test instance.
	 *
	 * @return The id or on failure <code>null</code>.
	 */
	public String getUniqueSpeedTestId()
	{
		if (NetPerformContext.isDisabledRemotely()) return null;
		if (engine != null) {
			return engine.testId;
		}
		return null;
	}

	public WebsiteResult getWebResult()
	{
	if (NetPerformContext.isDisabledRemotely()) return null;
		return webResult;
	}

	public boolean startSpeedtest()
	{
		// The finally block logs the call's duration even when start() throws.
		long t = ApiLogger.now();
		try {
			return start();
		} finally {
			ApiLogger.logCallWithDuration("ROSpeedTest", "startSpeedtest", t, ApiLogger.now());
		}
	}

	/**
	 * The tasks a speedtest consists of.
	 */
	public static enum TaskType
	{
		/**
		 * Download task
		 */
		DOWNLOAD,
		/**
		 * Upload task
		 */
		UPLOAD,
		/**
		 * HTTP ping task
		 */
		PING_HTTP,
		/**
		 * ICMP ping task
		 */
		PING_ICMP,
		/**
		 * Website visit (webpage) task
		 */
		WEBSITE
	}

	private final SpeedTestCallback callback;
	private final SpeedTestRunner engine;
	private SpeedTestListener listener;
	
	/**
	 * The order matches the enum ordinals, so taskTypes[i] names the task whose phase is in
	 * pendingTasks[i].
	 */
	private TaskType[] taskTypes = new TaskType[] { TaskType.DOWNLOAD, TaskType.UPLOAD, TaskType.PING_HTTP, TaskType.PING_ICMP, TaskType.WEBSITE };
	/**
	 * Phase run before the tasks. Negative once it has been run.
	 */
	private int pendingMode;
	/**
	 * Engine phase per task, indexed by task ordinal. 0 = not pending.
	 */
	private int[] pendingTasks = new int[] { 0, 0, 0, 0 };
	/**
	 * Engine phase of the website task. 0 = not pending.
	 */
	private int webPagesCount;
	/**
	 * The result for the web task.
	 */
	private WebsiteResult webResult;
	/**
	 * Engine phase of the feedback task. 0 = not pending.
	 */
	private int feedbackCount;
	
	
	/**
	 * Number of times the web result was reported since the web task started.
	 */
	private int websiteState;
	
	/**
	 * A two-slot ring of signal readings that event 24 fills in turn; fillResult() uses slot 0 as
	 * start and slot 1 as end signal strength. With readings a, b, c the index goes 0→1→0→1,
	 * leaving slots [c, b]. MIN_VALUE means no reading.
	 */
	private int[] instantMeasures = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
	private SpeedTestEnvironment environmentStart;
	private int instantIndex = 0;
	private DataTransferResult dlResult;
	private PingResult pingResult;
	private PingResult httpPingResult;
	private DataTransferResult ulResult;

	/**
	 * Error code of the current task. A positive value marks the task
	 * result as invalid.
	 */
	private int errorCode;

	private Location location;
	
	/**
	 * The callback is built before the engine so it can be handed to engine.setListener(); it
	 * reads the listener field at event time, so clearing that field stops all later callbacks.
	 */
	SpeedTest(Context context, SpeedTestListener listener, SpeedTestConfig config) throws NetPerformException
	{
		super(context, config);
		this.callback = new SpeedTestCallback()
		{
			@Override
			public final void onEvent(int what, int arg2, Bundle b)
			{
				// Event codes map to tasks by range. For example 150 gives DOWNLOAD, 311 and 312
				// give PING_HTTP, and 401 to 403 give WEBSITE; 100, 200, 300, 310 and 400 fall in
				// no range and get no progress call.
				TaskType task = null;
				if (100 < what && what < 200) {
					task = TaskType.DOWNLOAD;
				}
				else if (200 < what && what < 300) {
					task = TaskType.UPLOAD;
				}
				else if (300 < what && what < 310) {
					task = TaskType.PING_ICMP;
				}
				else if (310 < what && what <= 312) {
					task = TaskType.PING_HTTP;
				}
				else if (400 < what && what <= 403) {
					task = TaskType.WEBSITE;
				}
				if (task != null) {
					/* Call task progress. */
					if (SpeedTest.this.listener != null) {
						// Download and upload report the average measure, and the other tasks
						// report the instant measure; a missing key gives 0.
						long value;
						if (task != TaskType.DOWNLOAD && task != TaskType.UPLOAD) {
							value = b.getLong("INSTANT_MEASURE", 0L);
						}
						else {
							value = b.getLong("AVERAGE_MEASURE", 0L);
						}
						/* Converts arg2 from percent to a fraction. */
						double p = (double) arg2 / 100;
						SpeedTest.this.listener.onSpeedtestTask(task, p, value);
						logEvent("onSpeedtestTask", task, p, value);
						if (SpeedTest.this.listener instanceof SpeedTestObserver) {
							ValueContainer vc = new ValueContainer();
							vc.averageValue = b.getLong("AVERAGE_MEASURE", 0L);
							vc.instantValue = b.getLong("INSTANT_MEASURE", 0L);
						}
					}
				}
				switch (what) {
					// test started
					case 0:
						if (SpeedTest.this.listener != null) {
							// The engine start time, as a string, serves as the test id, and the
							// finish and cancel callbacks use the same id.
							SpeedTest.this.listener.onSpeedtestDidStart(Long.toString(engine.startTime));
							logEvent("onSpeedtestDidStart", engine.startTime);
						}
						runNextTask();
						break;
					// test ended
					case 1: {
						// The engine is unregistered first, then the CANCEL_REASON key decides
						// between the cancel and finish callbacks; the listener is dropped
						// afterwards, so this is the last listener call.
						engine.unregister();
						if (SpeedTest.this.listener != null) {
							String id = Long.toString(engine.startTime);
							if (b.containsKey("CANCEL_REASON")) {
								SpeedTestListener.CancelReason reason = SpeedTestListener.CancelReason.fromInteger(b.getInt("CANCEL_REASON"));
								SpeedTest.this.listener.onSpeedtestDidCancel(id, reason);
								logEvent("onSpeedtestDidCancel", id, reason);
							}
							else {
								SpeedTest.this.listener.onSpeedtestDidFinish(id);
								logEvent("onSpeedtestDidFinish", id);
							}
						}
						engine.clearListener();
						SpeedTest.this.listener = null;
						break;
					}
					// progress measurement
					case 24:
						if (b.containsKey("INSTANT_MEASURE")) {
							// Only integer readings are kept; each one moves the write index to
							// the other slot.
							instantMeasures[instantIndex] = b.getInt("INSTANT_MEASURE", 0);
							instantIndex = (instantIndex + 1) % 2;
						}
						break;
					// download finished
					case 102:
					case 103: {
						dlResult = new DataTransferResult();
						fillResult(dlResult);
						dlResult.setThroughput(engine.downloadMbps);
						dlResult.setThroughputAverage(engine.downloadAvg);
						dlResult.setThroughputBest50(engine.downloadB50);
						SpeedTestListener aListener = SpeedTest.this.listener;
						if (aListener != null) {
							aListener.onSpeedtestTaskDidFinish(TaskType.DOWNLOAD, dlResult);
							logEvent("onSpeedtestTaskDidFinish", TaskType.DOWNLOAD + " " + dlResult.toString());
						}
						// After 102 the next task always starts. After 103 it starts only when
						// "tm.core.st.skip" is false, and that key defaults to true.
						if (what != 103 || !SpeedTest.this.config.getBoolean("tm.core.st.skip", true)) {
							runNextTask();
						}
						break;
					}
					// upload finished
					case 202:
					case 203: {
						ulResult = new DataTransferResult();
						fillResult(ulResult);
						ulResult.setThroughput(engine.uploadMbps);
						ulResult.setThroughputAverage(engine.uploadAvg);
						ulResult.setThroughputBest50(engine.uploadB50);
						SpeedTestListener aListener2 = SpeedTest.this.listener;
						if (aListener2 != null) {
							aListener2.onSpeedtestTaskDidFinish(TaskType.UPLOAD, ulResult);
							logEvent("onSpeedtestTaskDidFinish", TaskType.UPLOAD, ulResult);
						}
						if (what != 203 || !SpeedTest.this.config.getBoolean("tm.core.st.skip", true)) {
							runNextTask();
						}
						break;
					}
					// ICMP ping finished
					case 300: {
						// The ICMP result takes the engine's ping minimum, average and ping time
						// fields.
						pingResult = new PingResult();
						fillResult(pingResult);
						pingResult.setMinDelayMillis(engine.pingMinMs);
						pingResult.setAverageDelayMillis(engine.pingAvgMs);
						pingResult.setAverageDelayBest3of5Millis(engine.pingTime);
						SpeedTestListener aListener3 = SpeedTest.this.listener;
						if (aListener3 != null) {
							aListener3.onSpeedtestTaskDidFinish(TaskType.PING_ICMP, pingResult);
							logEvent("onSpeedtestTaskDidFinish", TaskType.PING_ICMP, pingResult);
						}
						runNextTask();
						break;
					}
					// HTTP ping finished
					case 312: {
						// The HTTP ping result fills the same three fields from the engine's
						// latency minimum, latency average and jitter.
						httpPingResult = new PingResult();
						fillResult(httpPingResult);
						httpPingResult.setMinDelayMillis(engine.latencyMin);
						httpPingResult.setAverageDelayMillis(engine.latencyAvg);
						httpPingResult.setAverageDelayBest3of5Millis(engine.jitter);
						SpeedTestListener aListener4 = SpeedTest.this.listener;
						if (aListener4 != null) {
							aListener4.onSpeedtestTaskDidFinish(TaskType.PING_HTTP, httpPingResult);
							logEvent("onSpeedtestTaskDidFinish", TaskType.PING_HTTP, httpPingResult);
						}
						runNextTask();
						break;
					}
					// website finished
					case 400:
						// Goes through runWebsiteTask(), which reports only the first such event
						// after the web task starts.
						runWebsiteTask();
						break;
					case 602:
						runNextTask();
						break;
					case 1000:
						if (SpeedTest.this.listener != null) {
							SpeedTest.this.listener.onSpeedtestServerRequestDidFinish();
							logEvent("onSpeedtestServerRequestDidFinish");
						}
						break;
					case 1001:
						if (SpeedTest.this.listener != null) {
							SpeedTest.this.listener.onSpeedtestServerRequestDidStart();
							logEvent("onSpeedtestServerRequestDidStart");
						}
						break;
					case 1002:
						reportSkipped(SpeedTestListener.SkipReason.SERVER_NOT_AVAILABLE);
						break;
					case 1003:
						reportSkipped(SpeedTestListener.SkipReason.IN_ROAMING);
						break;
					case 2000:
						SpeedTest.doNothing();
						break;
				}
				/* Error codes of the running task. */
				if (what >= 501 && what <= 509) {
					// The code is stored after the switch, so it only affects results built by
					// later events. runNextTask() clears it before each task, and fillResult()
					// marks a result invalid while it is positive.
					SpeedTest.this.errorCode = what;
				}
			}
		};
		this.listener = listener;
		this.config = config;

		// The engine shares the base class event log, so engine and listener events end up in one
		// SpeedTestLog.
		this.engine = new SpeedTestRunner(context, config, log);
		this.engine.setListener(this.callback);

		// Each enabled config flag stores that task's engine phase at the task's ordinal; a
		// disabled flag leaves 0, and runNextTask() skips those slots. pendingMode 0 means the
		// initial phase is still to run.
		final int offset = TaskType.DOWNLOAD.ordinal();
		if (config.getBoolean("tm.core.st.flag.dl", false)) pendingTasks[offset] = 2;
		if (config.getBoolean("tm.core.st.flag.ul", false)) pendingTasks[TaskType.UPLOAD.ordinal()] = 3;
		if (config.getBoolean("tm.core.st.flag.httping", false)) pendingTasks[TaskType.PING_HTTP.ordinal()] = 6;
		if (config.getBoolean("tm.core.st.flag.ping", false)) pendingTasks[TaskType.PING_ICMP.ordinal()] = 4;
		pendingMode = 0;
		webPagesCount = config.getBoolean("tm.core.st.flag.web", false) ? 5 : 0;
		feedbackCount = config.getBoolean("tm.core.st.flag.feedback", false) ? 10 : 0;
	}

	/**
	 * 	Empty function, do not call from outside.
	 */
	static void doNothing() {
	}
	
	@Override
	protected final void cancel()
	{
		// Routes to cancelTest() with CANCELED_BY_USER, so the engine is told not to store
		// results.
		cancelTest(SpeedTestListener.CancelReason.CANCELED_BY_USER);
	}
	
	@Override
	protected final void reportSkipped(SpeedTestListener.SkipReason reason)
	{
		// Nothing is reported once cancelTest() or the end event has cleared the listener.
		if (listener != null) {
			listener.onSpeedTestDidNotStart(reason);
			logEvent("onSpeedTestDidNotStart", reason);
		}
	}
	
	@Override
	protected final void runNextTask()
	{
		super.runNextTask();
		// The first call runs the initial phase and sets pendingMode to -1 whether or not the
		// network is up. Without a network the listener only gets a skip reason; no cancel is
		// issued.
		if (this.pendingMode >= 0) {
			if (NetworkUtil.isNetworkConnected()) {
				this.engine.runPhase(this.pendingMode);
			}
			else {
				reportSkipped(SpeedTestListener.SkipReason.NETWORK_NOT_CONNECTED);
			}
			this.pendingMode = -1;
			return;
		}
		
		// Per-task state is reset and the start environment is captured here, so the next task's
		// result does not take the previous task's error code or signal readings.
		this.errorCode = 0;
		this.instantMeasures[0] = Integer.MIN_VALUE;
		this.instantMeasures[1] = Integer.MIN_VALUE;
		this.instantIndex = 0;
		this.environmentStart = createEnvironment();
		
		/* Tasks. */
		for (int i = 0; i < this.pendingTasks.length; i++) {
			// Only the first pending slot in index order runs (download, upload, HTTP ping, ICMP
			// ping). It is zeroed before it runs so it runs once, and the method returns so that
			// the next task waits for the engine's next event.
			if (this.pendingTasks[i] > 0) {
				int mode = this.pendingTasks[i];
				this.pendingTasks[i] = 0;
				if (NetworkUtil.isNetworkConnected()) {
					if (this.listener != null) {
						this.listener.onSpeedtestTaskDidStart(this.taskTypes[i]);
						logEvent("onSpeedtestTaskDidStart", this.taskTypes[i].toString());
					}
					this.engine.runPhase(mode);
				}
				else {
					cancelTest(SpeedTestListener.CancelReason.CANCELED_RADIO_OFF);
				}
				return;
			}
		}
		
		/* Webpages. */
		if (this.webPagesCount > 0) {
			if (NetworkUtil.isNetworkConnected()) {
				// The WebView comes from the listener, so with no listener webView stays null and
				// the null branch is taken.
				WebView webView = null;
				if (this.listener != null) {
					this.listener.onSpeedtestTaskDidStart(TaskType.WEBSITE);
					webView = this.listener.getWebView();
				}
				if (webView != null) {
					// The engine's timing client is attached before loading. JavaScript is enabled
					// only when "core.st.webpages.jsenable" is set, and the cache is cleared so
					// every load goes to the network.
					WebViewTimingClient client = this.engine.newFeedbackTask();
					webView.setWebViewClient(client);
					webView.setOnTouchListener(null);
					webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
					webView.clearCache(true);
					if (config.getBoolean("core.st.webpages.jsenable", false)) {
						webView.getSettings().setJavaScriptEnabled(true);
					}
					
					// websiteState is reset to 0 here, so the first event 400 for this page builds
					// and reports the result.
					this.engine.runPhase(this.webPagesCount);
					this.webPagesCount = 0;
					this.websiteState = 0;
					try {
						client.startTimeout();
						webView.loadUrl(this.engine.getWebUrl());
					} catch (Exception e) {
						CoreMediator.reportException(e);
					}
				}
				else {
					// The website result is still reported, but since errorCode is 508
					// fillResult() marks it invalid.
					this.errorCode = 508;
					NullPointerException e = new NullPointerException("WebView is null");
					Log.e("ROSpeedTest", "ROSpeedTestListener#getWebView returns null!", e);
					CoreMediator.reportException(e);
					this.webPagesCount = 0;
					this.websiteState = 0;
					runWebsiteTask();
				}
			}
			else {
				cancelTest(SpeedTestListener.CancelReason.CANCELED_RADIO_OFF);
			}
			return;
		}
		
		/* Feedback. */
		if (this.feedbackCount > 0) {
			// Feedback runs once, because its count is zeroed. A later call falls to the final
			// branch, which sends the end message.
			if (NetworkUtil.isNetworkConnected()) {
				this.engine.runPhase(this.feedbackCount);
				this.feedbackCount = 0;
			}
			else {
				cancelTest(SpeedTestListener.CancelReason.CANCELED_RADIO_OFF);
			}
		}
		else if (!this.finished) {
			// finished guards this branch, so the end message is sent at most once.
			this.engine.sendCancelMessage(-1);
			this.finished = true;
		}
	}
	
	@Override
	protected final boolean start()
	{
		boolean isStarted = super.start();
		if (isStarted) {
			// The base class has only queued the start message at this point, so registering here
			// comes before runNextTask() when start runs on the handler's thread.
			this.engine.register();
		}
		return isStarted;
	}
	
	/**
	 * Cancels the whole speedtest and fires {@link SpeedTestListener#onSpeedtestDidCancel(String, SpeedTestListener.CancelReason)}
	 * callback.
	 *
	 * @param reason Reason for cancel.
	 */
	private void cancelTest(SpeedTestListener.CancelReason reason)
	{
		// Sets the cancelled flag, so any result built afterwards is marked invalid.
		super.cancel();
		
		// Results are only stored if the test was not cancelled by the user.
		this.engine.storeResult = reason != SpeedTestListener.CancelReason.CANCELED_BY_USER;
		this.engine.stopAll();
		this.engine.unregister();
		// The listener gets the cancel callback and is then dropped, so engine events that follow
		// trigger no listener calls.
		if (this.listener != null) {
			this.listener.onSpeedtestDidCancel(Long.toString(this.engine.startTime), reason);
			logEvent("onSpeedtestDidCancel", this.engine.startTime, reason.name());
		}
		this.listener = null;
		// cancelWithReason is sent only when permissions are granted and the test has not
		// finished; finished is then set, so a second cancel sends nothing.
		if (PerformanceTest.hasPermissions()) {
			if (!this.finished) {
				this.engine.cancelWithReason(reason);
			}
			this.finished = true;
		}
	}
	
	/**
	 * Fills the base properties of a <code>TaskResult</code>
	 *
	 * @param taskResult the result to fill
	 */
	private void fillResult(TaskResult taskResult)
	{
		// The start environment comes from runNextTask() and the end environment is captured now;
		// both signal strengths are then overwritten from the ring. The result is valid only when
		// the test was not cancelled and errorCode is 0 or less.
		taskResult.setEnvironmentStart(this.environmentStart);
		taskResult.setEnvironmentEnd(createEnvironment());
		taskResult.getEnvironmentStart().signalStrength = this.instantMeasures[0];
		taskResult.getEnvironmentEnd().signalStrength = this.instantMeasures[1];
		taskResult.setTimestamp(this.engine.phaseStartTime);
		taskResult.setValid(!this.cancelled && this.errorCode <= 0);
	}

	private SpeedTestEnvironment createEnvironment()
	{
		SpeedTestEnvironment environment = new SpeedTestEnvironment();

		environment.wifi = NetworkUtil.isWifiConnected();
		try {
			TelephonyProxy telephony = PlatformRegistry.getTelephonyProxy();
			String op = telephony.getNetworkOperator();
			// The SIM operator is used when the network operator is null or shorter than three
			// characters. The first three characters become mcc and the rest mnc, so "12345" gives
			// mcc "123" and mnc "45".
			if (op == null || op.length() < 3) {
				op = telephony.getSimOperator();
			}
			int mccmncLen = op.length();
			if (mccmncLen >= 3) {
				environment.mcc = op.substring(0, 3);
				if (mccmncLen > 3) {
					environment.mnc = op.substring(3);
				}
			}

			CellBase cellInfo = CoreMediator.fromNetworkInfo(telephony);

			CellLocation cellLocation = cellInfo.location;
			if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
				GsmCellLocation loc = (GsmCellLocation) cellLocation;
				// Only the low 16 bits of the cell id are kept; for example 0x12345 becomes
				// 0x2345, which is 9029.
				environment.cid = String.valueOf(loc.getCid() & 0xffff);
				environment.lac = String.valueOf(loc.getLac());
			}
			environment.rat = NetworkTypes.getNetworkTypeName(cellInfo.radioType.code);
		} catch (Exception e) {
			// the environment keeps the values gathered so far
		}

		// Each call also replaces the location field, so getLocation() returns the one from the
		// latest environment capture.
		location = engine.getFreshLocation();
		return environment;
	}
	
	/**
	 * Reports the result of the web task once.
	 */
	private void runWebsiteTask()
	{
		// Only the first call after websiteState was reset builds and reports the result; later
		// calls reach the default case and do nothing.
		switch (this.websiteState) {
			case 0:
				this.websiteState++;
				this.webResult = new WebsiteResult();
				fillResult(this.webResult);
				this.webResult.setDelay(this.engine.durationMs);
				SpeedTestListener aListener = this.listener;
				if (aListener != null) {
					WebView webView = aListener.getWebView();
					if (webView != null) {
						// The timing client is detached before the listener is notified.
						webView.setWebViewClient(null);
					}
					this.listener.onSpeedtestTaskDidFinish(TaskType.WEBSITE, this.webResult);
					logEvent("onSpeedtestTaskDidFinish", TaskType.WEBSITE, this.webResult);
				}
				// Moves on to the feedback phase or to the end of the test.
				runNextTask();
				return;
			default:
		}
	}
	
}
