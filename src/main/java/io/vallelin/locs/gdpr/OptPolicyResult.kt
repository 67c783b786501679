/*
 * Holds an optional policy or failure and copies both unchanged into a ConsentResult on
 * conversion.
 */
package io.vallelin.locs.gdpr

import io.vallelin.networkmodule.data.Policy

data class OptPolicyResult internal constructor(public val policy: Policy? = null, public val throwable: Throwable? = null) {

    internal fun asConsentResult(): ConsentResult {
        return ConsentResult(policy, throwable)
    }

}
