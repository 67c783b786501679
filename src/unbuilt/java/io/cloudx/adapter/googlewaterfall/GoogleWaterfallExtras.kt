package io.cloudx.adapter.googlewaterfall

import android.os.Bundle

import io.cloudx.adapter.googlecommon.PlacementConfig
import io.cloudx.adapter.googlecommon.getWaterfallPlacements

/**
 * Extracts the GMA ad_unit_id passed by the SDK. Blank values are treated as missing.
 */
internal fun Bundle.getAdUnitId(): String? = getString("ad_unit_id")?.takeIf { it.isNotBlank() }

/**
 * The parsing comes from googlecommon; only the extras key is set here.
 */
internal fun Bundle.getGoogleWaterfallPlacements(): List<PlacementConfig> = getWaterfallPlacements("googleWaterfallPlacements")
