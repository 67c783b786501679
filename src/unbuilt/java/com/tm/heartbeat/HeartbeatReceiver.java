/*
 * Runs the daily heartbeat alarm as a single receiver instance. init creates the instance once,
 * and scheduleNext arms an alarm 24 hours ahead. onReceive sends a heartbeat through
 * HeartbeatReporter when more than the threshold has passed since the last transmission, then arms
 * the alarm again. Static helpers classify result codes and persist the activation state.
 */
package com.tm.heartbeat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tm.config.CoreMediator;
import com.tm.config.StateMachine;
import com.tm.device.SystemInfo;
import com.tm.prefs.AppPrefs;

public final class HeartbeatReceiver extends BroadcastReceiver {

    public enum HeartbeatState {
        INACTIVE,
        ACTIVE_STRICT_MODE,
        ACTIVE_MODE
    }

    /**
     * Activation result
     */
    public enum ActivationResult {
        FAILED,
        FAILED_INVALID_CODE,
        FAILED_MANIFEST_ERROR,
        PASSED
    }

    public static HeartbeatReceiver instance;

    public HeartbeatData heartbeatData;

    public Context context;

    private HeartbeatReceiver(Context context) {
        this.context = context;
        this.heartbeatData = new HeartbeatData();
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static HeartbeatReceiver init(Context context) {
        if (instance == null) {
            instance = new HeartbeatReceiver(context);
        }

        return instance;
    }

    /**
     * Returns null until init has run.
     */
    public static HeartbeatReceiver getInstance() {
        return instance;
    }

    /**
     * Writes the enabled flag through AppPrefs and stores the code under the key that
     * HeartbeatPrefs.getActivationCode reads.
     */
    static void storeActivation(boolean enabled, long code) {
        AppPrefs.setHeartBeatState(enabled);
        HeartbeatPrefs.putActivationCode("KEY_ACTIVATION_CODE", code);
    }

    public static boolean isActivationCode(long code) {
        return code == 1989110901l;
    }

    public static boolean isHeartbeatCode(long code) {
        return (code == 1963081302l) || (code == 1963081301l);
    }

    /**
     * A code is valid when it is either the activation code or one of the two heartbeat codes.
     */
    public static boolean isValidCode(long result) {
        return isHeartbeatCode(result) || isActivationCode(result);
    }

    /**
     * Only heartbeat codes are stored, marked as enabled, and raise the HEARTBEAT event; any other
     * value is ignored.
     */
    public static void handleHeartbeatCode(long result) {
        if (isHeartbeatCode(result)) {
            storeActivation(true, result);
            CoreMediator.getHandler().handleEvent(StateMachine.Event.HEARTBEAT);
        }
    }

    public void scheduleNext() {
        // 24 * 60 * 60 * 1000 = 86,400,000.
        SystemInfo.scheduleIntent(createAlarmIntent(), 24 * 60 * 60 * 1000);
    }

    public PendingIntent createAlarmIntent() {

        Intent i = new Intent("com.radioopt.tm.heartbeat");
        // Uses the same action and request code 1 on every call, so each call yields an equivalent
        // PendingIntent.
        return PendingIntent.getBroadcast(this.context, 1, i, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.radioopt.tm.heartbeat".equals(intent.getAction())) {
                long cts = SystemInfo.getPrimaryCounter();
                // The threshold is 259,200,000, three times the alarm period; since
                // lastTransmissionTs starts at 0, the first alarm after the counter passes that
                // value sends.
                if ((cts - this.heartbeatData.lastTransmissionTs) > (3 * 24 * 60 * 60 * 1000)) {
                    HeartbeatReporter reporter = new HeartbeatReporter(this.heartbeatData);
                    reporter.sendHeartbeat();
                }
                // Re-arms whether or not a heartbeat was sent, but an exception thrown earlier
                // skips it.
                scheduleNext();
            }
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }
}
