/*
 * Returns a Display by id from the system DisplayManager, which is looked up lazily and only on
 * API 17 (JELLY_BEAN_MR1) or later, when DisplayManager was added. Without a manager, or for an id
 * with no display, the result is null.
 */
package com.tm.device2;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import com.tm.platform.services.DisplayProvider;

public final class DisplayAccess implements DisplayProvider
{

    private Context context = null;
    private DisplayManager displayManager = null;

    DisplayAccess(Context context)
    {
        this.context = context;
    }

    @Override
    public Display getDisplay(int displayId)
    {
        if ((displayManager == null) && (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1))
        {
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        }
        if (displayManager != null)
        {
            return displayManager.getDisplay(displayId);
        }
        else
        {
            return null;
        }
    }

}
