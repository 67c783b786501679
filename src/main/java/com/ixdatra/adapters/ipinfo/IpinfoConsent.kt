package com.ixdatra.adapters.ipinfo

import com.ixdatra.partners.PartnerConsent

/** The IPinfo partner runs only while personal data may be collected. */
internal object IpinfoConsent : PartnerConsent
