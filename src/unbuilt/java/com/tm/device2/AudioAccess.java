/*
 * Forwards audio mode queries and stream volume changes to the system AudioManager, which is
 * fetched from the context on first use and cached. Without the service, getMode returns
 * MODE_INVALID and setStreamVolume does nothing.
 */
package com.tm.device2;

import android.content.Context;
import android.media.AudioManager;

import com.tm.platform.services.DeviceStateProvider;

public final class AudioAccess implements DeviceStateProvider
{

    private AudioManager audioManager = null;
    private Context context;

    AudioAccess(Context context)
    {
        this.context = context;
    }

    private AudioManager getAudioManager()
    {
        if (audioManager == null)
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    @Override
    public int getMode()
    {
        if (getAudioManager() != null)
        {
            return audioManager.getMode();
        }
        // MODE_INVALID lets callers tell a missing service apart from any real mode such as
        // MODE_NORMAL.
        return AudioManager.MODE_INVALID;
    }

    @Override
    public void setStreamVolume(int streamType, int index, int flags)
    {
        if (getAudioManager() != null)
        {
            audioManager.setStreamVolume(streamType, index, flags);
        }
    }

}
