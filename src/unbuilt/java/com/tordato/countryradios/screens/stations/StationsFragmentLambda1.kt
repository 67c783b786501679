/*
 * Handles StationsFragment's list-mode button for classId 0, repeating the steps of that
 * fragment's own list click handler, and the player's play/pause button for any other id. The
 * fragment is cast to the type each id needs.
 */
package com.tordato.countryradios.screens.stations

import android.view.View

import androidx.fragment.app.Fragment

import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.tordato.countryradios.screens.player.SlidingPlayerFragment

class StationsFragmentLambda1(
    private val fragment: Fragment,
    private val classId: Int,
) : View.OnClickListener {
    override fun onClick(it: View) {
        when (classId) {
          0 -> {
          (fragment as StationsFragment).run {
            stationsAdapter?.let { adapter ->
                adapter.isGridModeEnabled = false
                adapter.refreshLayoutForNativeAds(requireContext())
            }
            updateListingTypeButttons()
            saveAdapterChanges()
            analyticsManager.clickedListingList()
          }
        }
          else -> {
          (fragment as SlidingPlayerFragment).run {
            // The interstitial is requested before the controller check, so it is shown even when
            // there is no controller. Because loading counts as playing, a tap during loading
            // pauses.
            AdManager.showInterstitial()
                          val controller = mediaController ?: return
                          if (PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)) {
                              controller.transportControls.pause()
                          } else {
                              controller.transportControls.play()
                          }
          }
        }
        }
    }
}
