/*
 * Builds the navigation action from the region list to the region detail. It carries the region id
 * and name as bundle arguments under fixed key names.
 */
package com.tordato.countryradios.screens.regions

import android.os.Bundle
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

/**
 * The private constructor means the action is built only through the companion's factory.
 */
class RegionsListFragmentDirections private constructor() {
  private data class ActionToRegionDetailFragment(
    val argRegionId: Long,
    val argRegionName: String
  ) : NavDirections {
    /**
     * The NavController uses R.id.q to choose the action to run.
     */
    override val actionId: Int = R.id.q

    override val arguments: Bundle
      get() {
        // A fresh Bundle is built on each read, with keys that must match the argument names the
        // detail screen reads.
        val result = Bundle()
        result.putLong("argRegionId", this.argRegionId)
        result.putString("argRegionName", this.argRegionName)
        return result
      }
  }

  companion object {
    fun actionToRegionDetail(argRegionId: Long, argRegionName: String): NavDirections =
        ActionToRegionDetailFragment(argRegionId, argRegionName)
  }
}
