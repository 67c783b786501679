package com.ixdatra

import android.content.Context
import android.content.SharedPreferences

internal object DeviceIdStore2 {
  private fun createPreferences(): SharedPreferences =
    Ixdatra.context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)

  private fun generateUuid() = UuidProvider.newId()

  private val preferences by lazy { createPreferences() }

  /**
   * Computed on first access to the object, which forces the preferences, so Ixdatra.context
   * must already be set.
   */
  val deviceUuid = preferences.getStringOrPut("uuid") { generateUuid() }
}
