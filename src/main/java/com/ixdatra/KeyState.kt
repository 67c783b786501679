/*
 * Holds the consents part of a key-state JSON body; equality, hash and text form depend only on
 * consents.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

internal class KeyState(
  @SerializedName("consents")
  val consents: Consents
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is KeyState) return false
    if (consents != other.consents) return false
    return true
  }

  override fun hashCode(): Int {
    return consents.hashCode()
  }

  override fun toString(): String {
    return "KeyState(consents=$consents)"
  }
}
