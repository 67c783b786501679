/*
 * Turns a loosely typed init parameter map into ApsInitParams, or into
 * AdapterLoadError.Initialization when no String app_id is present. The target mediation, test and
 * verbose values are always parsed first, so an unrecognised target is logged even when the app id
 * check then fails.
 */
package com.drabenex.xmediator.mediation.aps.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import java.util.Locale

internal data class ApsInitParams(
    val appId: String,
    val targetMediation: TargetMediation,
    val test: Boolean,
    val verbose: Boolean
) {
    companion object {

        private fun buildParamsErrorMessage(params: Map<String, Any?>): String = "Init: params error $params"

        private fun buildUnknownTargetMessage(target: String?): String =
            "Init: params error: Target mediation $target not found. Defaulting to x3m."

        fun parseParams(params: Map<String, Any?>): Either<AdapterLoadError, ApsInitParams> {
            // A non-String app_id, such as a number, is treated the same as a missing one.
            val appId = params["app_id"] as? String
            val targetMediation = params["target_mediation"]?.toString().parseTargetMediation()
            // A missing key becomes the text "null", which toBoolean reads as false; a Boolean
            // true or the text "True" gives true, since toBoolean ignores case.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()

            if (appId == null) {
                XMediatorLogger.error(Category.apsCategory) { buildParamsErrorMessage(params) }
                return error(AdapterLoadError.Initialization)
            }
            return success(ApsInitParams(appId, targetMediation, test, verbose))
        }

        // Unknown or missing values fall back to X3M.
        private fun String?.parseTargetMediation(): TargetMediation {
            // Uppercasing with a fixed locale keeps the match independent of the device language,
            // so "levelPlay" and "LEVELPLAY" both map to LEVELPLAY.
            val target = this?.uppercase(Locale.ENGLISH)
            return when (target) {
                "MAX" -> TargetMediation.MAX
                "LEVELPLAY" -> TargetMediation.LEVELPLAY
                "X3M" -> TargetMediation.X3M
                "ADMOB" -> TargetMediation.ADMOB
                // An absent value falls back without logging; only a present but unrecognised
                // value is logged.
                null -> TargetMediation.X3M
                else -> {
                    XMediatorLogger.error(Category.apsCategory) { buildUnknownTargetMessage(this) }
                    TargetMediation.X3M
                }
            }
        }
    }
}
