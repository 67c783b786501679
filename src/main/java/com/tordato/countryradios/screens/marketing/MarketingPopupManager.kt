/*
 * Decides whether a remotely configured popup may appear in a given session, and keeps two kinds
 * of flags in one private SharedPreferences file. One flag records which popup was shown in which
 * session, and the other records which promoted function has been used. firstEligiblePopup applies
 * shouldShow in list order. The markShown and markFunctionUsed calls feed the wasShown and
 * requireNeverClicked checks on later calls.
 */
package com.tordato.countryradios.screens.marketing

import android.content.Context
import android.content.SharedPreferences
import com.tordato.countryradios.remoteconfig.marketing.MarketingPopupData
import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction

object MarketingPopupManager {

    /**
     * Every check must pass. For example, sessionNums [3, 5] with session 4 gives false. The item
     * count must be 1 to 6, matching the dialog's six-tile limit.
     */
    fun shouldShow(
        context: Context,
        popup: MarketingPopupData,
        session: Int,
    ): Boolean {
        if (!popup.enabled) {
            return false
        }
        if (popup.promotedFunction == PromotedFunction.UNKNOWN) {
            return false
        }
        if (!popup.sessionNums.contains(session)) {
            return false
        }
        if (wasShown(context, popup.popupId, session)) {
            return false
        }
        if (popup.title.isBlank() || popup.actionButtonText.isBlank() || popup.items.size !in 1..6) {
            return false
        }
        if (popup.requireNeverClicked && isFunctionUsed(context, popup.promotedFunction)) {
            return false
        }
        return true
    }

    fun firstEligiblePopup(
        context: Context,
        popups: List<MarketingPopupData>,
        session: Int,
    ): MarketingPopupData? {
        // List order is priority: the first popup that passes wins, and null means none qualifies.
        val result = popups.firstOrNull { shouldShow(context, it, session) }
        return result
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value is visible to wasShown at once.
     */
    fun markShown(context: Context, popupId: String, session: Int) {
        getPrefs(context)
            .edit()
            .putBoolean(sessionKey(popupId, session), true)
            .apply()
    }

    fun wasShown(context: Context, popupId: String, session: Int): Boolean =
        getPrefs(context).getBoolean(sessionKey(popupId, session), false)

    fun markFunctionUsed(context: Context, function: PromotedFunction) {
        // UNKNOWN is never recorded, so the requireNeverClicked check never finds it used.
        if (function == PromotedFunction.UNKNOWN) return
        getPrefs(context)
            .edit()
            .putBoolean(featureKey(function), true)
            .apply()
    }

    fun isFunctionUsed(context: Context, function: PromotedFunction): Boolean =
        getPrefs(context).getBoolean(featureKey(function), false)

    /**
     * Stored flags are found by these fixed strings, so changing one forgets past usage.
     */
    private fun featureKey(function: PromotedFunction): String = when (function) {
        PromotedFunction.RADIOS -> "clicked_radios"
        PromotedFunction.PODCASTS -> "clicked_podcasts"
        PromotedFunction.LOCALS -> "clicked_locals"
        PromotedFunction.WORLD -> "clicked_world"
        PromotedFunction.UNKNOWN -> "clicked_unknown"
    }

    /**
     * For example, popupId "spring" and session 3 give "shown_session_spring_3", so each session
     * is tracked separately.
     */
    private fun sessionKey(popupId: String, session: Int): String = "shown_session_${popupId}_$session"

    /**
     * Uses the application context and one fixed file name, so every call, from any screen, sees
     * the same flags.
     */
    private fun getPrefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(
            "marketing_popup_feature_usage",
            Context.MODE_PRIVATE,
        )
}
