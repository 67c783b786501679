package com.ixvoza.netperform.speedtest;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tm.config.CoreMediator;
import com.tm.settings.SpeedTestConfig;
import com.tm.settings.SpeedTestRunner;
import com.tm.db.NetPerformBootstrap;
import com.tm.telemetry.apilog.MessageLogEntry;
import com.tm.telemetry.apilog.SpeedTestLog;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;

/**
 * Base for measurements driven through a Handler. start() posts message 9999, and handleMessage
 * turns it into runNextTask on the handler's thread.
 */
public abstract class PerformanceTest implements Handler.Callback
{
	/**
	 * Marks the test as cancelled.
	 */
	protected void cancel()
	{
		cancelled = true;
		if (NetPerformContext.isDisabledRemotely() || finished) return;
	}
	
	protected static SpeedTestConfig getDefaultConfig()
	{
		return SpeedTestRunner.getSettings();
	}
	
	/**
	 * Returns whether all permissions needed by the measurement are granted. Below API level 23
	 * (Marshmallow) this is always the case.
	 */
	static protected boolean hasPermissions()
	{
		// Short-circuits, so below API 23 the location helper is never consulted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || CoreMediator.getLocationHelper().hasRequiredPermissions();
	}
	
	/**
	 * Implemented by subclass, must notify the app/user that a measurement was skipped because
	 * of the given reason.
	 *
	 * @param reason skip reason
	 */
	protected abstract void reportSkipped(SpeedTestListener.SkipReason reason);
	
	/**
	 * Adds a log entry to {@link #log}. String concatenation on object array only
	 * performed, if debug logging is enabled.
	 *
	 * @param msg Message
	 * @param extras Objects to log
	 */
	final void logEvent(String msg, Object... extras)
	{
		if (NetPerformBootstrap.isEnabled()) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("extras = [");
				for (int i = 0; i < extras.length; i++) {
					sb.append(extras[i]);
					if (i < extras.length - 1) {
						sb.append(", ");
					}
				}
				sb.append("]");
				NetPerformBootstrap.DebugLog.log(NetPerformBootstrap.DebugLog.LogCategory.SPEEDTEST, msg + ": " + sb.toString());
				SpeedTestLog eventLog = log;
				MessageLogEntry entry = new MessageLogEntry(System.currentTimeMillis(), msg, sb.toString());
				/* The log is capped, its last entry marks that the limit was reached. */
				if (eventLog.entries.size() < 1099) {
					eventLog.entries.add(entry);
					if (eventLog.entries.size() == 1099) {
						eventLog.entries.add(new MessageLogEntry(-1L, "SpeedTestLog", "Maximum log capacity reached [1100]"));
					}
				}
			} catch (Exception e) {
				// Logging failures are reported and swallowed, so a logging problem never
				// interrupts the test flow.
				CoreMediator.reportException(e);
			}
		}
	}
	
	protected Context context;
	protected SpeedTestConfig config;
	/**
	 * A flag indicating if the user cancelled the test using
	 * {@link #cancel()}.
	 */
	boolean cancelled = false;
	/**
	 * A flag indicating if the test was finished normally.
	 */
	boolean finished = false;
	/**
	 * Handler(Callback) binds to the looper of the constructing thread. Constructing a test on a
	 * thread without a looper throws.
	 */
	private final Handler handler = new Handler(this);
	
	/**
	 * The event log of this test.
	 */
	SpeedTestLog log = new SpeedTestLog();
	/**
	 * Initialize a new {@link PerformanceTest} instance using the given
	 * <code>Context</code>.
	 *
	 * @param context Context
	 * @param stConfig SpeedTestConfig
	 * @throws	NetPerformException
	 * 			if NetPerform is not initialized.
	 */
	protected PerformanceTest(Context context, SpeedTestConfig stConfig) throws NetPerformException
	{
		// When the core is not initialized, this throws before any field is set.
		if (CoreMediator.instance != null) {
			this.context = context;
			this.config = stConfig;
			return;
		}
		throw new NetPerformException("NetPerform is not initialized!");
	}
	
	/**
	 * Runs the next pending task.
	 * 
	 */
	protected void runNextTask()
	{
		if (cancelled) return;
	}
	
	/**
	 * Starts the performance measure.
	 *
	 * @return True if speedtest was initiated, false otherwise.
	 */
	protected boolean start()
	{
		// The checks run in this order and only the first failing one is reported. Opt-in outranks
		// remote deactivation, which outranks missing permissions.
		boolean needStart = true;
		if (!NetPerformContext.isOptedIn()) {
			needStart = false;
			reportSkipped(SpeedTestListener.SkipReason.DATA_COLLECTION_INACTIVE);
		}
		else if (NetPerformContext.isDisabledRemotely()) {
			needStart = false;
			reportSkipped(SpeedTestListener.SkipReason.DEACTIVATED_REMOTELY);
		}
		else if (!hasPermissions()) {
			needStart = false;
			reportSkipped(SpeedTestListener.SkipReason.MISSING_PERMISSIONS);
		}
		if (needStart) {
			// Cleared so an instance that was cancelled earlier can run tasks again.
			cancelled = false;
			// The first step is queued rather than run inline, so start() returns before any task
			// begins.
			Message msg = handler.obtainMessage(9999);
			msg.sendToTarget();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		try {
			// Once remotely disabled, queued start messages are dropped.
			if (NetPerformContext.isDisabledRemotely()) {
				return false;
			}
			if (msg.what == 9999) {
				runNextTask();
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
