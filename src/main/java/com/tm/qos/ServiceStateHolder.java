/*
 * Wraps a ServiceState that may be absent so callers can read its state code with a fallback.
 */
package com.tm.qos;

import android.telephony.ServiceState;

public final class ServiceStateHolder {
    public ServiceState serviceState;

    public ServiceStateHolder() {
        serviceState = null;
    }

    public ServiceStateHolder(ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    /**
     * Returns defaultState when no ServiceState is held; callers pass values such as -1 or 0.
     */
    public final int getStateOrDefault(int defaultState) {
        if (serviceState == null)
            return defaultState;
        else
            return serviceState.getState();
    }
}
