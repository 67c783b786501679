package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.listeners.ConsentCompletionListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Extension function para aguardar o fim da execução da funcionalidade
 * de consentimento da instância.
 */
suspend fun AdsConsent.awaitConsent() = suspendCancellableCoroutine<Unit> { cont ->
    addCompletionListener(object : ConsentCompletionListener {
        // Only onDone resumes the caller; onAnswered is ignored, so the wait lasts until the
        // consent flow reports it is done.
        override fun onDone() = cont.resume(Unit)
        override fun onAnswered(limitedAds: Boolean, personalized: Boolean, childrenTreatment: Boolean) = Unit
    })
}
