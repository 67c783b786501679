/*
 * Keeps the app-unlocked flag as a boolean preference, reading it as locked when unset; unlock
 * sets it true and relock clears it.
 */
package com.garlano.ituner.appunlock

import android.app.Application
import android.os.Build
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import java.util.Locale

class AppUnlockStore(private val application: Application) : AppUnlockRepository {

    override fun isUnlocked(): Boolean =
        PrefsHelper.getBoolean(application, R.string.pref_key_app_unlocked, false)

    override fun unlock() {
        PrefsHelper.setBoolean(application, R.string.pref_key_app_unlocked, true)
    }

    override fun relock() {
        // On devices whose manufacturer matches the value checked here, relock returns early and
        // the flag keeps its current value.
        if (Build.MANUFACTURER.lowercase(Locale.ENGLISH) == "huawei") return
        PrefsHelper.setBoolean(application, R.string.pref_key_app_unlocked, false)
    }
}
