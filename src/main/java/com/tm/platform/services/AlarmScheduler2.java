/*
 * Declares alarm scheduling with PendingIntents: setting an alarm by type and time, a repeating
 * variant, and cancellation.
 */
package com.tm.platform.services;

import android.app.PendingIntent;

public interface AlarmScheduler2 {
    
    void setAlarm(int inexactRepeating, long timeMS, PendingIntent bceIntent);

    void cancelAlarm(PendingIntent pendingIntent);

    void setRepeatingAlarm(PendingIntent alarmIntent, long fromTimeMS);
}
