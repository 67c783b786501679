/*
 * Sorts Wi-Fi scan results by signal level, strongest first. A null result sorts ahead of any
 * non-null one.
 */
package com.tm.wifi;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public final class ScanResultComparator implements Comparator {

	@Override
	public final int compare(Object arg0, Object arg1) {
		ScanResult sResult1 = (ScanResult)arg0;
		ScanResult sResult2 = (ScanResult)arg1;

		if (sResult1 == null) {
			return -1;
		} else if (sResult2 == null) {
			return 1;
		} else if (sResult1.level > sResult2.level) {
			return -1;
		} else if (sResult1.level < sResult2.level) {
			return 1;
		}
		return 0;
	}
}
