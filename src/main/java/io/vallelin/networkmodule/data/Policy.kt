package io.vallelin.networkmodule.data

/**
 * The kinds of opt policy a user can opt in to or out of (written from their callers: GDPR is the one used).
 */
enum class PolicyType {
    GDPR,
}

/**
 * The consent on record for a policy: given, refused, none recorded, or the record could not be read.
 */
enum class ConsentType {
    CONSENTED,
    NON_CONSENT,
    NO_RECORD,
    ERROR,
}

/**
 * The user's opt policy as the backend holds it.
 */
data class Policy(val gdprConsentType: ConsentType?)
