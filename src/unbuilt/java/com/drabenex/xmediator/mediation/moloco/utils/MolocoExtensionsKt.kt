/*
 * Formats a failed Moloco load's error type name, description and network name into one log line.
 */
package com.drabenex.xmediator.mediation.moloco.utils

import com.moloco.sdk.publisher.MolocoAdError

internal fun formatLoadError(adError: MolocoAdError): String =
    "onAdLoadFailed: ${adError.errorType.name} - description: ${adError.description} - network: ${adError.networkName}"
