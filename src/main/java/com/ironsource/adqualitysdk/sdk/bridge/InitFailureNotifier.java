/*
 * Tells every non-null listener in the set that initialisation failed, passing the stored error
 * and message, then empties the set.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

import java.util.Iterator;
import java.util.Set;

public final class InitFailureNotifier extends Task3 {
    public Set listeners;
    public ISAdQualityInitError error;
    public String message;

    public InitFailureNotifier(Set listeners, ISAdQualityInitError error, String message) {
        this.listeners = listeners;
        this.error = error;
        this.message = message;
    }

    @Override
    public final void run() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ISAdQualityInitListener listener = (ISAdQualityInitListener)iterator.next();
            if (listener != null) {
                listener.adQualitySdkInitFailed(this.error, this.message);
            }
        }

        // Clearing the set keeps a later notification from reaching the same listeners again, so
        // the set passed in must be mutable.
        this.listeners.clear();
    }
}
