/*
 * Builds navigation directions for the nav graph. The companion's factory methods return a plain
 * ActionOnlyNavDirections for destinations without arguments, or one of two private NavDirections
 * classes that carry a single argument. Those classes build a new Bundle each time arguments is
 * read, and their equals and hashCode use only that argument, so two directions with the same
 * value compare equal.
 */
package com.tordato.countryradios

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable

abstract class NavGraphDirections private constructor() {
    companion object {
        fun toHome(): NavDirections = ActionOnlyNavDirections(R.id.a)

        /**
         * When no resource is passed, R.xml.a is used. The value reaches the destination under the
         * key "ARG_PREFERENCES_RES".
         */
        fun toPreferences(
            preferencesRes: Int = R.xml.a
        ): NavDirections = ActionToPreferences(preferencesRes)

        fun toSettings(): NavDirections = ActionOnlyNavDirections(R.id.d)

        fun toPodcastDetail(podcast: Podcast): NavDirections = ActionToPodcastDetail(
            podcast
        )

        fun toFavorites(): NavDirections = ActionOnlyNavDirections(R.id.r)
    }

    private class ActionToPreferences(
        private val preferencesRes: Int
    ) : NavDirections {
        override val actionId get() = R.id.c

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putInt("ARG_PREFERENCES_RES", this.preferencesRes)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            // This cast cannot fail, because the class check above already returned false for any
            // other type.
            other as ActionToPreferences

            if (preferencesRes != other.preferencesRes) return false

            return true
        }

        /**
         * Uses the resource id directly, so it matches equals, which compares only that field.
         */
        override fun hashCode(): Int = preferencesRes

        override fun toString(): String =
            "ActionGlobalToPreferences(ARGPREFERENCESRES=$preferencesRes)"
    }

    private class ActionToPodcastDetail(
        private val podcast: Podcast
    ) : NavDirections {
        override val actionId get() = R.id.p

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle get() {
            val result = Bundle()
            // Podcast is checked at runtime, and Parcelable wins over Serializable. If it is
            // neither, the exception comes when arguments is read, not when the direction is
            // created.
            if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                result.putParcelable("argPodcast", this.podcast as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                result.putSerializable("argPodcast", this.podcast as Serializable)
            } else {
                throw UnsupportedOperationException(Podcast::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ActionToPodcastDetail

            if (podcast != other.podcast) return false

            return true
        }

        /**
         * Delegates to Podcast's hashCode to stay consistent with equals.
         */
        override fun hashCode(): Int = podcast.hashCode()

        override fun toString(): String = "ActionToPodcastDetailFragment(argPodcast=$podcast)"
    }
}
