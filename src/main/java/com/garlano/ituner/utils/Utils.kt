package com.garlano.ituner.utils

import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.garlano.itunerlib.R

/**
 * The full player's helpers: elapsed/total time text, sharing what plays, and looking up the
 * playing song.
 */
object Utils {

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun makeTimeString(context: Context, seconds: Long): String = AppUtils.formatDurationClock(seconds)

    /** Shares "listening to [title]" through the system share sheet. */
    @JvmStatic
    fun share(context: Context, title: String) =
        AppUtils.shareNowPlaying(context, context.getString(R.string.app_name), title)

    /**
     * Opens a search for the playing song (its title and artist, else the stream's raw title), where
     * the user can find and buy it.
     */
    @JvmStatic
    fun buySong(context: Context, rawMetadata: String?, song: String?, artist: String?) {
        val query = listOfNotNull(song, artist).joinToString(" ").ifBlank { rawMetadata.orEmpty() }
        if (query.isBlank()) return
        try {
            context.startActivity(Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query))
        } catch (e: ActivityNotFoundException) {
            AppUtils.showMessage(context, query)
        }
    }
}
