/*
 * Attaches details of the current playable to crash reports as custom keys, and forwards errors to
 * Crashlytics as recorded non-fatal exceptions.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReporterImpl: CrashReporter {

    private const val PLAYABLE_TYPE = "PLAYABLE_TYPE"
    private const val PLAYABLE_NAME = "PLAYABLE_NAME"
    private const val PLAYABLE_ID = "PLAYABLE_ID"

    override fun setPlayable(playable: Playable?) {
        // A null playable, or a missing title or id, writes empty strings and 0, so stale values
        // from the previous playable are overwritten rather than left behind.
        val playableName = playable?.title?.toString() ?: ""
        val playableType = playable?.javaClass?.simpleName ?: ""
        val playableId = playable?.objectId ?: 0L

        FirebaseCrashlytics.getInstance().apply {
            setCustomKey(PLAYABLE_TYPE, playableType)
            setCustomKey(PLAYABLE_NAME, playableName)
            setCustomKey(PLAYABLE_ID, playableId.toString())
        }
    }

    override fun recordStreamPlayerError(playerTag: String, type: Int, code: Int) {
        // Wraps the player's codes in a new exception so they show up in the recorded message,
        // e.g. "tag=X type=1 code=2".
        logException(Exception("Stream player error (tag=$playerTag type=$type code=$code)"))
    }

    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
