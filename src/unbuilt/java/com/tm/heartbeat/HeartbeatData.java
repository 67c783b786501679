/*
 * Holds the heartbeat status shared by the receiver and the reporter. toSummary writes the state
 * as its enum ordinal and the last response as single-line Base64 of its platform-default bytes,
 * so INACTIVE with empty fields gives "hb{v{1}state{0}aTs{0}deATs{0}lTransTs{0}lTransResp{}}".
 */
package com.tm.heartbeat;

import android.util.Base64;

public final class HeartbeatData {

	public long activationTs = 0;
	public long deactivationTs = 0;
	public long lastTransmissionTs = 0;
	public String lastTransmissionResponse = "";
	public HeartbeatReceiver.HeartbeatState state = HeartbeatReceiver.HeartbeatState.INACTIVE;

	public String toSummary() {
		return "hb{v{1}" + "state{" + this.state.ordinal() + "}" +
				"aTs{" + this.activationTs + "}" +
				"deATs{" + this.deactivationTs + "}" +
				"lTransTs{" + this.lastTransmissionTs + "}" +
				"lTransResp{" + Base64.encodeToString(this.lastTransmissionResponse.getBytes(), Base64.NO_WRAP) + "}" +
				"}";
	}
}
