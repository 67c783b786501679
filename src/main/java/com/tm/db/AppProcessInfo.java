/*
 * Gathers process records from four origins (running app processes, running services, process
 * stats and signal traffic) into one RunningAppProcessInfo subtype and tags each with its origin
 * in source. The constructors for non-platform origins set importance to -1 and put a single name
 * in pkgList, which also becomes processName. mapImportance turns platform importance constants
 * into small ranks.
 */
package com.tm.db;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.tm.trace.packages.PackageInfos;

import java.util.List;

public class AppProcessInfo extends ActivityManager.RunningAppProcessInfo {

	public enum ProcessSource {
		RUNNING_APP_PROC_INFO,
		RUNNING_SERVICE_INFO,
		PROCESS_STATS,
		SIG_TRAFFIC
	}

	static final Parcelable.Creator<AppProcessInfo> CREATOR = new Parcelable.Creator<AppProcessInfo>() {
		@Override
		public final AppProcessInfo createFromParcel(Parcel in) {
			return new AppProcessInfo(in);
		}

		@Override
		public final AppProcessInfo[] newArray(int size) {
			return new AppProcessInfo[size];
		}
	};

	private ProcessSource source;

	/**
	 * uid comes from the first entry whose packageName equals pkgName; if no entry matches, this
	 * constructor leaves uid untouched.
	 */
	public AppProcessInfo(int pid, String pkgName,
			List<PackageInfos.PackageEntry> packages) {
		source = ProcessSource.PROCESS_STATS;
		this.importance =  -1;
		this.pid = pid;
		this.pkgList = new String[] {pkgName};
		this.processName = pkgName;
		for (PackageInfos.PackageEntry pack : packages) {
			if (pack.packageName.equals(pkgName)) {
				this.uid = pack.uid;
				break;
			}
		}
	}

	/**
	 * pkgList is assigned by reference, so this object shares the array with appProcess.
	 */
	public AppProcessInfo(ActivityManager.RunningAppProcessInfo appProcess) {
		source = ProcessSource.RUNNING_APP_PROC_INFO;
		this.importance = appProcess.importance;
		this.importanceReasonCode = appProcess.importanceReasonCode;
		this.importanceReasonComponent = appProcess.importanceReasonComponent;
		this.lru = appProcess.lru;
		this.pid = appProcess.pid;
		this.pkgList = appProcess.pkgList;
		this.processName = appProcess.processName;
		this.uid = appProcess.uid;
	}

	/**
	 * serviceInfo.process is used both as the only package name and as the process name.
	 */
	public AppProcessInfo(ActivityManager.RunningServiceInfo serviceInfo) {
		source = ProcessSource.RUNNING_SERVICE_INFO;
		this.importance =  -1;
		this.pid = serviceInfo.pid;
		this.pkgList = new String[] {serviceInfo.process};
		this.processName = serviceInfo.process;
		this.uid = serviceInfo.uid;
	}

	/**
	 * CREATOR calls this to rebuild an instance from a Parcel through the inherited
	 * readFromParcel.
	 */
	private AppProcessInfo(final Parcel in) {
		readFromParcel(in);
	}

	/**
	 * This origin gives no process id, so pid is -1.
	 */
	public AppProcessInfo(String packageName, int packageUid) {
		source = ProcessSource.SIG_TRAFFIC;
		this.importance =  -1;
		this.pid = -1;
		this.pkgList = new String[] {packageName};
		this.processName = packageName;
		this.uid = packageUid;
	}

	@SuppressWarnings("deprecation")
	public static int mapImportance(int importance) {
		switch (importance) {
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
				return 3;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
				return 6;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
				return 5;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				return 1;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
				return 2;
			case 130: // legacy importance value
				return 4;
			default:
				return -1;
		}
	}
}
