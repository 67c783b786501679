/*
 * Provides the Tappx log category and shortens a UUID to its first hyphen-separated group.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.core.utils.logging.Category
import java.util.UUID

private val TAG = Category("NW-TAPPX")
internal val Category.Companion.logCategory get() = TAG

internal fun UUID.shortUuid() = toString().split("-").first()
