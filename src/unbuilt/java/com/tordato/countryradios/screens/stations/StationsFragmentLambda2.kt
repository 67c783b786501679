/*
 * Handles StationsFragment's grid-mode button for classId 0 and the player's share button for any
 * other id. The fragment is cast to the type each id needs.
 */
package com.tordato.countryradios.screens.stations

import android.view.View

import androidx.fragment.app.Fragment

import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.utils.Utils
import com.tordato.countryradios.screens.player.SlidingPlayerFragment

class StationsFragmentLambda2(
    private val fragment: Fragment,
    private val classId: Int,
) : View.OnClickListener {
    override fun onClick(it: View) {
        when (classId) {
          0 -> {
          (fragment as StationsFragment).run {
            stationsAdapter?.let { adapter ->
                adapter.isGridModeEnabled = true
                adapter.refreshLayoutForNativeAds(requireContext())
            }
            updateListingTypeButttons()
            saveAdapterChanges()
            analyticsManager.clickedListingGrid()
          }
        }
          else -> {
          (fragment as SlidingPlayerFragment).run {
            // Returns without sharing when the fragment has no context or when the metadata gives
            // no playable item.
            val context = context ?: return
                          val playable = MediaMetadataUtils.fromMetadataToPlayable(mediaController?.metadata) ?: return
                          val mediaId = playable.mediaId
                          // Podcast episodes are shared with the podcast's title
                          val mediaIdToShare = if (mediaId is MediaServiceMediaId.PodcastEpisodeId) {
                              // An episode whose podcast is not stored locally yields null, and
                              // then nothing is shared; every other item shares its own title.
                              PodcastsRepository.getInstance().getLocalPodcast(mediaId.podcastId)?.getTitle(context)?.toString()
                          } else {
                              playable.title
                          }
                          if (mediaIdToShare != null) Utils.share(context, mediaIdToShare)
          }
        }
        }
    }
}
