/*
 * Gson model holding the list found under the "vendors" key.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName
import com.ixdatra.consent.sfbx.models.Vendor

data class VendorList(
    @SerializedName("vendors")
    var vendors: List<Vendor>
)
