/*
 * Builds the navigation action from the full search results screen to podcast detail, packing the
 * chosen Podcast into the argument Bundle under argPodcast.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.io.Serializable

/**
 * The private constructor blocks instances, so toPodcastDetail is the only way to get this action.
 */
class SearchResultsFullFragmentDirections private constructor() {
  private data class ActionSearchResultsFullFragmentToPodcastDetailFragment(
    val argPodcast: Podcast
  ) : NavDirections {
    override val actionId: Int = R.id.action_searchResultsFullFragment_to_podcastDetailFragment

    /**
     * A new Bundle is built each time arguments is read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tried before Serializable, and a Podcast type that is neither makes
        // reading arguments throw.
        if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putParcelable("argPodcast", this.argPodcast as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putSerializable("argPodcast", this.argPodcast as Serializable)
        } else {
          throw UnsupportedOperationException(Podcast::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun toPodcastDetail(argPodcast: Podcast): NavDirections =
        ActionSearchResultsFullFragmentToPodcastDetailFragment(argPodcast)
  }
}
