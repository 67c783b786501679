/*
 * Collects one record per URL tested in a browser group run and turns the records into JSON.
 * Successful loads go through addTestResult and get the code "NO_ERROR". Failures go through
 * addTestResultError, which zeroes the timings and uses "NETWORK_ERROR". toJsonArray then
 * serialises each record in the order it was added.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.browsergrouptest;

import com.bralatro.mcc.api.scriptprocessor.tasks.TestResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserGroupTestResult extends TestResult {
	
	/**
	 * One tested URL. duration is the page load time and setupTime is the time before the page
	 * began loading, both in the unit the caller passes.
	 */
	public class UrlResult {
		public String url;
		public String label;
		public long duration;
		public long setupTime;
		public long dataDownloaded;
		public boolean error = false;
		public String browserErrorCode = null;

		/**
		 * Any exception from put is swallowed, so a partly filled object can come back. label is
		 * omitted when null.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("url", url);
				json.put("setup_time", setupTime);
				json.put("duration", duration);
				json.put("data_downloaded", dataDownloaded);
				json.put("error", error);
				if (label != null) {
					json.put("label", label);
				}
				json.put("browser_error_code", browserErrorCode);
			} catch (Exception e) {}
			return json;
		}
	}
	
	public ArrayList<UrlResult> results;

	/**
	 * Null URLs are dropped. The list is created lazily, so results stays null until the first
	 * accepted call. The ping argument is stored as setupTime and loadtime as duration.
	 */
	public void addTestResult(String url, String label, long loadtime, long ping, long dataDownloaded) {
		
		if (url == null) return;
		
		if (results == null) {
			results = new ArrayList<UrlResult>();
		}
		
		UrlResult result = new UrlResult();
		result.url = url;
		result.duration = loadtime;
		result.setupTime = ping;
		result.dataDownloaded = dataDownloaded;
		result.label = label;
		result.error = false;
		result.browserErrorCode = "NO_ERROR";
		results.add(result);
	}
	
	public void addTestResultError(String url, String label) {
		if (url == null) return;
		if (results == null) {
			results = new ArrayList<UrlResult>();
		}
		
		UrlResult result = new UrlResult();
		result.url = url;
		result.duration = 0;
		result.setupTime = 0;
		result.dataDownloaded = 0;
		result.label = label;
		result.error = true;
		result.browserErrorCode = "NETWORK_ERROR";
		results.add(result);
	}
	
	/**
	 * Returns an empty array when nothing was added.
	 */
	public JSONArray toJsonArray() {
		JSONArray array = new JSONArray();
		
		try {
			if (results != null) {
				for (UrlResult result : results) {
					array.put(result.toJson());
				}
			}
		} catch (Exception e) {
		}
		return array;
	}

}
