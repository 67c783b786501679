/*
 * Enumerates the four outcomes an AccessResult reports in its status field.
 */
package com.pelmelix.m2sdk.external

class Access {
    enum class Status {
        ALLOWED,
        DENIED,
        CONFIGURATION_FAILURE,
        SDK_NOT_INITIALIZED,
    }
}
