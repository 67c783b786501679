/*
 * Reads UI switches from Firebase Remote Config and works out the grid layout from the device's
 * screen. Six flags are read once at construction into private fields and are read again only when
 * updateRemoteState runs, so their getters return cached values until then; tooltips are parsed
 * fresh on every call. Each getRemote method keeps its starting value unless the value's source is
 * default or remote, and falls back to a fixed value if conversion throws. Span and ad-interval
 * lookups switch to a four-column grid only when the device counts as a medium smartphone and the
 * four-items flag is set.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipDataParser
import com.tordato.radios.gb.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class CountryRadiosUIRemoteConfig(private val application: Application) {

    /**
     * These initializers call FirebaseRemoteConfig.getInstance() during construction, so the
     * default Firebase app must already be initialized when this class is created.
     */
    private var showNearMeAtStart = getRemoteShowNearMeAtStart()
    private var useFourItems = getRemoteUseFourItems()
    private var showAppIcon = getRemoteShowAppIcon()
    private var showPlayIcon = getRemoteShowPlayIcon()
    private var enablePlayerMREC = getRemoteEnablePlayerMREC()
    private var enableClockMode = getRemoteEnableClockMode()

    /**
     * Call this after fetched config has been activated; getValue only sees activated values, so
     * the cached fields keep their old values until then.
     */
    fun updateRemoteState() {
        showNearMeAtStart = getRemoteShowNearMeAtStart()
        useFourItems = getRemoteUseFourItems()
        showAppIcon = getRemoteShowAppIcon()
        showPlayIcon = getRemoteShowPlayIcon()
        enablePlayerMREC = getRemoteEnablePlayerMREC()
        enableClockMode = getRemoteEnableClockMode()
    }

    fun showNearMeAtStart() = showNearMeAtStart

    fun shouldShowAppIcon() = showAppIcon

    fun shouldShowPlayIcon() = showPlayIcon

    fun getEnablePlayerMREC() = enablePlayerMREC
    /**
     * Not cached: each call reads and parses the TOOLTIPS value again.
     */
    fun getTooltips() = getRemoteTooltips()

    fun getEnableClockMode() = enableClockMode

    /**
     * Example: a phone whose resource total is 3, 360 dp wide, with the four-items flag set, gets
     * 4; the same phone with the flag off keeps the resource value 3.
     */
    fun getTotalSpan() = if (isMediumSmartphone() && useFourItems) 4 else application.resources.getInteger(R.integer.v_best_span_total)

    fun getAdsSpanLookup(): GetContentAdsSpanSize = if (isMediumSmartphone() && useFourItems) {
        // In four-column mode every ad item spans the whole row of 4, whatever the arguments.
        GetContentAdsSpanSize { _, _ -> 4 }
    } else {
        GetContentAdsSpanSize.DefaultGetAdsSpan
    }

    fun getContentSpanLookup(): GetContentAdsSpanSize = if (isMediumSmartphone() && useFourItems) {
        // Items for which the second argument is true take one of the four columns; all others
        // take the full row.
        GetContentAdsSpanSize { _, it -> if (it) 1 else 4 }
    } else {
        GetContentAdsSpanSize.DefaultGetContentSpan
    }

    fun getAdapterAdInterval(): GetAdapterAdInterval = if (isMediumSmartphone() && useFourItems) {
        // Fixed interval of 15 in four-column mode, in place of the default.
        GetAdapterAdInterval { 15 }
    } else {
        GetAdapterAdInterval.Default
    }

    fun isMediumSmartphone() = isSmartphone() && isAtLeastMediumWidth()

    /**
     * A device counts as a smartphone only if its resource span total is exactly 3, so devices
     * whose resources give another value never take the four-column path.
     */
    fun isSmartphone() = application.resources.getInteger(R.integer.v_best_span_total) == 3

    /**
     * Width in dp is pixels divided by density, compared against 330. Example: 1080 px at density
     * 3.0 is 360 dp, so true; 720 px at density 2.25 is 320 dp, so false.
     */
    fun isAtLeastMediumWidth(): Boolean {
        val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val density = application.resources.displayMetrics.density
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // From API 30 this measures the current window bounds, which can be narrower than the
            // display in multi-window mode.
            val bounds = wm.currentWindowMetrics.bounds
            val widthDp = bounds.width() / density
            if (widthDp >= 330) {
                return true
            }
        } else {
            val point = Point()
            // Before API 30 the full physical display size is used.
            wm.defaultDisplay.getRealSize(point)
            val widthDp = point.x / density
            if (widthDp >= 330) {
                return true
            }
        }

        return false
    }

    fun getRemoteShowNearMeAtStart(): NearMePopupRemoteConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("SHOW_LOCATION_POPUP")
        var result = NearMePopupRemoteConfig.SHOW_AT_MAIN_ACTIVITY
        // A static source means neither an in-app default nor a fetched value exists, so the
        // starting value is kept.
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                result = runCatching {
                    val nearMeValue: Long = remoteValue.asLong()
                    // If no enum entry has a matching code, first throws; runCatching then yields
                    // SHOW_AT_MAIN_ACTIVITY, the same as a value that is not a number.
                    NearMePopupRemoteConfig.values().first { it.code == nearMeValue.toInt() }
                }.getOrDefault(NearMePopupRemoteConfig.SHOW_AT_MAIN_ACTIVITY)
            }
            else -> {}
        }

        return result
    }

    fun getRemoteUseFourItems(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("USE_GRID_FOUR")
        // The starting true is returned only for a static or unlisted source; a default or remote
        // value that cannot be read as a boolean gives false.
        var result = true
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                result = runCatching {
                    remoteValue.asBoolean()
                }.getOrDefault(false)
            }
            else -> {}
        }

        return result
    }

    fun getRemoteShowAppIcon(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("SHOW_LOGO_HEADER")
        var result = false
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                // Unset or unreadable values both give false.
                result = runCatching { remoteValue.asBoolean() }.getOrDefault(false)
            }
            else -> {}
        }

        return result
    }

    fun getRemoteShowPlayIcon(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("SHOW_PLAY_ICON_V2")
        var result = false
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                // Unset or unreadable values both give false.
                result = runCatching { remoteValue.asBoolean() }.getOrDefault(false)
            }
            else -> {}
        }

        return result
    }

    fun getRemoteTooltips(): List<TooltipData> {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("TOOLTIPS")
        var result = TooltipDataParser.EMPTY
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                result = runCatching {
                    // Any exception from asString or parsing yields TooltipDataParser.EMPTY, so
                    // callers never see a parse failure.
                    TooltipDataParser.parseRoot(remoteValue.asString())
                }.getOrDefault(TooltipDataParser.EMPTY)
            }
            else -> {}
        }

        return result
    }

    fun getRemoteEnablePlayerMREC(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("ENABLE_PLAYER_DETAIL_MREC")
        var result = false
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                // Unset or unreadable values both give false.
                result = runCatching { remoteValue.asBoolean() }.getOrDefault(false)
            }
            else -> {}
        }

        return result
    }

    fun getRemoteEnableClockMode(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteValue = remoteConfig.getValue("CLOCK_MODE2")
        var result = false
        when(remoteValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> {
            }
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                // Unset or unreadable values both give false.
                result = runCatching { remoteValue.asBoolean() }.getOrDefault(false)
            }
            else -> {}
        }

        return result
    }
}
