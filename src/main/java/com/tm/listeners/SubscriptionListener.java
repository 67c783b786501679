/*
 * Callback with no arguments, fired by SubscriptionMonitor when subscriptions change.
 */
package com.tm.listeners;

public interface SubscriptionListener
{
	void onSubscriptionsChanged();
}
