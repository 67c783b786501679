package io.cloudx.sdk.internal.util

import java.util.UUID

/** A new random id, as the SDK's request and install ids use. */
internal fun randomUUID(): String = UUID.randomUUID().toString()

/** Now, in milliseconds since the epoch (UTC). */
internal fun utcNowEpochMillis(): Long = System.currentTimeMillis()
