/*
 * Maps a placement's type to its ad source object: Gam goes to GamSource and AdMob goes to
 * AdMobSource.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import io.cloudx.adapter.googlecommon.PlacementConfig
import io.cloudx.adapter.googlecommon.PlacementType

internal fun PlacementConfig.adSource(): GoogleAdSource = when (type) {
    PlacementType.Gam -> GamSource
    PlacementType.AdMob -> AdMobSource
}
