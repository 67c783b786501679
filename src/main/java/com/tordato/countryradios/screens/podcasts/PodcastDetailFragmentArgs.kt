/*
 * Rebuilds the podcast detail screen's navigation arguments from a Bundle. It throws if the key is
 * missing, if the type can't be stored in a Bundle, or if the value is null.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable

data class PodcastDetailFragmentArgs(
    val argPodcast: Podcast
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs {
            // The class loader is set before reading so that the Podcast parcel is unmarshalled
            // with this app's classes.
            bundle.classLoader = PodcastDetailFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("argPodcast")) {
                throw IllegalArgumentException("Required argument \"argPodcast\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(Podcast::class.java) &&
                !Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                throw UnsupportedOperationException(Podcast::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // The value is cast directly, so a key that is present but holds null fails at this
            // point.
            val podcast = bundle.get("argPodcast") as Podcast?
                ?: throw IllegalArgumentException("Argument \"argPodcast\" is marked as non-null but was passed a null value.")
            return PodcastDetailFragmentArgs(podcast)
        }
    }
}
