/*
 * Builds the two navigation actions that leave the search screen: one opens a podcast's detail
 * screen with the podcast as its argument, the other opens the full results list for one content
 * type. Callers get them from the companion functions and hand the returned NavDirections to
 * navigation, which reads actionId and the arguments Bundle.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.io.Serializable

/**
 * The private constructor means the outer class is never instantiated; it only holds the action
 * classes and the companion.
 */
abstract class SearchFragmentDirections private constructor() {
  public class ToPodcastDetailAction(
      public val argPodcast: Podcast
  ) : NavDirections {
    public override val actionId: Int = R.id.action_searchFragment_to_podcastDetailFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a Podcast that implements both travels as
        // a Parcelable; if it implements neither, reading arguments throws
        // UnsupportedOperationException instead of building a Bundle.
        if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
          result.putParcelable("argPodcast", this.argPodcast as Parcelable)
          return result
        }
        if (!Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
          throw UnsupportedOperationException(Podcast::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putSerializable("argPodcast", this.argPodcast as Serializable)
        return result
      }

    /**
     * Equality and hash depend only on the podcast, so two actions for equal podcasts compare
     * equal.
     */
    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ToPodcastDetailAction) {
        return false
      }
      return argPodcast == other.argPodcast
    }

    public override fun hashCode(): Int = argPodcast.hashCode()

    public override fun toString(): String = "ActionSearchFragmentToPodcastDetailFragment(argPodcast=${argPodcast})"
  }

  public class ToSearchResultsFullAction(
      public val contentType: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_to_searchResultsFullFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The content type is stored as a plain Int under "contentType", so any value passes
        // through unchecked.
        result.putInt("contentType", this.contentType)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ToSearchResultsFullAction) {
        return false
      }
      return contentType == other.contentType
    }

    public override fun hashCode(): Int = contentType.hashCode()

    public override fun toString(): String =
        "ActionToSearchResultsFullFragment(contentType=${contentType})"
  }

  public companion object {
    public fun toPodcastDetail(argPodcast: Podcast): NavDirections = ToPodcastDetailAction(argPodcast)

    public fun toSearchResultsFull(contentType: Int): NavDirections = ToSearchResultsFullAction(contentType)
  }
}
