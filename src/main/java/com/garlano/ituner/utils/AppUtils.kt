/*
 * Small shared helpers for the UI layer: current time, a plain-text share intent, two duration
 * formatters, an equalizer preset picker and a toast that can be posted from any thread. The
 * equalizer picker stores the chosen preset in preferences and broadcasts the change so that other
 * components can apply it.
 */
package com.garlano.ituner.utils

import android.content.Context
import android.content.Intent
import android.media.audiofx.Equalizer
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.garlano.ituner.application.AppState
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

internal object AppUtils {

    @JvmStatic
    fun getCurrentDate() = Date().run {
        val calendar = GregorianCalendar(Locale.UK)
        calendar.time = this
        calendar.time
    }

    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate")
    fun getUnixTimeSeconds() = System.currentTimeMillis() / 1000

    @JvmStatic
    fun shareNowPlaying(context: Context, appName: String, metaSourceTitle: String) {
        val sharingText = context.getString(R.string.share_now_playing_text, metaSourceTitle, appName, AppState.appStoreUrl)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText)
        shareIntent.type = "text/plain"
        // Sends an implicit ACTION_SEND intent with plain text, without wrapping it in a chooser.
        context.startActivity(shareIntent)
    }

    /**
     * Positional arguments pick the parts; 600 s uses "%2$dm" and gives "10m", while 5400 s gives
     * hours 1 and remaining minutes 30, so "1h 30m".
     */
    fun formatDurationShort(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60
        val remainingMinutes = minutes % 60
        val format = if (totalSeconds < 3600) "%2\$dm" else "%1\$dh %3\$02dm"
        return format.format(hours, minutes, remainingMinutes)
    }

    /**
     * Negative input is clamped to zero, and Locale.ROOT keeps ASCII digits; 3725 s gives
     * "01:02:05", and 125 s gives "02:05".
     */
    fun formatDurationClock(totalSeconds: Long): String {
        val safeTotalSeconds = totalSeconds.coerceAtLeast(0L)
        val hours = safeTotalSeconds / 3600
        val minutes = (safeTotalSeconds % 3600) / 60
        val seconds = safeTotalSeconds % 60
        return if (hours > 0L) {
            String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
        }
    }

    fun showEqualizerDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.equalizer_dialog_title))
        val sel = ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        sel.add(context.getString(R.string.equalizer_preset_off))

        // The instance is created only to read preset names and is disabled right after listing
        // them.
        val eq = Equalizer(0, 1)
        for (i in 0 until eq.numberOfPresets)
            sel.add(eq.getPresetName(i.toShort()))

        eq.enabled = false

        builder.setNegativeButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }

        val applicationContext = context.applicationContext
        val strSelectedEqualizer = PrefsHelper.getString(applicationContext, R.string.pref_key_equalizer_preset, "-1")
        // Item 0 is the "off" entry, so stored preset indexes are shifted by one.
        builder.setSingleChoiceItems(sel, strSelectedEqualizer!!.toShort() + 1) { _, c ->
            run {
                // Dialog position c is stored as c - 1, so choosing "off" stores "-1"; the
                // broadcast tells listeners the preset changed.
                PrefsHelper.putString(applicationContext, R.string.pref_key_equalizer_preset, "" + (c - 1))
                BroadcastHelper.sendBroadcastSafely(context, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
            }
        }

        builder.show()
    }

    /**
     * Empty messages are dropped, and posting to the main looper lets callers on any thread show a
     * toast.
     */
    fun showMessage(context: Context, message: String) {
        if (message.isEmpty()) return

        Handler(Looper.getMainLooper()).post {
            showToast(context, message)
        }
    }

    private fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
