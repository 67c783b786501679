// Stand-in for the AppLovin SDK and its AdMob mediation adapter (the app starts it only for debug builds; a real SDK would reach the network): called members only.
package com.applovin.mediation;

import android.os.Bundle;

public final class AppLovinExtras {
    public static final class Builder {
        private boolean muteAudio;
        public Builder setMuteAudio(boolean muteAudio) { this.muteAudio = muteAudio; return this; }
        public Bundle build() { Bundle b = new Bundle(); b.putBoolean("mute_audio", muteAudio); return b; }
    }
}
