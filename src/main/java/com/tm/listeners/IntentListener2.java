/*
 * Receives each broadcast intent that an observer passes through unchanged.
 */
package com.tm.listeners;

import android.content.Intent;

public interface IntentListener2 {
    void onIntent(Intent intent);
}
