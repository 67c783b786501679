/*
 * Four adapter states that DiagnosticsReporter derives from each adapter's flags.
 */
package com.ixdatra

internal enum class AdapterState { ACTIVE, DISABLED, IDLE, PENDING }
