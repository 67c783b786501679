/*
 * Callback invoked with the new integer uid when it changes.
 */
package com.tm.config;

public interface UidCallback {

    void onChanged(int newUid);
}
