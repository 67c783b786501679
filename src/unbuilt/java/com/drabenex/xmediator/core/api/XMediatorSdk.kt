package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.c1
import kotlinx.coroutines.launch
import kotlin.e

public object XMediatorSdk {

    /**
     * Init X-Mediator SDK.
     *
     * @param activity Application Activity
     * @param appKey appKey as string
     * @param initSettings SDK initialization settings
     * @param initCallback callback called to notify the outcome of the initialization
     * @param mediationCallback callback called when any mediation callback is received.
     */
    @JvmStatic
    @JvmOverloads
    public fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: InitCallback,
        mediationCallback: (MediationResult) -> Unit = {}
    ) {
        // Because of @JvmOverloads, Java sees three forms: (activity, appKey, initCallback),
        // (activity, appKey, initSettings, initCallback) and the full one. Omitted arguments
        // default to InitSettings() and a no-op callback.
        ServiceLocator.adapterStatusProvider.value.initialize(activity, appKey, initSettings, initCallback, mediationCallback)
    }

    /**
     * Set the consent information to be used for mediation adapters.
     */
    @JvmStatic
    public fun setConsentInformation(information: ConsentInformation) {
        // The write runs after this method returns, so getConsentInformation called right away may
        // still return the earlier value.
        CoroutineScope(c1.b()).launch {
            ServiceLocator.configStore.value.setConsentInformation(information)
        }
    }

    /**
     * Sets user properties for mediation.
     */
    @e
    @JvmStatic
    public fun setUserProperties(userProperties: UserProperties) {
        CoroutineScope(c1.b()).launch {
            ServiceLocator.mediationHolder.setUserProperties(userProperties)
            // Unlike UserPropertiesService, this reports the passed object itself rather than a
            // value returned by a store.
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties)
        }
    }

    /**
     * Gets the consent information used for mediation adapters.
     */
    @JvmStatic
    public fun getConsentInformation(): ConsentInformation = ServiceLocator.configStore.value.getConsentInformation()

    @JvmStatic
    public fun isInitialized(): Boolean = ServiceLocator.isInitialized()

    @JvmStatic
    public fun openDebuggingSuite(context: Context) {
        // Returns silently when opening is not allowed, and the caller is not told.
        if (!ServiceLocator.canOpenDebuggingSuite()) return
        val initializer = ServiceLocator.placementRepositoryImpl.value
        // init() runs before setDebuggingSuiteOpened and isLoomitScope are called on the same
        // instance.
        initializer.init()
        initializer.setDebuggingSuiteOpened()
        // Exactly one activity starts: the Loomit one when isLoomitScope is true, otherwise the
        // default suite.
        if (initializer.isLoomitScope()) LoomitDebuggingSuiteActivity.launch(context)
        else DebuggingSuiteActivity.launch(context)
    }
}
