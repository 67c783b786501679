/*
 * Callback invoked with the new user id string when it changes.
 */
package com.tm.config;

public interface UserIdListener {

    void onUserIDChanged(String id);
}
