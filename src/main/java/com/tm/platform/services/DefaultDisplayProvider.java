/*
 * Declares a single lookup for the device's default Android Display.
 */
package com.tm.platform.services;

import android.view.Display;

public interface DefaultDisplayProvider {

    Display getDefaultDisplay();

}
