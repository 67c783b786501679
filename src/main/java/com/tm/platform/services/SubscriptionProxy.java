/*
 * Declares SIM subscription queries: the SIM operator, default subscription ids for general, data,
 * voice and SMS use, the active subscription list, and adding and removing a listener for
 * subscription changes.
 */
package com.tm.platform.services;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

public interface SubscriptionProxy {

    String getSimOperator();

    int getDefaultSubscriptionId();

    int getDefaultDataSubscriptionId();

    int getDefaultVoiceSubscriptionId();

    int getDefaultSmsSubscriptionId();

    List<SubscriptionInfo> getActiveSubscriptionInfoList();

    void removeOnSubscriptionsChangedListener(SubscriptionManager.OnSubscriptionsChangedListener theListener);

    void addOnSubscriptionsChangedListener(SubscriptionManager.OnSubscriptionsChangedListener theListener);
}
