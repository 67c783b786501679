/*
 * Carries the test-mode flag and consent data for MobileFuse initialization.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

data class MobileFuseInitParams(
    val isTest: Boolean,
    val consent: ConsentData,
)
