/*
 * Holds one incident ticket: position, request id, reported flag and network details, plus values
 * captured when the object is created. Its instance initializer runs on every construction and
 * fills the id, report header, service state and location text from the current worker and
 * counters.
 */
package com.tm.k.qos;

import android.telephony.ServiceState;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.device.SystemInfo;
import com.tm.message.ReportBuilder;
import com.tm.device2.PlatformRegistry;
import com.tm.prefs.AppPrefs;

public final class DeviceSnapshot {
	public String snapshotId = "";
	public long timestamp = 0;
	public double latitude = 0;
	public double longitude = 0;
	public int requestId = -1;
	public int reported = 0;
	public String networkName = "";
	public String cellInfo = "";
	public String countryCode = "";
	private Integer serviceState = null;
	private String serializedData = "";
	private CharSequence locationInfo = "";
	/* captures the ticket id, report header, service state and location text at creation */
	{
		// The id joins a random id and the primary counter with "#".
		snapshotId = AppPrefs.getRandomId2() + "#" + SystemInfo.getPrimaryCounter();
		try {
			serializedData = ReportBuilder.formatHeader(CoreMediator.fromNetworkInfo(PlatformRegistry.roaming()).timestamp, true);
		} catch (Exception e) {
			// On failure the header stays the empty string.
			CoreMediator.reportException(e);
		}

		TraceManager worker = CoreMediator.getWorker();
		if (worker != null) {
			ServiceState state = worker.serviceState.state;
			if (state != null) {
				serviceState = state.getState();
			}
		}

		worker = CoreMediator.getWorker();
		// Without a worker or callback this is null rather than the empty default.
		locationInfo = worker == null || worker.callback == null ? null : worker.callback.getLocationString();
	}
}
