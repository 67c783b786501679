/*
 * A mutable Gson model of one consentable's status, which implements Entity through extraId.
 * equals, hashCode and toString all use its four fields.
 */
package com.ixdatra.consent.sfbx.models

import com.google.gson.annotations.SerializedName

class ConsentableStatus : Entity {
  @SerializedName("extra_id")
  override var extraId: String? = null

  @SerializedName("iab_id")
  var iabId: String? = null

  @SerializedName("id")
  var id: Int = 0

  @SerializedName("status")
  var status: Int? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ConsentableStatus) return false

    if (extraId != other.extraId) return false
    if (iabId != other.iabId) return false
    if (id != other.id) return false
    if (status != other.status) return false

    return true
  }

  override fun hashCode(): Int {
    // A null extraId or iabId hashes to 0, and a null status adds 0 just as status 0 does; equals
    // still tells those two apart. With both ids null, id 5 and status 2, the result is 31*5+2 =
    // 157.
    var result = extraId.hashCode()
    result = 31 * result + iabId.hashCode()
    result = 31 * result + id
    result = 31 * result + (status ?: 0)
    return result
  }

  override fun toString(): String = "ConsentableStatus(extraId=$extraId, iabId=$iabId, id=$id, status=$status)"
}
