// Stands in for Firebase Remote Config's fetch info (com.google.firebase:firebase-config, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();
}
