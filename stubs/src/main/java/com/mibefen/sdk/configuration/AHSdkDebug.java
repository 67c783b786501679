// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.configuration;

public class AHSdkDebug {
    private final boolean debug;
    public AHSdkDebug(boolean debug) { this.debug = debug; }
    public boolean isDebug() { return debug; }
}
