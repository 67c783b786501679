/*
 * Sets up the ad SDK's global AdRegistration state from an Activity and ApsInitParams, and keeps
 * the application context and chosen TargetMediation for other code to read. initialize needs a
 * live Activity. It then registers the app id, sets the logging and test flags, and applies the
 * MRAID settings for the target mediation. isInitialized asks AdRegistration directly, so it
 * reports the SDK's state rather than these fields.
 */
package com.drabenex.xmediator.mediation.aps.adapter

import android.app.Activity
import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.entities.ApsInitParams
import com.drabenex.xmediator.mediation.aps.entities.TargetMediation
import com.drabenex.xmediator.mediation.aps.utils.apsCategory
import java.lang.ref.WeakReference

internal object ApsInitializer {

    /**
     * Null until a successful initialize, and holds the application context rather than the
     * Activity itself.
     */
    var applicationContext: Context? = null
        private set
    var targetMediation: TargetMediation = TargetMediation.X3M
        private set

    val isInitialized: Boolean
        get() = AdRegistration.isInitialized()

    fun initialize(activity: WeakReference<Activity>, initParams: ApsInitParams): Either<Unit> {
        XMediatorLogger.debug(Category.apsCategory) { initializingMessage() }
        // If the Activity has already been collected, returns MISSING_ACTIVITY before any field or
        // SDK setting changes.
        val callerActivity = activity.get() ?: return missingActivityError()
        applicationContext = callerActivity.applicationContext
        AdRegistration.getInstance(initParams.appId, callerActivity)
        AdRegistration.enableLogging(initParams.verbose)
        AdRegistration.enableTesting(initParams.test)
        applyTargetMediation(initParams.targetMediation)
        return success(Unit)
    }

    private fun missingActivityError() = error<Unit>(
        AdapterLoadError.RequestFailed(
            reason = "MISSING_ACTIVITY"
        )
    )

    /**
     * Records the choice first, then sets MRAID behavior. MAX pins supported versions 1.0 to 3.0
     * with a CUSTOM policy, and X3M lets the SDK auto-detect. ADMOB and LEVELPLAY leave the MRAID
     * settings unchanged.
     */
    private fun applyTargetMediation(targetMediation: TargetMediation) {
        this.targetMediation = targetMediation
        when (targetMediation) {
            TargetMediation.MAX -> {
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            }
            TargetMediation.X3M -> {
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.AUTO_DETECT)
            }
            TargetMediation.ADMOB, TargetMediation.LEVELPLAY -> {
            }
        }
    }

    private fun initializingMessage() = "Initializing Aps"
}
