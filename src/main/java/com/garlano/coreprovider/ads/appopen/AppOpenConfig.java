/*
 * Declares app open ad settings: enable, preload and first-launch-skip flags, a timeout in
 * seconds, and a logging flag.
 */
package com.garlano.coreprovider.ads.appopen;

/**
 * App open ad configuration interface.
 */
public interface AppOpenConfig {

    boolean isEnabled();

    boolean isPreloadEnabled();

    boolean isFirstLaunchSkipped();

    int getTimeoutSeconds();

    boolean isLoggingEnabled();
}
