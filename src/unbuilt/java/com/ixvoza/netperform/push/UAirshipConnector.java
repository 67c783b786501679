package com.ixvoza.netperform.push;

import android.os.Bundle;

import com.tm.config.CoreMediator;
import com.tm.measurement.MeasurementConfigParser;
import com.tm.measurement.MeasurementUploader;
import com.tm.prefs.ClientIds;
import com.tm.telemetry.apilog.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;

/**
 * This connector forwards UrbanAirship push bundles and user identifiers to NetPerform.
 */
public class UAirshipConnector
{
	private static final MeasurementUploader pushForwarder = new MeasurementUploader();

	/**
	 * getString gives null for a missing key or a non-String value, so both count as absent.
	 */
	private static boolean hasNetPerformKey(final Bundle bundle)
	{
		try
		{
			return bundle.getString("netperform") != null;

		} catch (Exception e)
		{
			// ignore
		}

		return false;
	}

	/**
	 * The caller must pass a non-null value. Valid means at least one non-whitespace character and
	 * at most 128 characters including surrounding spaces: "  " and a 129-character id are both
	 * rejected.
	 */
	private static boolean isValidUserId(String userId)
	{
		return userId.trim().length() > 0 && userId.length() <= 128;
	}

	/**
	 * Forwards a push message bundle to NetPerform.
	 *
	 * @param bundle the message bundle received from UrbanAirship
	 * @return whether the bundle contained a NetPerform command or not
	 */
	public static boolean forwardPushBundle(final Bundle bundle)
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
					bundle != null &&
					hasNetPerformKey(bundle))
			{
				// do the task
				try
				{
					// Failures here are reported only. res is still set to true below because the
					// bundle carried the key.
					pushForwarder.uploadIfRequested(
							MeasurementConfigParser.parse(
									bundle.getString("netperform")));
				} catch (Exception e)
				{
					CoreMediator.reportException(e);
				}
				// update result
				res = true;
			}

		} finally
		{
			ApiLogger.logTaggedCallWithDuration("UAConnector", "forwardPushBundle", "res=" + res, start, ApiLogger.now());
		}

		return res;
	}

	/**
	 * Call this method to update the user's UrbanAirship channelId and optionally add a namedUser.<br>
	 * Null or an empty string as identifier are not accepted.
	 *
	 * @param channelId the user's UrbanAirship channelId
	 * @param namedUser optional additional identifier of the user
	 * @return whether the channelId is valid or not
	 */
	public static boolean updateUser(final String channelId, final String namedUser)
	{
		if (!CoreMediator.isInitialized())
		{
			return false;
		}

		// profile performance
		final long start = ApiLogger.now();
		boolean res = false;

		try
		{
			// do nothing and return false if the channelId is null or empty
			if (channelId == null || !isValidUserId(channelId))
			{
				// The finally block still runs and logs res=false.
				return false;
			}

			// channelId is stored before namedUser is checked. An invalid namedUser is skipped
			// silently and the method still returns true.
			ClientIds.setChannelId(channelId);

			// update result
			res = true;

			// optional named user to update as well
			if (namedUser != null && isValidUserId(namedUser))
			{
				ClientIds.setNamedUser(namedUser);
			}

		} finally
		{
			ApiLogger.logTaggedCallWithDuration("UAConnector", "updateUser", "res=" + res, start, ApiLogger.now());
		}

		return res;
	}
}
