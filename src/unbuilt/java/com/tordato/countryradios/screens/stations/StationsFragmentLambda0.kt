/*
 * Serves one click handler to three fragments, choosing the action by classId and casting the
 * fragment to the type that id needs; a mismatched pair throws ClassCastException. Id 0 reports a
 * search-bar click, id 1 logs the back tap and navigates up from the clicked view, and any other
 * id flips the favorite state in the player.
 */
package com.tordato.countryradios.screens.stations

import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import com.tordato.countryradios.screens.player.SlidingPlayerFragment

class StationsFragmentLambda0(
    private val fragment: Fragment,
    private val classId: Int,
) : View.OnClickListener {
    override fun onClick(it: View) {
        when (classId) {
          0 -> {
          (fragment as StationsFragment).run {
            activityViewModel.userClickedSearchBar()
          }
        }
          1 -> {
          (fragment as SearchResultsFullFragment).run {
            analyticsManager.clickedBackToolbar()
            Navigation.findNavController(it).navigateUp()
          }
        }
          else -> {
          (fragment as SlidingPlayerFragment).run {
            // The new value is the opposite of what the repository holds for the current item. It
            // is sent to the media service and shown on the button at once, without waiting for a
            // reply. Without a controller or a current item id, nothing happens.
            MediaMetadataUtils.fromMetadataToId(mediaController?.metadata)?.let { id ->
                              mediaController?.transportControls?.let { mediaControllerCompat ->
                                  val newIsFavoriteValue = !mainContentRepository.isFavorite(id)
                                  mediaControllerCompat.sendCustomAction(MediaService2.customActionFavorite(newIsFavoriteValue), null)
                                  updateFavoriteButton(newIsFavoriteValue)
                              }
                          }
          }
        }
        }
    }
}
