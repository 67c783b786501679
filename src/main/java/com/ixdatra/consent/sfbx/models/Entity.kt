/*
 * Shared by models that have an optional extraId; isExtra holds only when that id is non-empty.
 */
package com.ixdatra.consent.sfbx.models

interface Entity {
  val extraId: String?

  val isExtra: Boolean
    get() = !extraId.isNullOrEmpty()
}
