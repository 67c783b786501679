// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.drabenex.xmediator.core.api.entities;

public final class InitSettings {
    private final UserProperties userProperties;
    private final boolean isPluginDebugEnabled;
    private final boolean isDebug;

    public InitSettings(UserProperties userProperties, boolean isPluginDebugEnabled, boolean isDebug) {
        this.userProperties = userProperties;
        this.isPluginDebugEnabled = isPluginDebugEnabled;
        this.isDebug = isDebug;
    }

    public UserProperties getUserProperties() {
        return userProperties;
    }

    public boolean isPluginDebugEnabled() {
        return isPluginDebugEnabled;
    }

    public boolean isDebug() {
        return isDebug;
    }
}
