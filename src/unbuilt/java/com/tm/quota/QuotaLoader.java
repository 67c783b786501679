package com.tm.quota;

import com.tm.config.CoreMediator;
import com.tm.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing quota configurations
 *
 */
public final class QuotaLoader {

	/**
	 * Package-private; all loading goes through the static methods.
	 */
	QuotaLoader() {
	}

	/**
	 * Loads the list of data quota configurations
	 *
	 * @return list of quotas, or empty list
	 */
	public static List<DataQuota> loadDataQuotas() {

		List<DataQuota> quotas = new ArrayList<DataQuota>();
		JSONArray array = parseArray(AppPrefs.getLimitsData());

		try {
			quotas = new ArrayList<DataQuota>();

			// A JSONException stops the loop. Entries read before it are kept, and the failing
			// entry and later ones are dropped.
			for (int i = 0; i < array.length(); i++) {

				DataQuota dataQuota = new DataQuota();
				JSONObject jo = array.getJSONObject(i);
				// The entry must be a JSON object, or getJSONObject throws and ends the loop.
				dataQuota.load(jo);
				quotas.add(dataQuota);
			}

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}

		return quotas;
	}

	/**
	 * Loads JSON array from string, creates empty array on error
	 */
	private static JSONArray parseArray(String jsonArray) {

		JSONArray array = new JSONArray();

		if (jsonArray != null && jsonArray.length() > 0) {
			try {
				array = new JSONArray(jsonArray);
			} catch (JSONException e) {
				CoreMediator.reportException(e);
			}
		}

		return array;
	}

	/**
	 * Loads the list of SMS quota configurations
	 *
	 * @return list of quotas, or empty list
	 */
	public static List<SmsQuota> loadSmsQuotas() {

		List<SmsQuota> quotas = new ArrayList<SmsQuota>();
		JSONArray array = parseArray(AppPrefs.getLimitsSms());

		try {
			quotas = new ArrayList<SmsQuota>();

			for (int i = 0; i < array.length(); i++) {

				SmsQuota smsQuota = new SmsQuota();
				JSONObject jo = array.getJSONObject(i);
				smsQuota.load(jo);
				quotas.add(smsQuota);
			}

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}

		return quotas;
	}

	/**
	 * Loads the list of call quota configurations
	 *
	 * @return list of quotas, or empty list
	 */
	public static List<CallQuota> loadCallQuotas() {

		List<CallQuota> quotas = new ArrayList<CallQuota>();
		JSONArray array = parseArray(AppPrefs.getLimitsVoice());

		try {
			quotas = new ArrayList<CallQuota>();

			for (int i = 0; i < array.length(); i++) {

				CallQuota voiceQuota = new CallQuota();
				JSONObject jo = array.getJSONObject(i);
				voiceQuota.load(jo);
				quotas.add(voiceQuota);
			}

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}

		return quotas;
	}
}
