/*
 * Schedules alarms through SystemInfo.scheduleIntent with a PendingIntent, and receives them
 * through a BroadcastReceiver registered on the app context for one action name. The receiver
 * reads the alarm id from the intent and passes it to notifyAlarm. For periodic alarms it
 * schedules the same intent again after the same interval, so each firing drives the next
 * repetition. The receiver is registered before scheduling so the first delivery is caught.
 */
package com.tm.config.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.device.SystemInfo;

public class LegacyAlarmScheduler extends AlarmScheduler2 {
	private String actionName = null;
	private BroadcastReceiver receiver = null;

	private PendingIntent pendingIntent;

	/***
	 * Build an intent to pass to Android with the info.
	 * 
	 * @param periodic
	 *            is true in case of a repeating alarm
	 * @param alarmId
	 *            id passed back to the listeners
	 */
	private PendingIntent createPendingIntent(boolean periodic, int alarmId) {
		// The intent is built only on the first call and cached, so later calls return that same
		// intent whatever periodic flag and alarm id they pass.
		if (pendingIntent == null) {
			Intent intent = new Intent(CoreMediator.instance.appContext, LegacyAlarmScheduler.class);

			intent.setAction(this.getActionName());
			intent.putExtra("EXTRA_ALARM_ID", alarmId);
			if (periodic) {
				intent.putExtra("EXTRA_PERIODIC", true);
			}

			pendingIntent = PendingIntent.getService(CoreMediator.instance.appContext, 0, intent, 0);
		}

		return pendingIntent;
	}

	private void registerReceiver(final long timeInMs) {
		if (this.receiver == null) {
			this.receiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
					if (intent != null) {
						String action = intent.getAction();
						if (action.equals(getActionName())) {
							// A missing alarm id reads as 0.
							int alarmId = intent.getIntExtra("EXTRA_ALARM_ID", 0);
							notifyAlarm(alarmId);

							if (intent.getBooleanExtra("EXTRA_PERIODIC", false)) {
								// The interval is the one given when the receiver was first
								// registered, because the receiver is created only once.
								SystemInfo.scheduleIntent(createPendingIntent(true, alarmId), timeInMs);
							}
						}
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction(this.getActionName());
			CoreMediator.instance.appContext.registerReceiver(this.receiver, filter);
		}
	}

	/**
	 * The name is computed once and cached, so the receiver filter and every intent use the
	 * identical action string.
	 */
	private String getActionName() {
		if (actionName == null) {
			String action = "alarm.service.update";
			actionName = ByteCodec.prefixWithId(action);
		}
		return actionName;
	}

	@Override
	public final void cancel() {
		if (this.receiver != null) {
			try {
				// Android throws IllegalArgumentException when the receiver is not registered, and
				// that case is ignored here.
				CoreMediator.instance.appContext.unregisterReceiver(this.receiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public final void scheduleRepeating(int alarmId, long timeInMs) {
		// register the receiver before the alarm is scheduled
		this.registerReceiver(timeInMs);
		SystemInfo.scheduleIntent(this.createPendingIntent(true, alarmId), timeInMs);
	}

	@Override
	public final void scheduleOnce(int alarmId, long timeInMs) {
		// register the receiver before the alarm is scheduled
		registerReceiver(timeInMs);
		SystemInfo.scheduleIntent(this.createPendingIntent(false, alarmId), timeInMs);
	}
}
