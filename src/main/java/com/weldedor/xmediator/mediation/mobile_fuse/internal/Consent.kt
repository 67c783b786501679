/*
 * Holds the user's privacy signals; each null means the signal was absent.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
    val reset: Boolean?,
)
