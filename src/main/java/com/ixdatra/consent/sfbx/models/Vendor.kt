/*
 * A mutable Gson model of a vendor, identified by extraId, iabId and id, which equals, hashCode
 * and toString all use.
 */
package com.ixdatra.consent.sfbx.models

import com.google.gson.annotations.SerializedName

class Vendor : Entity {
  @SerializedName("extra_id")
  override var extraId: String? = null

  @SerializedName("iab_id")
  var iabId: String? = null

  @SerializedName("id")
  var id: Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Vendor) return false

    if (extraId != other.extraId) return false
    if (iabId != other.iabId) return false
    if (id != other.id) return false

    return true
  }

  override fun hashCode(): Int {
    // Null ids hash to 0, so with both ids null and id 7 the result is 7.
    var result = extraId.hashCode()
    result = 31 * result + iabId.hashCode()
    result = 31 * result + id
    return result
  }

  override fun toString(): String = "Vendor(extraId=$extraId, iabId=$iabId, id=$id)"
}
