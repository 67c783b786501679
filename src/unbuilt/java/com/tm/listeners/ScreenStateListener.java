/*
 * Receives screen on and off events with the display state at dispatch.
 */
package com.tm.listeners;

public interface ScreenStateListener {

    void onScreenOn(ScreenObserver.ScreenState screenState);

    void onScreenOff(ScreenObserver.ScreenState screenState);
}
