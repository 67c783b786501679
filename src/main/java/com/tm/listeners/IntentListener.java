/*
 * Callback contract used by PackageReceiver: one call for package additions, one carrying removal
 * intents.
 */
package com.tm.listeners;

import android.content.Intent;

public interface IntentListener
{
    void onPackageAdded();
    void onIntent(Intent intent);
}
