/*
 * Declares byte counters sent and received over mobile and Wi-Fi, plus a reset date.
 */
package com.tm.platform.services;

import java.util.Date;

public interface DataUsageProvider {
    
    long getMobileTxBytes();
    long getMobileRxBytes();
    long getWifiTxBytes();
    long getWifiRxBytes();
    Date getLastResetDate();
}
