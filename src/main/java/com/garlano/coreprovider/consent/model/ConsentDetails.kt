package com.garlano.coreprovider.consent.model

import com.garlano.iabtcf.model.ConsentStatus

class ConsentDetails(
    val adsStatus: ConsentStatus,
    val consentData: String?,
    val gdprApplies: Boolean,
    val hasConsent: Boolean
)
