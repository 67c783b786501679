/*
 * Declares the activity-manager queries the program uses: recent tasks, running processes and
 * services, memory info per pid, and low-RAM, power-save and doze flags.
 */
package com.tm.platform.services;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;

public interface ActivityManagerProxy {

    List<ActivityManager.RecentTaskInfo> getRecentTasks(int maxNum, int flags);
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();
    List<ActivityManager.RunningServiceInfo> getRunningServices(int defValue);
    Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids);
    boolean isLowRamDevice();
    boolean isPowerSaveMode();
    boolean isDozing();
}
