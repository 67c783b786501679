/*
 * Wraps another consent source and forwards every query to it unchanged, except in two cases. Two
 * toggles can replace the GDPR-applies flag and both consent answers with values from a consent
 * provider. That swap happens only when the wrapped source reports no CMP id, so a present CMP id
 * always keeps the delegate's answers. The toggles and cmpId are read again on every call, not
 * cached.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ConsentDecorator(
    private val delegate: ConsentSource,
    private val consentSource: ConsentProvider
) : ConsentSource {

    override fun tcfString(): String? {
        return delegate.tcfString()
    }

    override fun gdprApplies(): Int {
        // A region of exactly "eea" gives 1, any other region gives 0, and a null region gives -1.
        if (XMediatorToggles.gdprAppliesByEconomicAreaEnabled && delegate.cmpId() == null) {
            return consentSource.current()
                .region
                ?.let { isEEA ->
                    if (isEEA == "eea") {
                        1
                    } else {
                        0
                    }
                }
                ?: -1
        } else {
            return delegate.gdprApplies()
        }
    }

    override fun usPrivacy(): String? {
        return delegate.usPrivacy()
    }

    override fun cmpId(): String? {
        return delegate.cmpId()
    }

    override fun consentDomain(): String? {
        return delegate.consentDomain()
    }

    override fun additionalConsent(): String? {
        return delegate.additionalConsent()
    }

    override fun hasConsent(purpose: Int): Boolean? {
        if (XMediatorToggles.hasConsentByHasUserConsentEnabled && delegate.cmpId() == null) {
            return consentSource.current()
                .consentInformation
                .hasUserConsent
        } else {
            return delegate.hasConsent(purpose)
        }
    }

    override fun hasLegitimateInterest(purpose: Int): Boolean? {
        // Legitimate interest reuses the same hasUserConsent value as hasConsent, so purpose is
        // ignored on this path.
        if (XMediatorToggles.hasConsentByHasUserConsentEnabled && delegate.cmpId() == null) {
            return consentSource.current()
                .consentInformation
                .hasUserConsent

        } else {
            return delegate.hasLegitimateInterest(purpose)
        }
    }
}
