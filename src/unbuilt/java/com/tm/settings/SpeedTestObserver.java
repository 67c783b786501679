/*
 * Gives the speed-test listener contract a settings-package type without adding methods.
 */
package com.tm.settings;

import com.ixvoza.netperform.speedtest.SpeedTestListener;

public interface SpeedTestObserver extends SpeedTestListener
{
}
