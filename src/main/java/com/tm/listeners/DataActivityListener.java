/*
 * Notified, with no details, whenever telephony reports data activity.
 */
package com.tm.listeners;

public interface DataActivityListener {
    void onDataActivity();
}
