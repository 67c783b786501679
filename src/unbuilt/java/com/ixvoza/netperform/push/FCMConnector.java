package com.ixvoza.netperform.push;

import com.tm.config.CoreMediator;
import com.tm.measurement.MeasurementConfigParser;
import com.tm.measurement.MeasurementUploader;
import com.tm.prefs.ClientIds;
import com.tm.telemetry.apilog.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;

import java.util.Map;

/**
 * This connector forwards Firebase messages and instance IDs to NetPerform.
 */
public class FCMConnector
{
	private static final MeasurementUploader pushForwarder = new MeasurementUploader();

	/**
	 * Any exception from the map lookup counts as "no key".
	 */
	private static boolean containsNetPerformKey(final Map<String, String> map)
	{
		try
		{
			return map.containsKey("netperform");

		} catch (Exception e)
		{
			// ignore
		}

		return false;
	}

	/**
	 * Forwards the data of a Firebase remote message to NetPerform.
	 *
	 * @param data the remote message data received from Firebase
	 * @return whether the data contained a NetPerform command or not
	 */
	public static boolean forwardRemoteMessageData(final Map<String, String> data)
	{
		// Returns before profiling starts, so these rejected calls are never logged.
		if (!CoreMediator.isInitialized() || NetPerformContext.isDisabledRemotely())
		{
			return false;
		}

		// profile performance
		final long start = ApiLogger.now();
		boolean res = false;

		try
		{
			// check whether the app actually requested data collection
			// and the data is valid
			if (NetPerformContext.isDataCollectionActive() &&
					data != null &&
					containsNetPerformKey(data))
			{
				// do the task
				try
				{
					// Parse or upload failures are reported but do not change the result. res
					// still becomes true because the message did carry the key.
					pushForwarder.uploadIfRequested(MeasurementConfigParser.parse(data.get("netperform")));
				} catch (Exception e)
				{
					CoreMediator.reportException(e);
				}
				// profile call result
				res = true;
			}

		} finally
		{
			// The finally block logs the result and duration even when a check above throws.
			ApiLogger.logTaggedCallWithDuration("FCMConnector", "forwardRemoteMessageData", "res=" + res, start, ApiLogger.now());
		}

		return res;
	}

	/**
	 * Call this method to update the Firebase InstanceID.<br>
	 * Null or an empty string as identifier are not accepted.
	 *
	 * @param identifier the Firebase InstanceID
	 * @return whether the instance ID is valid or not
	 */
	public static boolean updateInstanceId(final String identifier)
	{
		// When uninitialized, nothing is stored or logged.
		if (!CoreMediator.isInitialized())
		{
			return false;
		}

		// profile performance
		final long start = ApiLogger.now();
		boolean res = false;

		try
		{
			// do nothing and return false if the string is null or empty
			if (identifier != null && !identifier.isEmpty())
			{
				ClientIds.setFcmInstanceId(identifier);
				// update result
				res = true;
			}

		} finally
		{
			ApiLogger.logTaggedCallWithDuration("FCMConnector", "updateInstanceId", "res=" + res, start, ApiLogger.now());
		}

		return res;
	}
}
