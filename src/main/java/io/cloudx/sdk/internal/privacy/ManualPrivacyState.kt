package io.cloudx.sdk.internal.privacy

import java.util.concurrent.CopyOnWriteArraySet

/** Privacy flags the publisher sets by hand (GDPR consent, CCPA opt-out, COPPA), and who listens to them. */
internal object ManualPrivacyState {
    @Volatile var hasUserConsent: Boolean? = null
        private set
    @Volatile var doNotSell: Boolean? = null
        private set
    @Volatile var isAgeRestricted: Boolean? = null
        private set

    private val listeners = CopyOnWriteArraySet<() -> Unit>()

    fun set(hasUserConsent: Boolean? = this.hasUserConsent, doNotSell: Boolean? = this.doNotSell, isAgeRestricted: Boolean? = this.isAgeRestricted) {
        this.hasUserConsent = hasUserConsent
        this.doNotSell = doNotSell
        this.isAgeRestricted = isAgeRestricted
        listeners.forEach { it() }
    }

    fun addListener(listener: () -> Unit) { listeners.add(listener) }

    fun removeListener(listener: () -> Unit) { listeners.remove(listener) }

    fun clear() {
        hasUserConsent = null
        doNotSell = null
        isAgeRestricted = null
    }
}

/** Passes each change of [ManualPrivacyState] on to the adapters' privacy handlers until [stopListening]. */
internal class AdapterPrivacyForwarder(private val handlers: List<(ManualPrivacyState) -> Unit>) {
    private val listener: () -> Unit = { handlers.forEach { it(ManualPrivacyState) } }

    fun startListening() {
        ManualPrivacyState.addListener(listener)
    }

    fun stopListening() {
        ManualPrivacyState.removeListener(listener)
    }
}
