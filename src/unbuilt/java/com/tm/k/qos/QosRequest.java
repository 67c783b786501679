/*
 * Fetches qos data for a position. requestQos builds an encoded query from the coordinates and
 * country code. A new thread then picks a backend URL from CoreConfig for the request type, sends
 * the query, parses the response into JSON and hands it to the listener. Listener callbacks
 * therefore run on that background thread, not on the caller's. buildQuery produces the parameter
 * string and passes it through ByteCodec.encodeWithChecksum.
 */
package com.tm.k.qos;

import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.device.LocationUtil;
import com.tm.message.HttpSender;

import org.json.JSONObject;

public final class QosRequest {
	public interface ScheduledQosListener extends QosListener {
	}

	public interface QosListener {
		void onResult(JSONObject qosJson);

		void onFailure();
	}

	/**
	 * Backend endpoint a request is sent to.
	 */
	public enum RequestType {
		SPEEDTEST,

		INCIDENTS,

		INCIDENTS_COMMENTS,

		SPEEDTEST_OTHERS,

		NETWORK_QUALITY
	}

	/**
	 * Requests the qos data for the given position on a background thread and
	 * passes the parsed JSON response to the listener.
	 */
	public static void requestQos(final QosListener listener, double lat, double lon, final int requestCode) {
		StringBuilder sb = new StringBuilder();

		// The type is fixed to SPEEDTEST, so the query carries only lat, lon and cc, and the
		// request goes by GET to the s2 endpoint.
		RequestType type = RequestType.SPEEDTEST;
		switch (type) {
		case SPEEDTEST:
			// new String decodes the encoded bytes with the platform default charset.
			sb.append(new String(buildQuery(lat, lon, null, null, null, null)));
			break;

		case INCIDENTS:
			sb.append(new String(buildQuery(lat, lon, null, null, null, null)));
			break;

		case INCIDENTS_COMMENTS:
			sb.append(new String(buildQuery(lat, lon, null, null, null, null)));
			break;

		case SPEEDTEST_OTHERS:
			sb.append(new String(buildQuery(lat, lon, null, null, null, null)));
			break;
		}

		// The '?' is added after encoding, so the marker itself is not encoded.
		sb.insert(0, '?');

		final String qosRequest = sb.toString();
		final Integer speedValue = null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();

					CoreConfig config = CoreMediator.getConfig();
					if (config == null) {
						// Without a config the thread ends with neither onResult nor onFailure
						// called.
						return;
					}

					String url = null;
					switch (type) {
					case SPEEDTEST: {
						url = config.getString("core.url.fbk.QoS", "") + config.getSuffix() + "s2";
						break;
					}

					case INCIDENTS: {
						url = config.getFeedbackIncidentUrl() + config.getIncidentServiceUrl() + "i2";
						break;
					}

					case INCIDENTS_COMMENTS: {
						url = config.getFeedbackIncidentUrl() + config.getIncidentServiceUrl() + "c2";
						break;
					}

					case SPEEDTEST_OTHERS: {
						url = config.getString("core.url.fbk.SpeedOthers", "") + config.getSuffix() + "sr2";
						break;
					}
					case NETWORK_QUALITY: {
						url = config.getString("core.url.fbk.App", "") + config.getSuffix() + "a";
						break;
					}
					}

					if (url == null) {
						return;
					}

					byte[] received = null;
					// Only NETWORK_QUALITY posts, and every other type is a GET.
					if (type == RequestType.NETWORK_QUALITY) {
						received = HttpSender.postRequest(url, qosRequest, requestCode);
					} else {
						received = HttpSender.getRequest(url, qosRequest, requestCode);

					}

					// A null or empty response leaves json as an empty object, which is still
					// passed to onResult.
					if ((received != null) && (received.length > 0)) {
						String response = ByteCodec.unescapeJson(new String(received));
						json = new JSONObject(response);
					}

					if (speedValue == null) {
						listener.onResult(json);
					} else if (listener instanceof ScheduledQosListener) {
						speedValue.intValue();
					}
				} catch (Exception e) {
					CoreMediator.reportException(e);
					// Any failure in building the URL, making the HTTP call or parsing is reported
					// and ends in onFailure.
					listener.onFailure();
				}
			}
		}).start();
	}

	private static byte[] buildQuery(double lat, double lon, Integer incidentType, String pv, String ct, String ns) {

		StringBuilder query = new StringBuilder();
		query.append("lat=");
		query.append(lat);
		query.append(';');

		query.append("lon=");
		query.append(lon);
		query.append(';');

		String cc = LocationUtil.getCountryCode();
		// A missing or malformed country code becomes two spaces, which keeps the cc field two
		// characters wide.
		if ((cc == null) || cc.length() != 2) {
			cc = "  ";
		}
		query.append("cc=");
		query.append(cc);
		query.append(';');

		if (incidentType != null) {
			query.append("it=");
			query.append(incidentType);
			query.append(';');
		}

		// Optional fields are appended only when non-empty and are lowercased. With lat 48.1, lon
		// 11.5, cc "DE" and no extras, the text is "lat=48.1;lon=11.5;cc=DE;".
		if ((pv != null) && (pv.length() > 0)) {
			query.append("pv=");
			query.append(pv.toLowerCase());
			query.append(';');
		}
		if ((ct != null) && (ct.length() > 0)) {
			query.append("ct=");
			query.append(ct.toLowerCase());
			query.append(';');
		}
		if ((ns != null) && (ns.length() > 0)) {
			query.append("ns=");
			query.append(ns.toLowerCase());
			query.append(';');
		}
		return ByteCodec.encodeWithChecksum(query.toString());
	}

}
