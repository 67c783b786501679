package com.tordato.countryradios.screens.common.tooltips.parsing

/**
 * Data class representing tooltip configuration parsed from JSON.
 * Contains session numbers when the tooltip should be shown.
 *
 * @param enabled Whether this tooltip is enabled
 * @param message The display text for the tooltip
 * @param showOnSessions Set of session numbers when this tooltip should appear (e.g., {1,3,5} for first, third, and fifth sessions)
 * @param screenType The screen element the tooltip highlights
 */
data class TooltipData(
    val enabled: Boolean,
    val message: String,
    val showOnSessions: Set<Int>,
    val screenType: ScreenType,
) {

    /**
     * This key tracks whether the feature was used. The tooltip's own show key from
     * getTooltipPrefKey is a separate key.
     */
    fun getFeatureUsedKey(): String {
        return featureUsedPrefKey(screenType)
    }

    fun getTooltipPrefKey(): String {
        return tooltipPrefKey(screenType)
    }

    @Suppress("LongMethod", "ComplexCondition")
    companion object {
        /**
         * Every home tab shares one feature key. For example, HighlightHomeTab("news", null, null)
         * gives "pref_key_tooltip_feature_used_home".
         */
        fun featureUsedPrefKey(screenType: ScreenType): String {
            val locationToken = when (screenType) {
                HighlightPreferences -> "preferences"
                HighlightMenuFavorites -> "favorites"
                HighlightMenuPodcasts -> "podcasts"
                HighlightMenuWorld -> "world"
                is HighlightHomeTab -> "home"
                is Unknown -> return "" // Unknown - no persistence
            }
            // Unknown never reaches here. It returns "" above, which TooltipController treats as
            // already used and never writes.
            return "pref_key_tooltip_feature_used_$locationToken"
        }

        fun tooltipPrefKey(screenType: ScreenType): String {
            // For Unknown this returns "", so buildAndShow does not persist the tooltip.
            val screenKey = screenKey(screenType) ?: return ""
            return "pref_key_tooltip_$screenKey"
        }

        private fun screenKey(screenType: ScreenType): String? {
            return when (screenType) {
                HighlightPreferences -> "preferences"
                HighlightMenuFavorites -> "favorites"
                HighlightMenuPodcasts -> "podcasts"
                HighlightMenuWorld -> "world"
                is Unknown -> null
                is HighlightHomeTab -> {
                    // Precedence is key, then name, then position. For example, tabPosition 2
                    // alone gives "pref_key_tooltip_home_pos_2".
                    when {
                        screenType.tabKey != null -> "home_key_${screenType.tabKey}"
                        screenType.tabName != null -> "home_name_${screenType.tabName}"
                        screenType.tabPosition != null -> "home_pos_${screenType.tabPosition}"
                        else -> "home"
                    }
                }
            }
        }
    }

    /**
     * Sealed interface representing the screen type from the tooltip configuration.
     */
    sealed interface ScreenType

    data object HighlightPreferences : ScreenType {
        override fun toString() = "HighlightPreferences"
    }

    data object HighlightMenuWorld : ScreenType {
        override fun toString() = "HighlightMenuWorld"
    }

    data object HighlightMenuFavorites : ScreenType {
        override fun toString() = "HighlightMenuFavorites"
    }

    data object HighlightMenuPodcasts : ScreenType {
        override fun toString() = "HighlightMenuPodcasts"
    }

    data class HighlightHomeTab(
        val tabKey: String?,
        val tabName: String?,
        val tabPosition: Int?
    ) :
        ScreenType {
        /**
         * Each factory sets exactly one field, so screenKey's precedence never has to choose
         * between two.
         */
        companion object {
            fun fromTabKey(tabKey: String) = HighlightHomeTab(tabKey, null, null)
            fun fromTabName(tabName: String) = HighlightHomeTab(null, tabName, null)
            fun fromTabPosition(tabPosition: Int) = HighlightHomeTab(null, null, tabPosition)
        }

        override fun toString() = "HighlightHomeTab(tabKey=$tabKey, tabName=$tabName, tabPosition=$tabPosition)"
    }

    data object Unknown : ScreenType {
        override fun toString() = "Unknown"
    }
}
