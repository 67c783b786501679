package com.ixvoza.netperform;

/**
 * Hears the state of NetPerform data collection: started/stopped, personalized collection, and
 * errors that stop it.
 */
public interface NetPerformStateListener {

    enum Error {
        MISSING_PERMISSIONS,
        DEACTIVATED_REMOTELY
    }

    void onStarted();

    void onStopped();

    void onPersonalizedStarted();

    void onPersonalizedStopped();

    void onPersonalizationUpdated();

    void onError(Error error);
}
