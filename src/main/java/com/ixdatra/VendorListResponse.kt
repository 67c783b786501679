/*
 * Wraps the vendorlist field of a JSON response; the list stays private, and equality and hashing
 * depend only on it.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

internal class VendorListResponse(
  @SerializedName("vendorlist")
  private val vendorList: VendorList
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VendorListResponse) return false
    if (vendorList != other.vendorList) return false
    return true
  }

  override fun hashCode(): Int {
    return vendorList.hashCode()
  }

  override fun toString(): String {
    return "HelloReply(vendorList=$vendorList)"
  }
}
