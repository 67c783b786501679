/*
 * Subscribes to a messaging channel under the id given to the constructor. getCommunicatorId
 * returns that id, and messages delivered to onMessageReceived are ignored.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import com.applovin.communicator.AppLovinCommunicatorMessage;
import com.applovin.communicator.AppLovinCommunicatorSubscriber;

public final class CommunicatorSubscriber implements AppLovinCommunicatorSubscriber {
    public String communicatorId;

    public CommunicatorSubscriber(String id) {
        this.communicatorId = id;
    }

    @Override
    public final void onMessageReceived(AppLovinCommunicatorMessage message) {
        // no operation
    }

    @Override
    public final String getCommunicatorId() {
        return communicatorId;
    }
}
