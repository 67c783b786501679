/*
 * Reports the running device's Android API level, Build.VERSION.SDK_INT, through the
 * RadioStateProvider interface.
 */
package com.tm.device2;

import android.os.Build;

import com.tm.platform.services.RadioStateProvider;

public final class BuildVersionProvider implements RadioStateProvider
{

    @Override
    public int getRadioState()
    {
        return Build.VERSION.SDK_INT;
    }
}
