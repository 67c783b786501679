/*
 * Notified, without arguments, when background data restriction changes.
 */
package com.tm.listeners;

public interface RestrictBackgroundListener {
    void onRestrictBackgroundChanged();
}
