/*
 * Declares lookup of an Android Display by its numeric display id.
 */
package com.tm.platform.services;

import android.view.Display;

public interface DisplayProvider {

    Display getDisplay(int displayId);
}
