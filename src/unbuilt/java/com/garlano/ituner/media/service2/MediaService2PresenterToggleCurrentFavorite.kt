/*
 * Flips a playable's favorite state through the presenter's favorites database and logs an
 * analytics event. If a receiver was given, it is then sent the new state on the view dispatcher.
 */
package com.garlano.ituner.media.service2

import android.os.ResultReceiver

import com.garlano.ituner.analytics.AnalyticsManager
import com.garlano.mytuner.dataprovider.db.objects.Playable

import kotlinx.coroutines.withContext

internal suspend fun MediaService2Presenter.toggleCurrentFavoriteSuspend(nonNullPlayable: Playable, cb: ResultReceiver?) {
    val newFavoriteState = recentFavoritesDatabase.toggleFavoriteSync(nonNullPlayable)
    AnalyticsManager.getInstance().reportEvent(AnalyticsManager.Network.Firebase, "ADDED_FAVORITE", "", "", 0L)

    if (cb != null) {
        // Report the new favorite state back on the view dispatcher
        withContext(VIEW_DISPATCHER) {
            // Result code 1 means the playable is now a favorite and 0 means it is not. No bundle
            // is attached.
            cb.send(if (newFavoriteState) 1 else 0, null)
        }
    }
}
