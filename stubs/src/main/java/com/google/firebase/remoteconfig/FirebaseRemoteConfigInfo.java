// Stand-in for Firebase Remote Config (firebase-config is not served): called members only.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();
}
