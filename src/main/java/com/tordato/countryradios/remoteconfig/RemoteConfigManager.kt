/*
 * Reads Firebase Remote Config values into typed settings. A value whose source is neither default
 * nor remote, or that fails to parse, gets a built-in default instead. Most settings are read once
 * by loadConfig into fields with private setters, both at construction and on each reload. The AI
 * news, home tab, tooltip and current location popup getters query Remote Config on every call
 * instead. The grid getters combine the cached USE_GRID_FOUR flag with the column-count resource
 * and the screen width measured at read time.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.tordato.countryradios.R
import com.tordato.countryradios.localpushes.spec.LocalPushNotificationSpec
import com.tordato.countryradios.localpushes.spec.LocalPushSpecBuilder
import com.tordato.countryradios.localpushes.spec.LocalPushSpecParser
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupTiming
import com.tordato.countryradios.remoteconfig.design.AbTestMainActivityColors
import com.tordato.countryradios.remoteconfig.marketing.MarketingPopupParser
import com.tordato.countryradios.remoteconfig.marketing.MarketingPopupRemoteConfig
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupConfigParser
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.tordato.countryradios.screens.common.adapters.SpanCountProvider
import com.tordato.countryradios.screens.common.adapters.SpanCountResolver
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONArray
import java.util.LinkedHashSet

class RemoteConfigManager(val application: Application) {

    private var locationPopupSettings: NearMePopupRemoteConfig = NearMePopupRemoteConfig.DEFAULT
    /**
     * Cached USE_GRID_FOUR flag; it only matters in the grid getters, where it must also pass
     * isGridLayoutEnabled.
     */
    private var useGridFour = false
    var enablePlayerDetailMrec = false
        private set
    var splashOneHour = false
        private set
    var enableClockMode = false
        private set
    var consentConfiguration: CmpPopupTiming = CmpPopupTiming.DEFAULT
        private set
    var menuColors: AbTestMainActivityColors = AbTestMainActivityColors.getDefault()
        private set
    /**
     * Starts as {1} and is replaced by the parsed session set, which can be empty when the
     * configured array is [].
     */
    var favoriteSessions: Set<Int> = defaultSessions
        private set
    var marketingPopup: MarketingPopupRemoteConfig = MarketingPopupRemoteConfig.DEFAULT
        private set
    var localPushes: LocalPushNotificationSpec = LocalPushNotificationSpec.EMPTY
        private set

    /**
     * This runs after the field initializers above it; a stored property with an initializer
     * declared below this block would overwrite what loadConfig just set.
     */
    init {
        loadConfig()
    }

    /**
     * All four grid getters switch together. With grid layout and USE_GRID_FOUR on, they give 15,
     * then 4 for every item, then 1 or 4 depending on the item flag, then 4 columns. Otherwise
     * they give the default resolvers or the grid_column_count resource.
     */
    val spanSizeProvider: SpanCountProvider
        get() = if (isGridLayoutEnabled() && useGridFour) SpanCountProvider { 15 }
        else SpanCountProvider.DefaultSpanCountProvider

    val largeGridSpanLookup: SpanCountResolver
        get() = if (isGridLayoutEnabled() && useGridFour) SpanCountResolver { _, _ ->
            4
        } else SpanCountResolver.DefaultSpanResolver

    val gridSpanLookup: SpanCountResolver
        get() = if (isGridLayoutEnabled() && useGridFour) SpanCountResolver { _, item ->
            if (item) 1 else 4
        } else SpanCountResolver.WideSpanResolver

    val gridSpan: Int
        get() = if (isGridLayoutEnabled() && useGridFour) 4
        else application.resources.getInteger(R.integer.grid_column_count)

    /**
     * A present value that is not a boolean gives false instead of throwing out of loadConfig.
     */
    private fun isGridFourEnabled(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("USE_GRID_FOUR")
        .let { if (it.source.isDefaultOrRemote) it.runCatching { asBoolean() }.getOrDefault(false) else true }

    private fun fetchSplashOneHour(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("SPLASH_1_HOUR")
        .let { if (it.source.isDefaultOrRemote) it.asBoolean() else false }

    fun isWideScreen(): Boolean = (application.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .let {
            // From API 30 (R) the width comes from currentWindowMetrics, and earlier versions use
            // the display's real size; the inner lambda ignores its parameter, so it still refers
            // to the WindowManager.
            val widthPx = Build.VERSION.SDK_INT.takeIf { it >= Build.VERSION_CODES.R }
                ?.let { _ -> it.currentWindowMetrics.bounds.width() }
                ?: Point().also { point -> it.defaultDisplay.getRealSize(point) }.x
            val density = application.resources.displayMetrics.density
            val widthDp = widthPx / density
            // For example, 1080 px at density 3.0 is 360 dp and counts as wide, while 720 px at
            // density 2.25 is 320 dp and does not.
            widthDp >= 330
        }

    private fun isGridLayoutEnabled(): Boolean = isThreeColumnLayout() && isWideScreen()

    /**
     * True only when the grid_column_count resource resolves to exactly 3 for the current
     * configuration.
     */
    fun isThreeColumnLayout(): Boolean = application.resources.getInteger(R.integer.grid_column_count) == 3

    /**
     * Returns null when the string is not a JSON array, and fetchFavoriteSessions then falls back
     * to defaultSessions.
     */
    private fun parseIntSet(s: String): Set<Int>? = runCatching { JSONArray(s) }.getOrNull()
        ?.let { multiArray ->
            val values = LinkedHashSet<Int>()
            for (i in 0 until multiArray.length()) {
                // Numbers are truncated by toInt, so 2.9 becomes 2, and numeric strings are
                // parsed. Any other element makes the whole result null through a non-local return
                // from the inline let.
                val value = when (val valueAtIndex = multiArray.opt(i)) {
                    is Number -> valueAtIndex.toInt()
                    is String -> valueAtIndex.toIntOrNull()
                    else -> null
                } ?: return null
                // A zero or negative entry rejects the whole array. For example, [1,"3",3] yields
                // {1, 3} in insertion order, while [0,2] yields null.
                if (value < 1) return null
                values.add(value)
            }
            values
        }

    /**
     * Not cached: this flag and the two below read Remote Config on every call, so they see newly
     * activated values without reload.
     */
    fun isAiNewsHighlightsEnabled(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("SHOW_AI_NEWS_BUTTON_HIGHLIGHTS")
        .let { if (it.source.isDefaultOrRemote) it.runCatching { asBoolean() }.getOrDefault(false) else false }

    fun isAiNewsUxEnabled(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("SHOW_AI_NEWS_UX")
        .let { if (it.source.isDefaultOrRemote) it.runCatching { asBoolean() }.getOrDefault(false) else false }

    fun isHomeTabFavoritesEnabled(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("HOME_TAB_FAVORITES")
        .let { if (it.source.isDefaultOrRemote) it.runCatching { asBoolean() }.getOrDefault(false) else false }

    private fun fetchFavoriteSessions(): Set<Int> = FirebaseRemoteConfig.getInstance()
        .getValue("ADD_TO_FAVORITE_PROMPT_ALLOWED_SESSIONS")
        .let { val json = if (it.source.isDefaultOrRemote) it.asString() else null ; json?.let(this::parseIntSet) }
        ?: defaultSessions

    private fun fetchConsentConfiguration(): CmpPopupTiming =
        FirebaseRemoteConfig.getInstance().getValue("CONSENT_CONFIGURATION")
            .let {
                val fallback = CmpPopupTiming.DEFAULT
                if (it.source.isDefaultOrRemote) {
                    // A parse exception becomes CmpPopupTiming.DEFAULT rather than escaping from
                    // loadConfig.
                    runCatching { CmpPopupTiming.parse(it.asString()) }.getOrDefault(fallback)
                } else fallback
            }

    /**
     * Call after Remote Config values change, since the cached fields otherwise keep what was read
     * at construction.
     */
    fun reload() {
        loadConfig()
    }

    /**
     * Each fetch reads its own key with no dependence on the others, so the order of these
     * assignments does not affect the results.
     */
    private fun loadConfig() {
        locationPopupSettings = fetchLocationPopupSettings()
        useGridFour = isGridFourEnabled()
        enablePlayerDetailMrec = fetchPlayerDetailMrec()
        splashOneHour = fetchSplashOneHour()
        enableClockMode = fetchClockMode()
        consentConfiguration = fetchConsentConfiguration()
        menuColors = fetchMenuColors()
        favoriteSessions = fetchFavoriteSessions()
        marketingPopup = fetchMarketingPopup()
        localPushes = fetchLocalPushes()
    }

    private fun fetchPlayerDetailMrec(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("ENABLE_PLAYER_DETAIL_MREC")
        .let { if (it.source.isDefaultOrRemote) it.runCatching { asBoolean() }.getOrDefault(false) else true }

    /** The player's clock mode (CLOCK_MODE2): off unless a default or remote value enables it. */
    private fun fetchClockMode(): Boolean = FirebaseRemoteConfig.getInstance()
        .getValue("CLOCK_MODE2")
        .let { if (it.source.isDefaultOrRemote) it.runCatching { asBoolean() }.getOrDefault(false) else false }

    private fun fetchLocalPushes(): LocalPushNotificationSpec =
        FirebaseRemoteConfig.getInstance().getValue("LOCAL_PUSHES")
            .let {
                // The lazy wrapper means buildSpec runs only when the fallback is actually needed,
                // on a parse failure or another value source.
                val lazyDefault = lazy { LocalPushSpecBuilder.buildSpec(application) }
                if (it.source.isDefaultOrRemote) {
                    runCatching { LocalPushSpecParser.parse(it.asString()) }.getOrElse { lazyDefault.value }
                } else lazyDefault.value
            }

    private fun fetchMenuColors(): AbTestMainActivityColors =
        FirebaseRemoteConfig.getInstance().getValue("MENU_COLORS_V2")
            .let {
                val fallback = AbTestMainActivityColors.getDefault()
                if (it.source.isDefaultOrRemote) {
                    // fromJson receives the fallback as well, and any exception it throws yields
                    // the same default.
                    runCatching { AbTestMainActivityColors.fromJson(it.asString(), fallback) }.getOrDefault(fallback)
                } else fallback
            }

    private fun fetchMarketingPopup(): MarketingPopupRemoteConfig =
        FirebaseRemoteConfig.getInstance().getValue("MARKETING_POPUP")
            .let {
                val fallback = MarketingPopupRemoteConfig.DEFAULT
                if (it.source.isDefaultOrRemote) {
                    // Parse errors become MarketingPopupRemoteConfig.DEFAULT.
                    MarketingPopupParser.runCatching { parseRemoteConfig(it.asString()) }.getOrDefault(fallback)
                } else fallback
            }

    private fun fetchLocationPopupSettings(): NearMePopupRemoteConfig =
        FirebaseRemoteConfig.getInstance().getValue("SHOW_LOCATION_POPUP_SETTINGS")
            .let {
                val fallback = NearMePopupRemoteConfig.DEFAULT
                if (it.source.isDefaultOrRemote) {
                    NearMePopupConfigParser.runCatching { parse(it.asString()) }.getOrDefault(fallback)
                } else fallback
            }

    /**
     * Parsed anew on each read of tooltips; malformed JSON or another value source gives
     * emptyTooltips.
     */
    private fun fetchTooltips() = FirebaseRemoteConfig.getInstance()
        .getValue("TOOLTIPS")
        .let {
            if (it.source.isDefaultOrRemote) {
                TooltipParser.runCatching { parseTooltips(it.asString()) }.getOrDefault(TooltipParser.emptyTooltips)
            } else TooltipParser.emptyTooltips
        }

    val tooltips get() = fetchTooltips()

    /**
     * Re-fetched on every read rather than taken from the cached locationPopupSettings field.
     */
    val currentLocationPopupSettings: NearMePopupRemoteConfig
        get() = fetchLocationPopupSettings()

    companion object {
        // The companion is initialized before any instance field initializer runs, so
        // favoriteSessions can start from this set.
        private val defaultSessions = setOf(1)
    }
}

// Only default (1) and remote (2) sources carry a configured value; anything else uses the fallback.
private val Int.isDefaultOrRemote: Boolean
    get() = this == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT || this == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
