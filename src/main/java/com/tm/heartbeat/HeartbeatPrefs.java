/*
 * Stores the heartbeat activation code in a private shared-preferences file, opened through the
 * mediator's application context, and reads it back, yielding -1 when no code was stored.
 */
package com.tm.heartbeat;

import android.content.SharedPreferences;

import com.tm.config.CoreMediator;

public final class HeartbeatPrefs {

	static void putActivationCode(String key, long code) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putLong(key, code);
		editor.apply();
	}

	public static long getActivationCode() {
		return prefs().getLong("KEY_ACTIVATION_CODE", -1);
	}

	public static SharedPreferences prefs() {
		return CoreMediator.instance.appContext.getSharedPreferences("tm_heartbeat_prefs", 0);
	}
}
