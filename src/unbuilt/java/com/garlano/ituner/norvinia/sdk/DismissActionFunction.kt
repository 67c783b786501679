/*
 * Holds a target and an argument and plays one of two roles, depending on which constructor filled
 * them. As an RxJava Function it maps UserPreferences through
 * NorviniaDataSource.mapUserPreferencesWithSet with the stored set. As an Action it records an
 * in-app message dismissal. Nothing records which constructor was used, so apply may only be
 * called on data-source instances and run only on DisplayCallbacksImpl instances, or the casts
 * throw ClassCastException.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.UserPreferences
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.internal.DeveloperListenerManager
import com.google.firebase.inappmessaging.internal.`DeveloperListenerManager$$ExternalSyntheticLambda0`
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.internal.`MetricsLoggerClient$$ExternalSyntheticLambda0`
import com.google.firebase.inappmessaging.model.InAppMessage

import io.reactivex.functions.Action
import io.reactivex.functions.Function

import java.util.concurrent.ThreadPoolExecutor

class DismissActionFunction : Function<Any?, Any?>, Action {
    @JvmField
    val target: Any?

    @JvmField
    val argument: Any?

    constructor(source: NorviniaDataSource?, set: Set<*>?) {
        target = source
        argument = set
    }

    constructor(
        impl: DisplayCallbacksImpl?,
        type: FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType?
    ) {
        target = impl
        argument = type
    }

    override fun run() {
        val impl = target as DisplayCallbacksImpl
        val type = argument as FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType?
        val metricsLoggerClient: MetricsLoggerClient = impl.metricsLoggerClient
        val inAppMessage: InAppMessage = impl.inAppMessage
        // Analytics are skipped when campaignMetadata.zzc is true, but the dismiss listeners below
        // are notified either way.
        if (!inAppMessage.campaignMetadata.zzc) {
            // The success listener receives the client, the message and the dismiss type once the
            // installation id resolves; logEventAsync is called right after, without waiting for
            // it.
            metricsLoggerClient.firebaseInstallations.id
                .addOnSuccessListener(
                    `MetricsLoggerClient$$ExternalSyntheticLambda0`(metricsLoggerClient, inAppMessage, type)
                )
            // fiam_dismiss is logged with false as the third argument, where the click path in
            // NorviniaCallbacks passes true.
            metricsLoggerClient.logEventAsync(inAppMessage, "fiam_dismiss", false)
        }
        // Each registered dismiss listener is queued as its own task on the shared callback
        // executor; only the listener and the message reach it, not the dismiss type.
        for (listener: DeveloperListenerManager.DismissExecutorAndListener in metricsLoggerClient.developerListenerManager.registeredDismissListeners.values) {
            val executor: ThreadPoolExecutor = DeveloperListenerManager.CALLBACK_QUEUE_EXECUTOR
            executor.execute(`DeveloperListenerManager$$ExternalSyntheticLambda0`(listener, inAppMessage))
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(InterruptedException::class)
    override fun apply(o: Any?): Any? {
        return NorviniaDataSource.mapUserPreferencesWithSet(
            target as NorviniaDataSource?,
            argument as Set<String?>?,
            o as UserPreferences?
        )
    }
}
