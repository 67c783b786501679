/*
 * Sends one heartbeat report and handles its request callbacks. The constructor prepares a
 * disabled DEBUG request, and sendHeartbeat switches it to HEART_BEAT_ACTIVE with the current
 * summary as tag before handing it to HttpSender. onComplete stamps the transmission, keeps any
 * JSON response and saves all fields to the heartbeat preferences. In ACTIVE_MODE, a JSON answer
 * without "config" clears the activation and raises ACTIVATE.
 */
package com.tm.heartbeat;

import android.content.SharedPreferences;
import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.config.StateMachine;
import com.tm.device.SystemInfo;
import com.tm.message.HttpSender;
import com.tm.message.MessageListener;
import com.tm.message.MessageResult;
import com.tm.message.RequestConfig;

public final class HeartbeatReporter implements MessageListener {

    public HeartbeatData data;
    public RequestConfig report;

    public HeartbeatReporter(HeartbeatData data) {
        this.data = data;
        this.report = new RequestConfig(this);
        this.report.type = RequestConfig.RequestType.DEBUG;
        this.report.enabled = false;
        this.report.description = "";
    }

    public void sendHeartbeat() {
        this.report.type = RequestConfig.RequestType.HEART_BEAT_ACTIVE;
        // The summary is taken at send time, so it shows the state before this transmission.
        this.report.tag = this.data.toSummary();
        HttpSender.send(this.report);
    }

    @Override
    public void onSent(long id) {
        // A sent id equal to the activation code is stored with the enabled flag off, and ACTIVATE
        // is raised.
        if (HeartbeatReceiver.isActivationCode(id)) {
            HeartbeatReceiver.storeActivation(false, id);
            CoreMediator.getHandler().handleEvent(StateMachine.Event.ACTIVATE);
        }
    }

    @Override
    public void onReceived(MessageResult result) {
    }

    @Override
    public void onRetry(long id) {
    }

    @Override
    public void onError(MessageResult result) {
    }

    @Override
    public void onComplete(MessageResult result) {
        // Stamped on every completion, which restarts the receiver's three-day check; without JSON
        // the previous response is kept.
        this.data.lastTransmissionTs = SystemInfo.getPrimaryCounter();
        if (result.hasJson()) {
            this.data.lastTransmissionResponse = result.json.toString();
        }

        SharedPreferences.Editor editor = HeartbeatPrefs.prefs().edit();
        editor.putLong("KEY_ACTICATION_TS", this.data.activationTs);
        editor.putLong("KEY_DEACTIVATION_TS", this.data.deactivationTs);
        editor.putLong("KEY_LAST_TRANSMISSION_TS", this.data.lastTransmissionTs);
        // Uses the same Base64 form as toSummary.
        editor.putString("KEY_LAST_TRANSMISSION_RESPONSE",
                Base64.encodeToString(this.data.lastTransmissionResponse.getBytes(), Base64.NO_WRAP));
        // The ordinal is stored, so reordering HeartbeatState changes how saved values read back.
        editor.putInt("KEY_HEARTBEAT_STATE", this.data.state.ordinal());
        editor.apply();

        if (result.hasJson() && !result.json.has("config") &&
                (this.data.state == HeartbeatReceiver.HeartbeatState.ACTIVE_MODE) ) {
            // Stores code 0 with the enabled flag off before raising ACTIVATE.
            HeartbeatReceiver.storeActivation(false, 0);
            CoreMediator.getHandler().handleEvent(StateMachine.Event.ACTIVATE);
        }
    }
}
