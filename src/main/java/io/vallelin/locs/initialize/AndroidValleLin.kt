package io.vallelin.locs.initialize

import android.app.Application
import android.content.Context

import io.vallelin.locs.annotations.Sources
import io.vallelin.locs.gdpr.ConsentCallback
import io.vallelin.locs.gdpr.GDPRRegionCallback
import io.vallelin.locs.gdpr.OptPolicyCallback
import io.vallelin.locs.gdpr.OptPolicyResult
import io.vallelin.locs.gdpr.OptRequestCallback
import io.vallelin.locs.gdpr.OptRequestResult
import io.vallelin.locs.gdpr.StatusCallback
import io.vallelin.locs.work.workers.init.ShutdownCallback
import io.vallelin.networkmodule.data.PolicyType

@Sources
object AndroidValleLin {

    /**
     * @see [AndroidValleLinImpl.addAndroidValleLinStatusCallback]
     */
    @JvmStatic
    fun addAndroidValleLinStatusCallback(AndroidValleLinStatusCallback: AndroidValleLinStatusCallback) {
        AndroidValleLinImpl.addAndroidValleLinStatusCallback(AndroidValleLinStatusCallback)
    }

    /**
     * @see [AndroidValleLinImpl.removeAndroidValleLinStatusCallback]
     */
    @JvmStatic
    fun removeAndroidValleLinStatusCallback(AndroidValleLinStatusCallback: AndroidValleLinStatusCallback) {
        AndroidValleLinImpl.removeAndroidValleLinStatusCallback(AndroidValleLinStatusCallback)
    }

    /**
     * @see [AndroidValleLinImpl.removeAllAndroidValleLinStatusCallbacks]
     */
    @JvmStatic
    fun removeAllAndroidValleLinStatusCallbacks() {
        AndroidValleLinImpl.removeAllAndroidValleLinStatusCallbacks()
    }

    /**
     * Requests an opt-in for [PolicyType.GDPR] and passes the outcome
     * to [statusCallback] as a request result.
     **/
    @JvmStatic
    fun requestGDPROptIn(context: Context, statusCallback: StatusCallback) {
        val optRequestCallback = object : OptRequestCallback {
            override fun onResult(optRequestResult: OptRequestResult) {
                // Converts the OptRequestResult into the status form that StatusCallback expects.
                // Callers of this method never see an OptRequestResult.
                statusCallback.onResultStatus(optRequestResult.asRequestResult())
            }
        }

        // The set holds only GDPR, so no other PolicyType is affected by this request. The impl
        // takes the callback before the policy types, while the public requestOptIns takes the
        // policy types first.
        AndroidValleLinImpl.requestOptIns(
            context = context,
            callback = optRequestCallback,
            policyTypes = setOf(PolicyType.GDPR)
        )
    }

    /**
     * Same as [requestGDPROptIn], except that an opt-out for
     * [PolicyType.GDPR] is requested.
     */
    @JvmStatic
    fun requestGDPROptOut(context: Context, statusCallback: StatusCallback) {
        val optRequestCallback = object : OptRequestCallback {
            override fun onResult(optRequestResult: OptRequestResult) {
                // Same conversion as in requestGDPROptIn, so opt-in and opt-out report results
                // through one callback type.
                statusCallback.onResultStatus(optRequestResult.asRequestResult())
            }
        }

        AndroidValleLinImpl.requestOptOuts(
            context = context,
            callback = optRequestCallback,
            policyTypes = setOf(PolicyType.GDPR)
        )
    }

    /**
     * Requests the current opt policy and passes it to [consentCallback]
     * as a consent result.
     **/
    @JvmStatic
    fun requestGDPRStatus(context: Context, consentCallback: ConsentCallback) {
        val optPolicyCallback = object : OptPolicyCallback {
            override fun onResult(optPolicyResult: OptPolicyResult) {
                // Converts the OptPolicyResult into the consent form for ConsentCallback, rather
                // than passing the policy result as requestOptPolicy does.
                consentCallback.onResult(optPolicyResult.asConsentResult())
            }
        }

        AndroidValleLinImpl.requestOptPolicy(
            context = context,
            callback = optPolicyCallback
        )
    }

    /**
     * @see [AndroidValleLinImpl.enable]
     */
    @JvmStatic
    fun enable(context: Context) = AndroidValleLinImpl.enable(context)

    /**
     * @see [AndroidValleLinImpl.initialize]
     */
    @JvmStatic
    fun enableAndInitialize(context: Context) = initialize(context)

    /**
     * @see [AndroidValleLinImpl.initialize]
     */
    @JvmStatic
    fun initialize(context: Context) = AndroidValleLinImpl.initialize(context)

    /**
     * @see [AndroidValleLinImpl.initialize]
     */
    @JvmStatic
    fun initialize(application: Application) {
        // The named argument keeps this call on the Application overload. Application is also a
        // Context, so the Context overload would otherwise fit too.
        AndroidValleLinImpl.initialize(application = application)
    }

    /**
     * Only initializes the library if it has been enabled.
     */
    @JvmStatic
    fun initializeIfEnabled(context: Context) {
        // When the library is not enabled this does nothing and reports nothing to the caller.
        if (isEnabled(context)) {
            initialize(context)
        }
    }

    /**
     * Only initializes the library if it has been enabled.
     */
    @JvmStatic
    fun initializeIfEnabled(application: Application) {
        // The Context-based isEnabled check applies here because Application is a Context. Nothing
        // is initialized when it returns false.
        if (isEnabled(application)) {
            initialize(application = application)
        }
    }

    /**
     * This is how we know if the library has been previously enabled or not.
     */
    @JvmStatic
    fun isEnabled(context: Context) = AndroidValleLinImpl.isEnabled(context)

    /**
     * @see [shutdownAndDisable]
     */
    @JvmStatic
    fun deactivateAndDisable(context: Context) {
        // Passes a no-op ShutdownCallback, so the caller gets no signal when shutdown finishes. It
        // is otherwise the same as shutdownAndDisable.
        shutdownAndDisable(context, ShutdownCallback { })
    }

    /**
     * @see [shutdownAndDisable]
     */
    @JvmStatic
    internal fun deactivateAndDisable(context: Context, shutdownCallback: ShutdownCallback) {
        // Being internal, this overload is callable only within the module. It lets that code
        // learn when shutdown completes.
        shutdownAndDisable(context, shutdownCallback)
    }

    /**
     * @see [AndroidValleLinImpl.onRequestPermissionsResult]
     */
    @JvmStatic
    fun onRequestPermissionsResult(
        context: Context,
        permissions: Array<out String>,
        grantResults: IntArray
    ) = AndroidValleLinImpl.onRequestPermissionsResult(context, permissions, grantResults)

    /**
     * @see [AndroidValleLinImpl.shutdownAndDisable]
     */
    @JvmStatic
    fun shutdownAndDisable(context: Context, callback: ShutdownCallback) {
        AndroidValleLinImpl.shutdownAndDisable(context, callback)
    }

    /**
     * Requests and dispatches the current opt policy to [optPolicyCallback].
     **/
    @JvmStatic
    fun requestOptPolicy(
        context: Context,
        optPolicyCallback: OptPolicyCallback
    ) = AndroidValleLinImpl.requestOptPolicy(context, optPolicyCallback)

    /**
     * Checks whether the device is currently in a GDPR region and
     * reports the result to [gdprRegionCallback].
     **/
    @JvmStatic
    fun isCurrentlyInGDPR(
        context: Context,
        gdprRegionCallback: GDPRRegionCallback
    ) = AndroidValleLinImpl.isCurrentlyInGDPR(
        context,
        gdprRegionCallback
    )

    /**
     * Same as [requestGDPROptIn], except that the [PolicyType]s to opt in to
     * are given by [policyTypes] and the result is dispatched to [optRequestCallback].
     */
    @JvmStatic
    fun requestOptIns(
        context: Context,
        policyTypes: Set<PolicyType>,
        optRequestCallback: OptRequestCallback
    ) = AndroidValleLinImpl.requestOptIns(context, optRequestCallback, policyTypes)

    /**
     * This is the opposite of [requestOptIns]: opt-outs are requested for
     * the given [policyTypes].
     *
     * @param [context] the Context object associated with the Android [Application].
     * @param [optRequestCallback] the [OptRequestCallback] to get a result from.
     * @param [policyTypes] the corresponding [PolicyType]s to opt-out of.
     **/
    @JvmStatic
    fun requestOptOuts(
        context: Context,
        policyTypes: Set<PolicyType>,
        optRequestCallback: OptRequestCallback
    ) = AndroidValleLinImpl.requestOptOuts(context, optRequestCallback, policyTypes)
}
