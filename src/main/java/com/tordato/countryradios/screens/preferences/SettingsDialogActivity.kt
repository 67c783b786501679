/*
 * Shows settings as a standalone activity. onCreate places a PreferencesFragment built from the
 * dialog preference XML into the layout's fragment container, and the close button finishes the
 * activity. Callers launch it with the intent from createIntent.
 */
package com.tordato.countryradios.screens.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.tordato.countryradios.R

internal class SettingsDialogActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SettingsDialogActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_dialog)
        // commitAllowingStateLoss still commits if the activity state was already saved, but the
        // change may then be lost on restore.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PreferencesFragment.newInstance(R.xml.settings_dialog_preferences))
                .commitAllowingStateLoss()

        findViewById<View>(R.id.close_button).setOnClickListener { closeDialog(this) }
    }

    fun closeDialog(activity: SettingsDialogActivity) = activity.finish()
}
