/*
 * Defines a navigation action to the podcast detail screen that carries one Podcast and packs it
 * into a Bundle whenever its arguments are read.
 */
package com.tordato.countryradios

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.radios.gb.R
import java.io.Serializable

/**
 * The private constructor means this class is never created and only groups its nested action.
 */
class CrNavGraphMainDirections private constructor() {
    public class ActionToPodcastDetailFragment(
        public val argPodcast: Podcast
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_podcastDetailFragment

        /**
         * A new Bundle is built on each read, and Parcelable is checked before Serializable, so a
         * Podcast implementing both is stored as Parcelable under the key argPodcast.
         */
        public override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                result.putParcelable("argPodcast", this.argPodcast as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                result.putSerializable("argPodcast", this.argPodcast as Serializable)
            } else {
                // This is reached only when Podcast implements neither interface, and then every
                // read of arguments throws.
                throw UnsupportedOperationException(Podcast::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        public override fun toString(): String = """ActionToPodcastDetailFragment(argPodcast=$argPodcast)"""

        /**
         * Equality depends only on argPodcast, which keeps it consistent with hashCode.
         */
        public override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionToPodcastDetailFragment) return false
            if (argPodcast != other.argPodcast) return false
            return true
        }

        public override fun hashCode(): Int {
            return argPodcast.hashCode()
        }
    }
}
