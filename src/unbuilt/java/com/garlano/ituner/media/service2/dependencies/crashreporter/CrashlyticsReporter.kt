/*
 * Sends exceptions, and the current playable's type, name and id, to Firebase Crashlytics, storing
 * the playable details as custom keys.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsReporter : CrashReporter {

    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun setPlayableInfo(playable: Playable?) {
        // A null playable writes empty strings and 0, which replace the keys from the previous
        // playable.
        val name = playable?.title?.toString() ?: ""
        val type = playable?.javaClass?.simpleName ?: ""
        val id = playable?.objectId ?: 0L

        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("PLAYABLE_TYPE", type)
            setCustomKey("PLAYABLE_NAME", name)
            setCustomKey("PLAYABLE_ID", id)
        }
    }
}
