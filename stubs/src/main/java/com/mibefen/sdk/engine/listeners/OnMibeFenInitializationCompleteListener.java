// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.engine.listeners;

import com.mibefen.sdk.engine.InitializationFailureReason;

public interface OnMibeFenInitializationCompleteListener {
    void onSuccess();
    void onFailure(InitializationFailureReason reason);
}
