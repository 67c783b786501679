/*
 * Shows an empty screen only long enough to settle the app's night mode, then hands the launching
 * intent on to MainActivity. onCreate applies the stored night-mode preference, or on first run
 * stores and applies one from remote config. onResume then opens MainActivity once and finishes. A
 * saved flag keeps a recreated instance from opening it twice.
 */
package com.tordato.countryradios.screens.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.garlano.ituner.utils.ThemeHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.EmptyStateBinding
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class NightModeProxyActivity : AppCompatActivity() {
    private var mainOpened: Boolean = false
    private lateinit var binding: EmptyStateBinding

    companion object {
        /**
         * Only the data URI and extras are copied; action and flags are not. A null intent gives a
         * bare intent for this activity.
         */
        fun createIntent(context: Context, intent: Intent?): Intent {
            val nightModeProxyIntent = Intent(context, NightModeProxyActivity::class.java)
            if (intent != null) {
                nightModeProxyIntent.data = intent.data
                intent.extras?.let { nightModeProxyIntent.putExtras(it) }
            }
            return nightModeProxyIntent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EmptyStateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // No saved state, as on a fresh launch, means MainActivity has not been opened yet.
        mainOpened = savedInstanceState?.getBoolean("STATE_MAIN_OPENED", false) ?: false
        applyNightModeSetting()
    }

    override fun onResume() {
        super.onResume()
        openMainActivity()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("STATE_MAIN_OPENED", mainOpened)
        super.onSaveInstanceState(outState)
    }

    private fun applyNightModeSetting() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val nightModeKey = getString(R.string.pref_key_night_mode)
        // Any stored value takes this path, so remote config is read only while the key is
        // missing.
        if (sharedPreferences.contains(nightModeKey)) {
            ThemeHelper.applyNightMode(this)
            return
        }

        // First launch: seed the stored setting from remote config, defaulting to "yes"
        val remoteNightMode = fetchRemoteNightMode() ?: "yes"
        sharedPreferences.edit {
            putString(nightModeKey, remoteNightMode)
        }
        ThemeHelper.applyNightMode(this, remoteNightMode)
    }

    private fun fetchRemoteNightMode(): String? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configValue = remoteConfig.getValue("UI_NIGHT_MODE")
        // Only fetched values and in-app defaults are accepted; any other source returns null,
        // which the caller turns into "yes".
        return when (configValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
            -> {
                // Trims and lowercases the value, so " Auto " becomes "auto"; any other value
                // returns null.
                when (configValue.asString().trim().lowercase()) {
                    "no",
                    "yes",
                    "auto",
                    -> configValue.asString().trim().lowercase()

                    else -> null
                }
            }

            else -> null
        }
    }

    private fun openMainActivity() {
        if (mainOpened) {
            return
        }

        // Set before starting so a later onResume returns early.
        mainOpened = true

        // Copying the current intent keeps its action, data, extras and flags while retargeting
        // it.
        val mainIntent =
            Intent(intent).setClass(this, MainActivity::class.java)

        startActivity(mainIntent)
        finish()
    }
}
