/*
 * Runs a speed test as a series of pending phases held in three int slots. Each runNextTask call
 * lets the base class advance first, then starts at most one phase through the reporter. It checks
 * the level slot, then the grade slot, then the index slot, and resets the used slot to -1 so that
 * phase runs only once. When nothing is pending, finished2 allows only one end message, and cancel
 * checks the same flag.
 */
package com.tm.speedtest;

import android.os.Handler;

import com.tm.device.NetworkUtil;
import com.tm.settings.SpeedTestReporter;
import com.ixvoza.netperform.speedtest.PerformanceTest;
import com.ixvoza.netperform.speedtest.SpeedTestListener;

/**
 * Runs the pending phases of a speed test one after another.
 */
public final class SpeedTestRunner extends PerformanceTest implements Handler.Callback {

	private SpeedTestReporter reporter;

	private SpeedTestObserver observer;

	private boolean finished2;

	protected SpeedTestRunner() {
		super(null, null);
	}

	private int pendingIndex;

	private int pendingLevel;

	private int pendingGrade;

	@Override
	public final void runNextTask() {
		super.runNextTask();
		if (pendingLevel >= 0) {
			// The level slot is reset even when the network is down, so that phase is dropped, not
			// retried.
			if (NetworkUtil.isNetworkConnected()) {
				reporter.runPhase(pendingLevel);
			} else {
				final SpeedTestListener.SkipReason reason = SpeedTestListener.SkipReason.NETWORK_NOT_CONNECTED;
			}
			pendingLevel = -1;
			return;
		}

		if (pendingGrade >= 0) {
			reporter.runPhase(pendingGrade);
			pendingGrade = -1;
			return;
		}

		// Unlike the other two slots, a value of zero here does not count as pending.
		if (pendingIndex > 0) {
			reporter.runPhase(pendingIndex);
			pendingIndex = -1;
			return;
		}

		if (!finished2)
			reporter.sendCancelMessage(-1);
		finished2 = true;

	}

	@Override
	public final void reportSkipped(SpeedTestListener.SkipReason reason) {
	}

	@Override
	public final void cancel() {
		super.cancel();
		reporter.stopAll();
		reporter.unregister();
		if (observer != null) {
			final CancelCause cause = CancelCause.CANCELED_BY_USER;
		}
		observer = null;
		if (hasPermissions()) {
			if (!finished2) {
				reporter.cancelWithReason(SpeedTestListener.CancelReason.CANCELED_BY_USER);
			}
			finished2 = true;
		}

	}

	/**
	 * This enum describes the cause of the test cancelation.
	 */
	public enum CancelCause {
		CANCELED_BY_USER,
		CANCELED_TIMEOUT, CANCELED_ERROR
	}

	public enum VideoResolution {
		UNKNOWN(-1), LD(0), SD(1), HD(2), HD_2K(3), QHD(4), UHD_4K(5);

		public final int value;

		private VideoResolution(int value) {
			this.value = value;
		}

	}

}
