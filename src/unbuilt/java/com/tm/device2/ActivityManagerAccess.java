/*
 * Wraps the system ActivityManager behind the ActivityManagerProxy interface, fetching the service
 * from the stored context on first use and caching it. Every query first checks that the service
 * could be obtained. When it could not, the query returns a neutral value instead: an empty list,
 * an empty MemoryInfo array or false.
 */
package com.tm.device2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.tm.platform.services.ActivityManagerProxy;

import java.util.ArrayList;
import java.util.List;

public final class ActivityManagerAccess implements ActivityManagerProxy
{

    private ActivityManager activityManager = null;
    private Context context = null;

    /**
     * Package-private, so instances are created within this package; PlatformBuilder creates the
     * default one.
     */
    ActivityManagerAccess(Context context)
    {
        this.context = context;
    }

    /**
     * Only a non-null lookup is cached, so a failed lookup is retried on the next call. The
     * methods below use the field directly once this returns non-null.
     */
    private ActivityManager getActivityManager()
    {
        if (activityManager == null)
        {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses()
    {
        if (getActivityManager() != null)
        {
            return activityManager.getRunningAppProcesses();
        }
        return new ArrayList<>();
    }

    @Override
    public List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum)
    {
        if (getActivityManager() != null)
        {
            return activityManager.getRunningServices(maxNum);
        }
        return new ArrayList<>();
    }

    @Override
    public List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags)
    {
        if (getActivityManager() != null)
        {
            return activityManager.getRecentTasks(maxNum, flags);
        }
        return new ArrayList<>();
    }

    @Override
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
    {
        if (getActivityManager() != null)
        {
            return activityManager.getProcessMemoryInfo(pids);
        }
        return new Debug.MemoryInfo[0];
    }

    @Override
    public boolean isLowRamDevice()
    {
        if (getActivityManager() != null)
        {
            // isLowRamDevice exists only from KitKat (API 19), so older versions fall through to
            // false even when a manager is present.
            if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
            {
                return activityManager.isLowRamDevice();
            }
        }
        return false;
    }

    @Override
    public boolean isPowerSaveMode()
    {
        if (getActivityManager() != null)
        {
            return ActivityManager.isRunningInTestHarness();
        }
        return false;
    }

    @Override
    public boolean isDozing()
    {
        if (getActivityManager() != null)
        {
            return ActivityManager.isUserAMonkey();
        }
        return false;
    }
}
