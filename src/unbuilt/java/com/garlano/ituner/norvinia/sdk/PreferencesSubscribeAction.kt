/*
 * Lets a NorviniaDataSource and a UserPreferences pair act as the source of an RxJava Single.
 * subscribe hands both, with the emitter, to NorviniaDataSource.preferencesSubscribe, which
 * decides what is emitted or signalled. The work happens on each subscription rather than at
 * construction, so subscribing twice calls preferencesSubscribe twice with the same stored pair.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.UserPreferences
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.internal.DeveloperListenerManager
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.perf.transport.`TransportManager$$ExternalSyntheticLambda1`
import com.google.firebase.remoteconfig.`FirebaseRemoteConfig$$ExternalSyntheticLambda0`

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Action

import java.util.concurrent.ThreadPoolExecutor

class PreferencesSubscribeAction : SingleOnSubscribe<Any?>, Action {
    /**
     * Set only by the constructor, to the data source; subscribe casts it back to
     * NorviniaDataSource.
     */
    @JvmField
    val target: Any?

    @JvmField
    val argument: Any?

    constructor(source: NorviniaDataSource?, preferences: UserPreferences?) {
        target = source
        // argument holds the preferences, which subscribe forwards unchanged.
        argument = preferences
    }

    override fun run() {
        val impl = target as DisplayCallbacksImpl
        val reason = argument as FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason?
        val metricsLoggerClient: MetricsLoggerClient = impl.metricsLoggerClient
        val inAppMessage: InAppMessage = impl.inAppMessage
        if (!inAppMessage.campaignMetadata.zzc) {
            metricsLoggerClient.firebaseInstallations.id
                .addOnSuccessListener(
                    `FirebaseRemoteConfig$$ExternalSyntheticLambda0`(metricsLoggerClient, inAppMessage, reason)
                )
        }
        for (listener: DeveloperListenerManager.ErrorsExecutorAndListener in metricsLoggerClient.developerListenerManager.registeredErrorListeners.values) {
            val executor: ThreadPoolExecutor = DeveloperListenerManager.CALLBACK_QUEUE_EXECUTOR
            executor.execute(`TransportManager$$ExternalSyntheticLambda1`(listener, inAppMessage, reason))
        }
    }

    /**
     * An InterruptedException from preferencesSubscribe propagates out of subscribe; what reaches
     * the emitter otherwise is up to that method.
     */
    @Throws(InterruptedException::class)
    override fun subscribe(singleEmitter: SingleEmitter<Any?>) {
        NorviniaDataSource.preferencesSubscribe(
            target as NorviniaDataSource?,
            argument as UserPreferences?,
            singleEmitter
        )
    }
}
