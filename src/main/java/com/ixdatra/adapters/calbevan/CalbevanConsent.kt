package com.ixdatra.adapters.calbevan

import com.ixdatra.partners.PartnerConsent

/** The Calbevan partner runs only while personal data may be collected. */
internal object CalbevanConsent : PartnerConsent
