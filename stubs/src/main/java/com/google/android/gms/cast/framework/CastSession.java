// Stand-in for com.google.android.gms:play-services-cast-framework (not served here): a cast
// session's device volume (never created, as no cast device is found).
package com.google.android.gms.cast.framework;

public class CastSession {
    private double volume;

    CastSession() {}

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
