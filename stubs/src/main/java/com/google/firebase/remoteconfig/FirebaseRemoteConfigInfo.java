// Stand-in for Firebase Remote Config's info (com.google.firebase.remoteconfig): never fetched.
package com.google.firebase.remoteconfig;

/**
 * Returns fixed never-fetched values and new default settings on each call.
 */
public class FirebaseRemoteConfigInfo {
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    public long getFetchTimeMillis() {
        return -1L;
    }

    public int getLastFetchStatus() {
        return LAST_FETCH_STATUS_NO_FETCH_YET;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return new FirebaseRemoteConfigSettings.Builder().build();
    }
}
