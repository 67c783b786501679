// Stand-in for Firebase Remote Config (firebase-config is not served): called members only.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    long asLong();
    double asDouble();
    String asString();
    boolean asBoolean();
    int getSource();
}
