/*
 * Adds a builder shortcut that makes work constraints require a connected network.
 */
package com.ixdatra

import androidx.work.Constraints
import androidx.work.NetworkType

internal fun Constraints.Builder.withConnectedNetwork(): Constraints.Builder =
    setRequiredNetworkType(NetworkType.CONNECTED)
