package com.tordato.countryradios.screens.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.tordato.countryradios.R

/**
 * Trimmed copy for the player branch (issue 11): the dialog's frame, which the full player's alarm
 * entry opens. The owner's version (issue 12, with its preferences fragment) replaces this file at
 * merge.
 */
internal class SettingsDialogActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SettingsDialogActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_dialog)

        // Close only finishes this activity.
        findViewById<View>(R.id.close_button).setOnClickListener { closeDialog(this) }
    }

    fun closeDialog(activity: SettingsDialogActivity) = activity.finish()
}
