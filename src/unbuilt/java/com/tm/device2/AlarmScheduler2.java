/*
 * Schedules one-shot wake-up alarms through the system AlarmManager, which is looked up from the
 * context on first use and cached. setRepeatingAlarm first cancels any alarm for the same
 * PendingIntent. It then uses the most exact call the API level allows, and falls back to a plain
 * set when no exact call applied or the exact call threw.
 */
package com.tm.device2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.tm.db.LogUtil;
import com.tm.device.SystemInfo;

public class AlarmScheduler2 implements com.tm.platform.services.AlarmScheduler2
{

    private AlarmManager alarmManager = null;
    private Context context = null;

    AlarmScheduler2(Context context)
    {
        this.context = context;
    }

    private AlarmManager getAlarmManager()
    {
        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    @Override
    public void setAlarm(int type, long triggerAtMillis, PendingIntent operation)
    {
        if (getAlarmManager() != null)
        {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    @Override
    public void cancelAlarm(PendingIntent operation)
    {
        if (getAlarmManager() != null)
        {
            alarmManager.cancel(operation);
        }
    }

    @Override
    public void setRepeatingAlarm(PendingIntent intent, long delay)
    {
        // Without the alarm service, nothing is cancelled or scheduled.
        if (getAlarmManager() != null)
        {
            if (intent != null)
            {
                LogUtil.getTag(SystemInfo.class);
                // Cancelling first replaces an earlier schedule for the same PendingIntent instead
                // of leaving both pending.
                alarmManager.cancel(intent);
            }
            boolean isSet = false;
            try
            {
                final int version = PlatformRegistry.getSdkVersion();
                // API 19 to 22 uses setExact, and 23 and up use setExactAndAllowWhileIdle so the
                // alarm can fire while idle. Below 19 neither branch runs and isSet stays false.
                if ((version >= Build.VERSION_CODES.KITKAT) &&
                        (version < Build.VERSION_CODES.M))
                {
                    // The trigger time is delay plus SystemInfo.getPrimaryCounter(), passed as an
                    // RTC_WAKEUP time; for example, delay 60000 with counter 1000000 gives
                    // 1060000.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, delay + SystemInfo.getPrimaryCounter(), intent);
                    isSet = true;
                }
                else if (version >= Build.VERSION_CODES.M)
                {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delay + SystemInfo.getPrimaryCounter(), intent);
                    isSet = true;
                }
            }
            catch (Exception e)
            {
                // Any exception from the exact calls leaves isSet false and so leads to the
                // inexact fallback below.
                LogUtil.getTag(AlarmScheduler2.class);
            }

            // fall back to an inexact alarm when no exact one could be set
            if (!isSet)
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, delay + SystemInfo.getPrimaryCounter(), intent);
            }
            LogUtil.getTag(AlarmScheduler2.class);
        }
    }

}
