// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf is not served):
// instrument() hands the connection back unwrapped; nothing is measured or sent.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
