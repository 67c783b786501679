/*
 * Carries an optional policy or failure and exposes the policy's GDPR consent type, null without a
 * policy.
 */
package io.vallelin.locs.gdpr

import io.vallelin.networkmodule.data.ConsentType
import io.vallelin.networkmodule.data.Policy

data class ConsentResult internal constructor(public val policy: Policy? = null, public val throwable: Throwable? = null) {

    val gdprConsentType: ConsentType?
        get() = policy?.gdprConsentType

}
