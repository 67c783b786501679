package com.ixdatra.adapters.draderia

import com.ixdatra.partners.PartnerConsent

/** The Draderia partner runs only while personal data may be collected. */
object DraderiaConsent : PartnerConsent
