// Stand-in for com.google.android.gms:play-services-cast-framework (not served here): no cast
// device is found, so there is never a current session.
package com.google.android.gms.cast.framework;

public class SessionManager {
    SessionManager() {}

    public CastSession getCurrentCastSession() {
        return null;
    }
}
