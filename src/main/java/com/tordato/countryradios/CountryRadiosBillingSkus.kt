/*
 * Holds the two purchase product IDs that unlock the app.
 */
package com.tordato.countryradios

object CountryRadiosBillingSkus {

    @JvmField
    val APP_UNLOCK_SKUS = arrayListOf(
            "pro_upgrade",
            "pro_upgrade_sale"
    )
}
